package com.zendevia.datatracking.internal.tracker

import com.zendevia.datatracking.TrackingEvent

/**
 * Unlike TrackEventWithDropCheckLambda, this checks no filters itself (trackAutoPlayEvent does)
 * and saves no last ids.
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
