/*
 * Runs tracking events on background coroutines and decides whether autoplay events get through.
 * `track` hands each event to `TrackEventWithDropCheckLambda`. `trackAutoPlayEvent` first runs the
 * exclusion filters and then hands the event to `TrackEventLambda`. The internal helpers fetch a
 * VAST model for visitor events, record the last video and channel ids, and record when the last
 * engagement happened. State the filters keep between calls lives in each filter's
 * `eventFilterDataStore`, and one mutex guards it.
 */
package com.zendevia.datatracking.internal.tracker

import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.EventTrackingRepository
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.PlaybackEvent
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.datatracking.commerce.LastEngagementEventRepository
import com.zendevia.datatracking.internal.commerce.CommerceModule
import com.zendevia.datatracking.internal.commerce.engagement.AsteriskNotationFilterHolder
import com.zendevia.datatracking.internal.enricher.EventEnricher
import com.zendevia.datatracking.internal.filters.EventFilter
import com.zendevia.datatracking.internal.request.TrackingRequestVariant
import com.zendevia.datatracking.internal.sender.TrackingEventSender
import com.zendevia.utility.TimeHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultEventTracker(
    private val eventTrackingRepository: EventTrackingRepository,
    internal val enrichers: List<EventEnricher>,
    internal val eventSender: TrackingEventSender,
    private val filters: List<EventFilter>,
    private val lastEngagementEventRepository: LastEngagementEventRepository,
    private val engagementEventFilter: AsteriskNotationFilterHolder,
    private val commerceSettingsRepository: CommerceModule,
    private val timeHelper: TimeHelper,
    private val feedResourceInfoProvider: FeedResourceInfoProvider?
) : EventTracker {
    /**
     * Each call launches its own coroutine on this scope, so events from separate calls may be
     * processed and finish in any order.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * One lock shared by every filter, so the check and the store for one event never interleave
     * with another event's.
     */
    private val filterMutex = Mutex()
    override fun track(event: TrackingEvent) {
        coroutineScope.launch {
            // Run event enrichers in a background coroutine. Last ids and engagement time are kept
            // only here; the autoplay path never updates them.
            TrackEventWithDropCheckLambda(this@DefaultEventTracker, event)()
        }
    }

    override fun trackAutoPlayEvent(event: TrackingEvent) {
        coroutineScope.launch {
            // Only this path consults the filters here; an event a filter blocks is dropped
            // without being sent.
            if (!isBlockedByFilters(event)) {
                TrackEventLambda(this@DefaultEventTracker, event)()
            }
        }
    }

    /**
     * Not a pure check. The first time an excluded event is seen for a playable and event key, it
     * is stored and allowed through. Every later one with the same key is blocked. `any` stops at
     * the first blocking filter, so later filters neither check nor store that event. The check
     * and the store run under one lock, so concurrent calls let an excluded event through once.
     */
    internal suspend fun isBlockedByFilters(event: TrackingEvent): Boolean {
        return filterMutex.withLock { filters
            .any { eventFilter ->
                with(eventFilter) {
                    // A class with no simple name, such as an anonymous one, gives null here and
                    // is never excluded.
                    val eventName = event::class.simpleName
                    if (event is VisitorEvent && eventName != null && excludedEventNames.contains(eventName)) {
                        // Events without a playable all get the same id, so only the first of each
                        // event name passes.
                        val externalId = event.playable?.id.orEmpty()
                        // Quartile events get a key per inner event class; an inner class named Q1
                        // gives "OnPlaybackQuartile-Q1", so each quartile is stored and blocked
                        // separately.
                        val eventSpecificId = if (event is PlaybackEvent.OnPlaybackQuartile) {
                            eventName + "-" + event.event::class.simpleName
                        } else {
                            eventName
                        }
                        val isSent = eventFilterDataStore.isSent(
                            externalId,
                            eventSpecificId
                        )

                        if (!isSent) {
                            eventFilterDataStore.store(externalId, eventSpecificId)
                        }

                        isSent
                    } else false
                }
            } }
    }

    internal suspend fun fetchVastModel(event: TrackingEvent): VastModel? {
        // Returns null for non-visitor events, for `VideoClicked`, and when the playable or play
        // id is missing, so the repository is called only with both present.
        return if (event is VisitorEvent && event !is VisitorEvent.VideoClicked) {
            val playable = event.playable ?: return null
            val playId = event.playId ?: return null
            eventTrackingRepository.getConfigModels(playable, playId, event)
        } else {
            null
        }
    }

    /**
     * Events that are not visitor events are ignored. The channel id is still saved when the
     * playable or its id is null, and it is skipped when there is no provider or it has no channel
     * id.
     */
    internal suspend fun saveLastVideoAndChannelIds(event: TrackingEvent) {
        if (event !is VisitorEvent) return
        event.playable?.id?.let {
            lastEngagementEventRepository.saveLastVideoId(it)
        }
        feedResourceInfoProvider?.let {
            it.channelId?.let { channelId ->
                lastEngagementEventRepository.saveLastChannelId(channelId)
            }
        }
    }

    internal suspend fun saveLastEngagementEvent(event: TrackingEvent) {
        // Saves the engagement time once, for the first request of the event that passes the engagement filter.
        event.requests.filterIsInstance<TrackingRequestVariant>().forEach { request ->
            val commerceConfig = commerceSettingsRepository.loadCommerceConfig()
            // The config is loaded again for each request in the loop, not once for the event.
            val blockList = commerceConfig.engagementTrackingBlockList
            val allowList = commerceConfig.engagementTrackingAllowList
            val eventName = request.eventName
            // The time is saved unless the name matches the block list and does not match the
            // allow list. A name matching both lists is saved, and so is a name matching neither.
            if (!(
                    engagementEventFilter
                        .asteriskNotationFilterMatcher
                        .matches(
                            eventName,
                            blockList
                        ) && !
                        engagementEventFilter.asteriskNotationFilterMatcher.matches(
                            eventName,
                            allowList
                        )
                    )
            ) {
                lastEngagementEventRepository.saveLastEngagementEventMillis(
                    timeHelper.getNowTimeMillis()
                )
                // Returning here stops the loop, so later requests of the same event are neither
                // checked nor saved.
                return
            }
        }
    }
}
