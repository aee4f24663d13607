package com.zendevia.datatracking.internal.request;

import java.util.Map;

public interface TrackingRequest {
    String getUrl();
    /**
     * Raw Map, so header key and value types are not checked at compile time.
     */
    Map getHeaders();
    String getBody();

    boolean isRetryable();
}
