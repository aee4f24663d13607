package com.zendevia.datatracking.internal.config.remote;

public interface RemoteConfigSource {
}
