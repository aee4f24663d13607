/*
 * Collects one nested-field map per event and writes it into every TrackingRequestVariant of that
 * event through putAllNested. The map starts from the event's additionalNestedFields. Fixed player
 * settings and feed values are then written over it. For a VisitorEvent, values taken from the
 * playable and the livestream proxy are added next, but only where the key is still missing. The
 * order of these writes decides which source wins when two of them set the same key.
 */
package com.zendevia.datatracking.internal.enricher.general

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Streamable
import com.zendevia.common.feed.videoId
import com.zendevia.datatracking.AppContextType
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.PlayerLayout
import com.zendevia.datatracking.Presentation
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.datatracking.internal.enricher.EventEnricher
import com.zendevia.datatracking.internal.request.TrackingRequestVariant
import com.zendevia.datatracking.internal.utility.LivestreamDataProxy

/** Enrichment for event ingested while player is active. */
internal class PlayerEventEnricher(
    private val appContextType: AppContextType,
    private val playerLayout: PlayerLayout,
    private val presentation: Presentation,
    private val feedResourceInfoProvider: FeedResourceInfoProvider,
    private val embedInstanceId: String,
    private val livestreamDataProxy: LivestreamDataProxy?
) : EventEnricher {

    override suspend fun enrich(event: TrackingEvent) {
        val presenterNestedFields = hashMapOf<String, Any?>()

        // Event fields go in first, so the embed id, presentation, context, app context type and
        // layout set below always replace same-named event keys.
        presenterNestedFields.putAll(event.additionalNestedFields)
        presenterNestedFields["embed_instance_id"] = embedInstanceId
        presenterNestedFields["presentation"] = presentation.key

        // A null hashtag adds nothing, so any hashtag already taken from the event's nested fields
        // stays in place.
        feedResourceInfoProvider.hashtag?.let {
            presenterNestedFields["hashtag"] = it
        }

        presenterNestedFields["context"] = feedResourceInfoProvider.feedType
        presenterNestedFields["app_context_type"] = appContextType.key
        presenterNestedFields["initial_player_layout"] = playerLayout.key
        // A feed channel id set here takes priority over the playable's channel id, which is only
        // used below when this key is absent.
        feedResourceInfoProvider.channelId?.let {
            presenterNestedFields["_channel_id"] = it
        }
        feedResourceInfoProvider.playlistId?.let {
            presenterNestedFields["_playlist_id"] = it
        }
        when (event) {
            is VisitorEvent -> {
                // The playable's channel id is only a fallback. It is used when neither the event
                // nor the feed provider supplied _channel_id.
                event.playable?.let { playable ->
                    if (!presenterNestedFields.containsKey("_channel_id")) {
                        (playable.payload as FeedElement).channelId?.let {
                            presenterNestedFields["_channel_id"] = it
                        }
                    }
                }

                // An event that already carries video_play_id in its nested fields keeps that
                // value.
                event.playId?.let {
                    if (!presenterNestedFields.containsKey("video_play_id")) {
                        presenterNestedFields["video_play_id"] = it
                    }
                }

                event.playable?.let { playable ->
                    if (!presenterNestedFields.containsKey("_video_id")) {
                        presenterNestedFields["_video_id"] =
                            (playable.payload as FeedElement).videoId
                    }
                }

                // Nothing is written when _live_stream_id is already present, the payload is not
                // Streamable, the proxy or its getStreamableData is null, or the lookup returns
                // null.
                if (!presenterNestedFields.containsKey("_live_stream_id")) {
                    val element = event.playable?.let { it.payload as FeedElement }
                    val streamable = element as? Streamable
                    // Live stream id and status are looked up from the streamable's id
                    if (streamable != null) {
                        livestreamDataProxy?.getStreamableData?.invoke(streamable.id)
                    } else {
                        null
                    }?.let {
                        // Both keys come from one result: first holds the stream id and second the
                        // status. If only _live_stream_id was present beforehand, no status is
                        // added.
                        presenterNestedFields["_live_stream_id"] = it.first
                        presenterNestedFields["live_stream_status"] = it.second
                    }
                }

                event.playable?.playTriggerType?.let {
                    if (!presenterNestedFields.containsKey("play_trigger")) {
                        // The trigger is stored as its toString text, not as the object itself.
                        presenterNestedFields["play_trigger"] = it.toString()
                    }
                }
            }
            else -> {}
        }

        // The same map instance is handed to each variant request, and requests of other types
        // receive nothing.
        event.requests.forEach { request ->
            when (request) {
                is TrackingRequestVariant -> {
                    request.putAllNested(presenterNestedFields)
                }
                else -> {}
            }
        }
    }
}
