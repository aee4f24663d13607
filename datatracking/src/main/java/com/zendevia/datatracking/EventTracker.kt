/*
 * Records TrackingEvents, with a separate entry point for autoplay events.
 */
package com.zendevia.datatracking

internal interface EventTracker {
    fun track(event: TrackingEvent)

    fun trackAutoPlayEvent(event: TrackingEvent)
}
