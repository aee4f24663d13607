/*
 * Defines the closed set of visitor-interaction tracking events, each carrying the playable it
 * concerns and a play id. A caller runs initialize with an optional VAST model, and each subclass
 * fills the shared requests set in one of two ways: from VAST URL lists via createRequests, or
 * from a named pixel event via addPixelRequest. CtaClicked does both. VideoClicked also attaches
 * nested fields taken from its constructor values and from the playable's feed payload.
 */
package com.zendevia.datatracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Streamable
import com.zendevia.common.feed.getVideoId
import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.common.addPixelRequest
import com.zendevia.datatracking.internal.common.createRequests
import com.zendevia.datatracking.internal.request.TrackingRequest
import com.zendevia.datatracking.internal.request.addEventProperty
import com.zendevia.datatracking.internal.utility.ConcurrentKeySet
import com.zendevia.player.common.Playable

/**
 * Being sealed, every VisitorEvent is one of the nested classes that extend it. OnUserEngaged and
 * OnUserEngagedV2 are nested here but extend PlaybackEvent, so they are not VisitorEvent subtypes
 * and a when over VisitorEvent does not cover them.
 */
sealed class VisitorEvent : TrackingEvent() {
    abstract val playable: Playable?

    abstract var playId: String?
    var playableId: String? = null

    /**
     * Each instance gets its own set at construction, and the initialize overrides only ever add
     * to it.
     */
    override val requests = ConcurrentKeySet<TrackingRequest>()

    companion object {
        // Used by VideoClicked, which adds this field only when a poster id is present.
        const val FIELD_VIDEO_POSTER_ID = "_video_poster_id"
    }

    /**
     * Has no initialize override, so it defines no tracking requests of its own.
     */
    data class EmptyEvent(
        override val playable: Playable,
        override var playId: String?,
    ) : VisitorEvent()

    data class CtaVisited(
        override val playable: Playable?,
        override var playId: String?,
    ) : VisitorEvent() {

        companion object {
            private const val EVENT_NAME = "engagement:create_cta_impression"
        }

        override fun initialize(vastModel: VastModel?) {
            // Passes an explicit empty preProcessor, unlike ShareButtonClicked, which relies on
            // the default.
            addPixelRequest(EVENT_NAME, preProcessor = {})
        }
    }

    data class CtaClicked(
        override val playable: Playable?,
        override var playId: String?,
        val actionUrl: String,
        val actionType: String,
        val trackUrl: String,
    ) : VisitorEvent() {

        companion object {
            private const val EVENT_NAME = "engagement:click_cta"

            private const val FIELD_ACTION_TYPE = "action_type"
            private const val FIELD_ACTION_URL = "action_url"
        }

        override fun initialize(vastModel: VastModel?) {
            // The preProcessor attaches the CTA's action type and action URL as event properties
            // on the pixel request.
            addPixelRequest(
                EVENT_NAME,
                preProcessor = {
                    addEventProperty(FIELD_ACTION_TYPE, actionType)
                    addEventProperty(FIELD_ACTION_URL, actionUrl)
                },
            )
            // Click-tracking and click-through URLs are both labelled "click" and concatenated
            // into one list before being added; trackUrl is not read here.
            val requests = createRequests(vastModel?.clickTrackingUrls, "click") +
                    createRequests(vastModel?.clickThroughUrls, "click")
            this.requests.addAll(requests)
        }
    }

    data class OnVideoEnterFullScreen(
        override val playable: Playable,
        override var playId: String?,
    ) : VisitorEvent() {

        /**
         * Only forwards the VAST fullscreen URLs; the exit event below mirrors this with
         * exitFullscreenUrls and the "exitFullscreen" label.
         */
        override fun initialize(vastModel: VastModel?) {
            requests.addAll(
                createRequests(
                    vastModel?.fullscreenUrls,
                    "fullscreen",
                ),
            )
        }
    }

    data class OnVideoGoneFullScreen(
        override val playable: Playable,
        override var playId: String?,
    ) : VisitorEvent() {

        override fun initialize(vastModel: VastModel?) {
            requests.addAll(
                createRequests(
                    vastModel?.exitFullscreenUrls,
                    "exitFullscreen",
                ),
            )
        }
    }

