package com.zendevia.datatracking.internal.enricher;

import com.zendevia.datatracking.TrackingEvent;

import kotlin.coroutines.Continuation;

public interface EventEnricher {
    /**
     * Kotlin suspend signature: the return may be COROUTINE_SUSPENDED, with the result later
     * delivered through continuation.
     */
    Object enrich(TrackingEvent event, Continuation continuation);
}
