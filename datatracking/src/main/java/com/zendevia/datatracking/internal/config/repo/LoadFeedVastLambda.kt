/*
 * Wraps the repository's trackVastEvent call as a suspend callable that yields a VastModel only
 * when the playable's payload is a Video or Streamable. Any other payload, or any Exception thrown
 * on the way, gives null.
 */
package com.zendevia.datatracking.internal.config.repo

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Streamable
import com.zendevia.common.feed.Video
import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.player.common.Playable

internal class LoadFeedVastLambda(
    private val event: VisitorEvent,
    private val repository: EventTrackingRepositoryImpl,
    private val playable: Playable,
    private val videoId: String,
    private val eventId: String
) {
    suspend operator fun invoke(): VastModel? {
        return try {
            // A payload that is not a FeedElement makes this cast throw ClassCastException, which
            // the catch below turns into null.
            val element = playable.payload as FeedElement
            // Only videos and streams carry VAST data
            if (element is Video || element is Streamable) {
                repository.trackVastEvent(
                    event = event,
                    playable = playable,
                    videoId = videoId,
                    eventId = eventId
                )
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }
}
