// Stand-in for the SDK's session manager (com.zendevia.sessionmanager): one session per instance.
package com.zendevia.sessionmanager;

import java.util.UUID;

public class SessionManager {
    private final String session = UUID.randomUUID().toString();

    public String getSession() {
        return session;
    }
}
