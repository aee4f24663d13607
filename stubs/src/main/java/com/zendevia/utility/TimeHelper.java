// Stand-in for the SDK's utility module (com.zendevia.utility): the clock.
package com.zendevia.utility;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;

public class TimeHelper {
    public long getNowTimeMillis() {
        return System.currentTimeMillis();
    }

    public String getNowTimeISO() {
        return millisToIso(getNowTimeMillis());
    }

    public String getNowTimeISOLocal() {
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(getNowTimeMillis()), ZoneId.systemDefault()).toString();
    }

    public String millisToIso(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }
}
