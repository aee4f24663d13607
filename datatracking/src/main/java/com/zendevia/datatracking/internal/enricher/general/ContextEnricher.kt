/*
 * Builds one map of context fields for a tracking event and nests it into each of the event's
 * TrackingRequestVariant requests. The map starts from the event's own nested fields, then adds
 * values fixed at construction and the feed provider's current ids. For a VisitorEvent, keys that
 * are still absent are then filled from its playable, its play id and the optional livestream
 * proxy. Request types other than TrackingRequestVariant receive nothing.
 */
package com.zendevia.datatracking.internal.enricher.general

import com.zendevia.common.FWLogger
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

class ContextEnricher(
    private val appContextType: AppContextType,
    private val playerLayout: PlayerLayout,
    private val presentation: Presentation,
    private val feedResourceInfoProvider: FeedResourceInfoProvider,
    private val embedInstanceId: String,
    private val livestreamDataProxy: LivestreamDataProxy?,
) : EventEnricher {
    override suspend fun enrich(event: TrackingEvent) {
        // Event-supplied fields go in first, so any fixed key written below overwrites an event
        // value of the same name. Hashtag, channel and playlist are written only when the provider
        // returns non-null, which leaves an event's own value for them intact.
        val contextFields = HashMap<String, Any?>().apply {
            putAll(event.additionalNestedFields)
            put(KEY_EMBED_INSTANCE_ID, embedInstanceId)
            put(KEY_PRESENTATION, presentation.key)
            feedResourceInfoProvider.hashtag?.let { put(KEY_HASHTAG, it) }
            put(KEY_CONTEXT, feedResourceInfoProvider.feedType)
            put(KEY_APP_CONTEXT_TYPE, appContextType.key)
            put(KEY_INITIAL_PLAYER_LAYOUT, playerLayout.key)
            feedResourceInfoProvider.channelId?.let { put(KEY_CHANNEL_ID, it) }
            feedResourceInfoProvider.playlistId?.let { put(KEY_PLAYLIST_ID, it) }
        }

        // Fill in fields the event did not provide from the visitor event's playable
        if (event is VisitorEvent) {
            // Each block below runs only for a key that neither the event nor the provider set,
            // and it logs the miss with the event class name. It expects the playable's payload to
            // be a FeedElement, since the payload is cast without a check.
            if (!contextFields.containsKey(KEY_CHANNEL_ID)) {
                FWLogger.d("missed KEY_CHANNEL_ID ${event::class.simpleName}")
                event.playable?.let {
                    (it.payload as FeedElement).channelId?.let {
                        contextFields[KEY_CHANNEL_ID] = it
                    }
                }
            }
            if (!contextFields.containsKey(KEY_VIDEO_PLAY_ID)) {
                FWLogger.d("missed KEY_VIDEO_PLAY_ID ${event::class.simpleName}")
                event.playId?.let {
                    contextFields[KEY_VIDEO_PLAY_ID] = it
                }
            }

            if (!contextFields.containsKey(KEY_VIDEO_ID)) {
                FWLogger.d("missed KEY_VIDEO_ID ${event::class.simpleName}")
                event.playable?.let {
                    contextFields[KEY_VIDEO_ID] = (it.payload as FeedElement).videoId
                }
            }
            if (!contextFields.containsKey(KEY_LIVESTREAM_ID)) {
                FWLogger.d("missed KEY_LIVESTREAM_ID ${event::class.simpleName}")
                val feedElement = event.playable?.let { it.payload as FeedElement }
                // Both livestream keys are written only when the proxy and its getStreamableData
                // function exist, the payload is Streamable, and the function returns a non-null
                // pair. The pair's second value becomes live_stream_status, which is not set
                // anywhere else here.
                livestreamDataProxy
                    ?.getStreamableData
                    ?.takeIf { feedElement is Streamable }
                    ?.invoke((feedElement as Streamable).id)
                    ?.let { (feedElementId, liveStreamStatus) ->
                        contextFields[KEY_LIVESTREAM_ID] = feedElementId
                        contextFields[KEY_LIVE_STREAM_STATUS] = liveStreamStatus
                    }
            }
            if (!contextFields.containsKey(PLAY_TRIGGER_KEY)) {
                FWLogger.d("missed PLAY_TRIGGER_KEY ${event::class.simpleName}")
                // The trigger is stored as the toString() text of playTriggerType, whereas
                // RequestContextEnricher stores its value property.
                event.playable?.let {
                    contextFields[PLAY_TRIGGER_KEY] = it.playTriggerType.toString()
                }
            }
        }
        // The same map instance is handed to every matching request.
        event.requests.forEach {
            if (it is TrackingRequestVariant) {
                it.putAllNested(contextFields)
            }
        }
    }

    companion object {
        const val KEY_EMBED_INSTANCE_ID = "embed_instance_id"
        const val KEY_APP_CONTEXT_TYPE = "app_context_type"
        const val KEY_PRESENTATION = "presentation"
        const val KEY_HASHTAG = "hashtag"
        const val KEY_CONTEXT = "context"
        const val KEY_CHANNEL_ID = "_channel_id"
        const val KEY_VIDEO_PLAY_ID = "video_play_id"
        private const val KEY_VIDEO_ID = "_video_id"
        private const val KEY_LIVESTREAM_ID = "_live_stream_id"
        private const val PLAY_TRIGGER_KEY = "play_trigger"
        private const val KEY_LIVE_STREAM_STATUS = "live_stream_status"
        const val KEY_INITIAL_PLAYER_LAYOUT = "initial_player_layout"
        const val KEY_PLAYLIST_ID = "_playlist_id"
    }
}
