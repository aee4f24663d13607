/*
 * Defines the playback events that turn player activity into tracking requests. Each subclass's
 * initialize takes an optional VastModel, picks the matching VAST URL list and passes it to
 * createRequests with an event label. It puts the results into the requests set inherited from
 * VisitorEvent, which stays empty until initialize runs. Only the video-start event also adds a
 * backend request to its views endpoint. The two progress events match VAST progress offsets by
 * formatting their millisecond position as HH:mm:ss.
 */
package com.zendevia.datatracking

import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.common.createRequests
import com.zendevia.datatracking.internal.request.BaseNabooEventRequest
import com.zendevia.datatracking.internal.request.TrackingRequest
import com.zendevia.datatracking.internal.utility.ConcurrentKeySet
import com.zendevia.player.common.Playable
import com.zendevia.player.lifecycle.PlayerEvent
import java.util.Locale
import java.util.concurrent.TimeUnit

sealed class PlaybackEvent : VisitorEvent() {
    /**
     * Each event instance gets its own set, so requests from one event never mix with another's;
     * only initialize writes to it here.
     */
    override val requests: ConcurrentKeySet<TrackingRequest> = ConcurrentKeySet()

    data class OnVideoStartedPlaying(
        override val playable: Playable,
        override var playId: String?
    ) : PlaybackEvent() {
        override fun initialize(vastModel: VastModel?) {
            // The views request is added whether or not a VastModel is present; a null model only
            // turns the start URL list into null for createRequests.
            requests.add(
                BaseNabooEventRequest(
                    getEndPoint(playable.id)
                )
            )
            requests.addAll(createRequests(vastModel?.startTrackingUrls, "start"))
        }

        companion object {
            private const val NAME = "video_started_playing"

            /**
             * For a playable id of abc this yields /api/videos/abc/views.
             */
            private fun getEndPoint(id: String): String = "/api/videos/$id/views"
        }
    }

    data class OnVideoPaused(
        override val playable: Playable,
        override var playId: String?
    ) : PlaybackEvent() {
        override fun initialize(vastModel: VastModel?) {
            requests.addAll(createRequests(vastModel?.pauseUrls, "pause"))
        }
    }

    data class OnVideoResumed(
        override val playable: Playable,
        override var playId: String?
    ) : PlaybackEvent() {
        override fun initialize(vastModel: VastModel?) {
            requests.addAll(createRequests(vastModel?.resumeUrls, "resume"))
        }
    }

    /**
     * @param progress of the video in milliseconds
     */
    data class OnPlaybackProgress(
        override val playable: Playable,
        override var playId: String?,
        val progress: Long
    ) : PlaybackEvent() {

        override fun initialize(vastModel: VastModel?) {
            // The time is truncated to whole seconds, so 65,400 ms becomes 00:01:05.
            val time = millisToTimePassed(progress)
            // Only offsets that equal this string exactly are kept, so offsets written in any
            // other form never match. A null model or a null progress list passes null to
            // createRequests.
            requests.addAll(
                createRequests(
                    vastModel?.progressEvents?.filter { it.offset == time }?.map { it.url },
                    "progress"
                )
            )
        }

        // Formats a duration in milliseconds as HH:mm:ss, the VAST progress offset format
        private fun millisToTimePassed(millis: Long): String {
            // Worked example: 3,725,000 ms gives 1 hour, then 62 - 60 = 2 minutes, then 3725 - 120
            // - 3600 = 5 seconds, so the result is 01:02:05.
            val hours = TimeUnit.MILLISECONDS.toHours(millis)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes) -
                TimeUnit.HOURS.toSeconds(hours)
            // Locale.US keeps ASCII digits on every device locale; hours above 99 print with more
            // than two digits.
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    data class PlaybackEnded(
        override val playable: Playable,
        override var playId: String?,
        val currentProgress: Long
    ) : PlaybackEvent() {
        override fun initialize(vastModel: VastModel?) {
            requests.addAll(
                createRequests(vastModel?.completeUrls, "complete")
            )
        }
    }

    data class OnLivestreamProgress(
        override val playable: Playable,
        override var playId: String?,
        val progress: Long
    ) : PlaybackEvent() {
        override fun initialize(vastModel: VastModel?) {
            // Matching works as in OnPlaybackProgress: the live position, truncated to whole
            // seconds, must equal a progress offset exactly.
            val time = millisToTimePassed(progress)
            requests.addAll(
                createRequests(
                    vastModel?.progressEvents?.filter { it.offset == time }?.map { it.url },
                    "progress"
                )
            )
        }

        // Formats a duration in milliseconds as HH:mm:ss, the VAST progress offset format
        private fun millisToTimePassed(millis: Long): String {
            val hours = TimeUnit.MILLISECONDS.toHours(millis)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes) -
                TimeUnit.HOURS.toSeconds(hours)
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    data class OnPlaybackQuartile(
        override val playable: Playable,
        override var playId: String?,
        val event: PlayerEvent.OnProgress
    ) : PlaybackEvent() {
        override fun initialize(vastModel: VastModel?) {
            // The requests are chosen from which OnProgress subtype the player reported, not from
            // a numeric position.
            val properRequests = getProperRequests(vastModel)
            requests.addAll(properRequests)
        }

        private fun getProperRequests(vastModel: VastModel?): List<TrackingRequest> {
            // The second quartile maps to the VAST midpoint URLs and label, and the 90 percent
            // mark adds no requests.
            return when (event) {
                is PlayerEvent.OnProgress.OnFirstQuartile ->
                    createRequests(vastModel?.firstQuartileTrackingUrls, "firstQuartile")
                is PlayerEvent.OnProgress.OnSecondQuartile ->
                    createRequests(vastModel?.midpointTrackingUrls, "midpoint")
                is PlayerEvent.OnProgress.OnThirdQuartile ->
                    createRequests(vastModel?.thirdQuartileTrackingUrls, "thirdQuartile")
                is PlayerEvent.OnProgress.OnLast90PercentOfTheVideo -> listOf()
            }
        }
    }
}
