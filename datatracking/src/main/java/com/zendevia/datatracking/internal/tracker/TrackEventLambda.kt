package com.zendevia.datatracking.internal.tracker

import com.zendevia.datatracking.TrackingEvent

/**
 * Unlike TrackEventWithDropCheckLambda, this never checks filters and saves no last ids.
 */
internal class TrackEventLambda(
    private val tracker: DefaultEventTracker,
    private val event: TrackingEvent,
) {
    suspend operator fun invoke() {
        val model = tracker.fetchVastModel(event)
        event.initialize(model)
        tracker.enrichers.forEach {
            it.enrich(event)
        }
        tracker.eventSender.sendEvent(event)
    }
}
