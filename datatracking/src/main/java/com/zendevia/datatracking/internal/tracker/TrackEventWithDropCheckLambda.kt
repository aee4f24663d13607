/*
 * Runs one tracking event unless filters block it. It fetches the VAST model, initializes the
 * event with it, applies every enricher, sends the event and then records its last engagement and
 * ids.
 */
package com.zendevia.datatracking.internal.tracker

import com.zendevia.datatracking.TrackingEvent

internal class TrackEventWithDropCheckLambda(
    private val tracker: DefaultEventTracker,
    private val event: TrackingEvent,
) {
    suspend operator fun invoke() {
        if (tracker.isBlockedByFilters(event)) {
            return
        }

        val model = tracker.fetchVastModel(event)
        event.initialize(model)
        tracker.enrichers.forEach {
            it.enrich(event)
        }

        tracker.eventSender.sendEvent(event)
        // These run only after sending returns, so a blocked event leaves the saved values
        // untouched.
        tracker.saveLastEngagementEvent(event)
        tracker.saveLastVideoAndChannelIds(event)
    }
}
