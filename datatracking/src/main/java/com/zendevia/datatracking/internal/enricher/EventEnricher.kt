/*
 * Adds data to a tracking event in place through one suspending call.
 */
package com.zendevia.datatracking.internal.enricher

import com.zendevia.datatracking.TrackingEvent

interface EventEnricher {
    suspend fun enrich(event: TrackingEvent)
}
