/*
 * Adds last-engagement and traffic-source properties to purchase events and leaves every other
 * event unchanged. For each purchase event it reads the commerce config's expiration window, the
 * stored engagement time, the channel and video ids, and the traffic sources. It then writes those
 * values into the event properties of each TrackingRequestVariant key in the event's request map.
 */
package com.zendevia.datatracking.internal.enricher.purchase

import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.commerce.LastEngagementEventRepository
import com.zendevia.datatracking.commerce.trafficsource.TrafficSourceRepository
import com.zendevia.datatracking.internal.commerce.CommerceModule
import com.zendevia.datatracking.internal.enricher.EventEnricher
import com.zendevia.datatracking.internal.request.TrackingRequestVariant
import com.zendevia.utility.TimeHelper
import java.util.concurrent.TimeUnit

/**
 * Purchase enricher
 */
internal class PurchaseEventEnricher(
    private val lastEngagementEventRepository: LastEngagementEventRepository,
    private val commerceSettingsRepository: CommerceModule,
    private val timeHelper: TimeHelper,
    private val trafficSourceRepository: TrafficSourceRepository
) : EventEnricher {

    override suspend fun enrich(event: TrackingEvent) {
        if (event !is TrackingEvent.TrackPurchaseEvent) return
        val commerceConfig = commerceSettingsRepository.loadCommerceConfig()
        val expirationMillis =
            TimeUnit.HOURS.toMillis(commerceConfig.engagementTrackingExpirationHours.toLong())
        val lastEngagementMillis = lastEngagementEventRepository.getLastEngagementEventMillis()
        // Engagement counts as expired only when its time plus the window is strictly before now;
        // with a 24-hour window and engagement at 1,000 ms, it stays valid until now passes
        // 86,401,000 ms.
        val isLastEngagementMillisExpired =
            lastEngagementMillis + expirationMillis < timeHelper.getNowTimeMillis()
        val lastChannelId = lastEngagementEventRepository.getLastChannelId()
        val lastVideoId = lastEngagementEventRepository.getLastVideoId()
        // Expiry drops only the timestamp; the channel and video ids below are still written.
        val lastEngagedTimestamp = if (isLastEngagementMillisExpired) {
            null
        } else {
            timeHelper.millisToIso(lastEngagementMillis)
        }
        val trafficSources = trafficSourceRepository.getTrafficSources()

        // Request-map keys of any other type are skipped and get no properties.
        event.requests.map.keys.filterIsInstance<TrackingRequestVariant>().forEach { request ->
            lastEngagedTimestamp?.let {
                request.eventProperties["last_engaged_timestamp"] = it
            }

            // Traffic sources are written after the timestamp, so a source with the key
            // "last_engaged_timestamp" would replace it.
            trafficSources.forEach { (key, value) ->
                request.eventProperties[key] = value
            }

            // An empty id is treated as absent, so no key is written for it.
            if (lastChannelId.isNotEmpty()) {
                request.eventProperties["_last_channel_id"] = lastChannelId
            }
            if (lastVideoId.isNotEmpty()) {
                request.eventProperties["_last_video_id"] = lastVideoId
            }
        }
    }
}
