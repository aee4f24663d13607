/*
 * Translates livestream tracking events into LivestreamEvent instances, attaching the caller's
 * play id, livestream payload and Playable to each. Every LivestreamTrackingEvent subtype maps to
 * exactly one LivestreamEvent subtype, and the countdown calendar click becomes
 * CountDownAddToCalendar.
 */
package com.zendevia.datatracking.analytics

import com.zendevia.datatracking.LivestreamEvent
import com.zendevia.player.common.Playable

/**
 * The mapper is an extension member of this object, so callers need the object in scope, for
 * example through with(LivestreamEventsMapper) or by importing the member.
 */
internal object LivestreamEventsMapper {

    /**
     * livestreamPayload is non-null here, unlike in the interaction mapper.
     */
    fun LivestreamTrackingEvent.toTrackingEvent(
            playId: String,
            livestreamPayload: Map<String, Any>,
            playable: Playable
    ): LivestreamEvent {
        // Exhaustive over the sealed type. For ClickedHighlightedProduct only businessStoreId and
        // currencyCode are copied, and the Product it holds is not passed on.
        return when (this) {
            is LivestreamTrackingEvent.ClickedHighlightedProduct -> LivestreamEvent.ClickedHighlightedProduct(
                    playable = playable,
                    playId = playId,
                    livestreamPayload = livestreamPayload,
                    businessStoreId = businessStoreId,
                    currencyCode = currencyCode
            )
            is LivestreamTrackingEvent.SendChat -> LivestreamEvent.SendChat(
                    playable = playable,
                    playId = playId,
                    livestreamPayload = livestreamPayload
            )
            is LivestreamTrackingEvent.SendHeart -> LivestreamEvent.SendHeart(
                    playable = playable,
                    playId = playId,
                    livestreamPayload = livestreamPayload
            )
            is LivestreamTrackingEvent.StartActiveWatch -> LivestreamEvent.StartActiveWatch(
                    playable = playable,
                    playId = playId,
                    livestreamPayload = livestreamPayload
            )
            is LivestreamTrackingEvent.CountDownImpression -> LivestreamEvent.CountDownImpression(
                    playable = playable,
                    playId = playId,
                    livestreamPayload = livestreamPayload
            )
            is LivestreamTrackingEvent.CountDownAddToCalendarClicked -> LivestreamEvent.CountDownAddToCalendar(
                    playable = playable,
                    playId = playId,
                    livestreamPayload = livestreamPayload
            )
        }
    }
}
