package com.zendevia.datatracking.internal.config.local;

import com.zendevia.core.vastparser.vast.VastModel;

import java.util.concurrent.ConcurrentHashMap;

public final class LocalConfigStore {
    /**
     * VAST models keyed by video id; ConcurrentHashMap rejects null keys and values.
     */
    public final ConcurrentHashMap<String, VastModel> entries = new ConcurrentHashMap<>();
}
