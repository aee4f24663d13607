/*
 * Supplies VAST ad models for playables and keeps one model per video id in a local store.
 * getConfigModels holds a mutex, returns a stored model when one exists, and otherwise runs a
 * merged load and stores its result. removeConfigModels drops an entry so that the next request
 * loads again. trackVastEvent sends this playback's tracking fields to the remote fetcher and
 * parses the returned pixels, while loadVastFromTag fetches an ad video's own VAST tag. Both
 * loaders turn a Failed fetch result into null instead of throwing.
 */
package com.zendevia.datatracking.internal.config.repo

import com.zendevia.common.FWLogger
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.common.feed.getVideoId
import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.common.video.Badge
import com.zendevia.core.vastparser.XmlVastParser
import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.AppContextType
import com.zendevia.datatracking.EventTrackingRepository
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.PlayerLayout
import com.zendevia.datatracking.Presentation
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.datatracking.internal.config.local.LocalConfigStore
import com.zendevia.datatracking.internal.config.remote.ExternalEventConfig
import com.zendevia.datatracking.internal.config.remote.Failed
import com.zendevia.datatracking.internal.config.remote.InternalEventConfig
import com.zendevia.datatracking.internal.config.remote.RemoteConfigFetcher
import com.zendevia.datatracking.internal.config.remote.Success
import com.zendevia.player.common.Playable
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.utility.EnvironmentInfoProvider
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class EventTrackingRepositoryImpl(
    private val configDownloadManager: RemoteConfigFetcher,
    private val xmlVastParser: XmlVastParser,
    productInfoProvider: ProductInfoProvider,
    environmentInfoProvider: EnvironmentInfoProvider,
    private val sessionManager: SessionManager,
    private val embedInstanceId: String,
    private val feedResourceInfoProvider: FeedResourceInfoProvider,
    private val clientId: String,
    private val presentation: Presentation,
    private val configCache: LocalConfigStore,
    private val guestId: String,
    private val playerLayout: PlayerLayout,
    private val appContextType: AppContextType,
    private val autoplay: Boolean,
) : EventTrackingRepository {

    /**
     * Product and environment values are read once at construction and then reused for every
     * request this instance makes.
     */
    private val productName: String = productInfoProvider.getProductName()
    private val productVersion: String = productInfoProvider.getProductVersion()
    private val osVersion: String = environmentInfoProvider.getOsVersion()
    private val platform: String = environmentInfoProvider.getPlatform()

    init {
        FWLogger.i("------EventTrackingRepository $this")
    }

    /**
     * Held for the whole lookup, fetch and store in getConfigModels, so two requests for the same
     * video cannot both miss the cache and fetch twice. Requests for other videos also wait behind
     * a fetch that is running.
     */
    private val requestMutex: Mutex = Mutex()

    // Fetch the VAST model from remote using the tracking fields of this playback
    internal suspend fun trackVastEvent(
        event: VisitorEvent,
        playable: Playable,
        videoId: String,
        eventId: String
    ): VastModel? {

        var playTriggerValue = playable.playTriggerType.value
        val videoVariant = playable.variant
        val additionalFields = mutableMapOf<String, String>()
        // Every value is a string. A later put under the same key replaces an earlier one, so the
        // play_trigger set here can be replaced below by the event's own value.
        additionalFields.put("embed_instance_id", embedInstanceId)
        additionalFields.put("format", "vast")
        additionalFields.put("variant", videoVariant)
        additionalFields.put("external", "false")
        additionalFields.put("session_id", sessionManager.getSession())
        additionalFields.put("duration", playable.duration.toString())
        additionalFields.put("platform", platform)
        additionalFields.put("product", productName)
        additionalFields.put("product_version", productVersion)
        additionalFields.put("os_version", osVersion)
        additionalFields.put("visitor_id", guestId)
        additionalFields.put("autoplay", autoplay.toString())
        additionalFields.put("oauth_app_uid", clientId)
        additionalFields.put("play_trigger", playTriggerValue)
        additionalFields.put("context", feedResourceInfoProvider.feedType)
        additionalFields.put("video_play_id", eventId)
        additionalFields.put("guest_id", guestId)
        additionalFields.put("initial_player_layout", playerLayout.key)
        additionalFields.put("app_context_type", appContextType.key)
        additionalFields.put("presentation", presentation.key)

        // A channel id from the feed wins. Only when it is null is the element's own channel id
        // used, and if that is null too, no channel_id key is sent. The cast requires the payload
        // to be a FeedElement, or it throws.
        if (feedResourceInfoProvider.channelId == null) {
            (playable.payload as FeedElement).channelId?.let {
                additionalFields.put("channel_id", it)
            }
        } else {
            additionalFields.put("channel_id", feedResourceInfoProvider.channelId)
        }

        // playlist_id is sent only when the feed provides one.
        feedResourceInfoProvider.playlistId?.let {
            additionalFields.put("playlist_id", it)
        }

        // The event's own play_trigger, when it carries one as a String, overrides the playable's
        // trigger set above.
        additionalFields["play_trigger"] =
            event.additionalNestedFields["play_trigger"] as? String ?: playTriggerValue

        // Only a Success body reaches the VAST parser; a Failed fetch yields null.
        return when (
            val res = configDownloadManager.fetchVideoPixels(
                InternalEventConfig(videoId, additionalFields)
            )
        ) {
            is Failed -> null
            is Success -> {
                xmlVastParser.parse(res.value)
            }
        }
    }

    internal suspend fun loadVastFromTag(playable: Playable): VastModel? {
        // The tag is used only for a Video whose badge is AD. Any other element, or an ad with no
        // tag, gives an empty string, so nothing is fetched and null is returned.
        val vastTag = (playable.payload as FeedElement).let {
            if (it is Video && it.badge == Badge.AD) it.vastTag ?: "" else ""
        }

        if (vastTag.isNotEmpty()) {
            when (val res = configDownloadManager.fetchConfigFile(ExternalEventConfig(vastTag))) {
                is Success -> return xmlVastParser.parse(res.value)
                is Failed -> {
                    return null
                }
            }
        }

        return null
    }

    /**
     * Returns the cached VAST model for the playable's video, fetching and caching it on a miss.
     */
    override suspend fun getConfigModels(
        playable: Playable,
        eventId: String,
        event: VisitorEvent,
    ): VastModel? {
        return requestMutex.withLock {
            // The video id is the cache key, so the payload must be a FeedElement here as well.
            val videoId = (playable.payload as FeedElement).getVideoId()

            // This return leaves getConfigModels directly from inside withLock, and withLock still
            // unlocks the mutex on the way out. Because empty merged models are stored too, a
            // video without ads is not fetched again until its entry is removed.
            configCache.entries[videoId]?.apply {
                return this
            }

            FWLogger.i("------get $" + videoId + " vast not found will fetch")

            // The feed's pixels and the ad tag load at once and are merged; each load turns its
            // own failure into no ads.
            val dataModel = supervisorScope {
                MergeVastLambda(this@EventTrackingRepositoryImpl, playable, videoId, eventId, event)(this)
            }

            // The merged model is never null, so it is cached even when neither load gave ads.
            dataModel.also { configCache.entries[videoId] = it }
        }
    }

    override fun removeConfigModels(videoId: String) {
        FWLogger.i("------remove $" + videoId + " vast")
        // The next getConfigModels call for this id misses the cache and loads the model again
        // under the mutex.
        configCache.entries.remove(videoId)
    }
}
