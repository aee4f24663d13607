package com.zendevia.datatracking.internal.config.local;

import java.util.concurrent.ConcurrentHashMap;

public final class LocalConfigStore {
    /**
     * Raw-typed, so entry types go unchecked; ConcurrentHashMap rejects null keys and values.
     */
    public final ConcurrentHashMap entries = new ConcurrentHashMap<>();
}