    data class OnVideoImpression(
        override val playable: Playable,
        override var playId: String? = null,
    ) : VisitorEvent() {

        override fun initialize(vastModel: VastModel?) {
            requests.addAll(
                createRequests(
                    vastModel?.impressionUrls,
                    "impression",
                ),
            )
        }
    }

    data class OnVideoMute(
        override val playable: Playable,
        override var playId: String?,
        private val isMuted: Boolean,
    ) : VisitorEvent() {

        override fun initialize(vastModel: VastModel?) {
            // The URL list depends on the mute direction, e.g. isMuted = true takes muteUrls
            // labelled "mute", while false takes unmuteUrls labelled "unmute".
            val requests = getProperRequests(vastModel)
            this.requests.addAll(requests)
        }

        private fun getProperRequests(vastModel: VastModel?): List<TrackingRequest> {
            if (isMuted) {
                return createRequests(
                    vastModel?.muteUrls,
                    "mute",
                )
            }

            return createRequests(vastModel?.unmuteUrls, "unmute")
        }
    }

    data class OnVideoCreativeView(
        override val playable: Playable,
        override var playId: String?,
    ) : VisitorEvent() {

        override fun initialize(vastModel: VastModel?) {
            requests.addAll(
                createRequests(
                    vastModel?.creativeViewUrls,
                    "creativeView",
                ),
            )
        }
    }

    /**
     * Sends only the named pixel event and reads nothing from the VAST model.
     */
    data class OnUserEngaged(
        override val playable: Playable,
        override var playId: String?,
    ) : PlaybackEvent() {

        companion object {
            private const val EVENT_NAME = "engagement:interactable_engaged_view"
        }

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME)
        }
    }

    data class OnUserEngagedV2(
        override val playable: Playable,
        override var playId: String?,
    ) : PlaybackEvent() {

        companion object {
            private const val EVENT_NAME = "engagement:interactable_engaged_view_v2"
        }

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME)
        }
    }

    data class ShareButtonClicked(
        override val playable: Playable?,
        override var playId: String? = null,
    ) : VisitorEvent() {

        companion object {
            private const val EVENT_NAME = "engagement:click_share_video"
        }

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME)
        }
    }

    /**
     * playId is not a constructor parameter here, unlike the sibling events.
     */
    data class VideoClicked(
        override val playable: Playable?,
        val variant: String,
        val videoPosterId: String?,
        val viewPortIds: Set<String>,
    ) : VisitorEvent() {

        /**
         * As a body property it is left out of equals and hashCode, and copy() gives the new
         * instance a null playId.
         */
        override var playId: String? = null

        companion object {
            private const val EVENT_NAME = "feed:click_video"

            private const val FIELD_VIEWPORT_VIDEO_IDS = "_viewport_video_ids"
        }

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(
                eventName = EVENT_NAME,
            )

            // variant and the viewport id set are always added; the poster id is added only when
            // it is non-null.
            putAdditionalNestedField("variant", variant)
            videoPosterId?.let {
                putAdditionalNestedField(FIELD_VIDEO_POSTER_ID, it)
            }
            putAdditionalNestedField(FIELD_VIEWPORT_VIDEO_IDS, viewPortIds)
            // A null playable skips both payload lookups. When the payload is also Streamable, the
            // live stream id and status are added as well.
            playable?.let {
                // The hard cast throws ClassCastException for any non-FeedElement payload;
                // _video_id is added only when getVideoId returns a value.
                val payload = it.payload as FeedElement
                payload.getVideoId()?.let { videoId ->
                    putAdditionalNestedField("_video_id", videoId)
                }
            }
            // The payload of a playable is always expected to be a feed element
            val element = playable?.let { it.payload as FeedElement }
            (element as? Streamable)?.let { streamable ->
                putAdditionalNestedField("_live_stream_id", streamable.id)
                putAdditionalNestedField("live_stream_status", streamable.status)
            }
        }
    }
}
