package com.zendevia.datatracking.example

import com.zendevia.common.tracking.ProductItem
import com.zendevia.datatracking.EventTrackingRepository
import com.zendevia.datatracking.PlaybackEvent
import com.zendevia.datatracking.PurchaseTracker
import com.zendevia.datatracking.ShoppingEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamEventsMapper.toTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.datatracking.analytics.toTrackingEvent
import com.zendevia.datatracking.commerce.trafficsource.TrafficSourceRepository
import com.zendevia.player.lifecycle.PlayerEvent
import kotlinx.coroutines.runBlocking

/** Does the host's part once: tracks what a viewer does in one session, then prints what was sent. */
fun main() = Host().use { host ->
    val base = host.server.url
    val vast = vastXml(
        """
        <Impression><![CDATA[$base/vast/impression]]></Impression>
        <Creatives><Creative><Linear>
            <TrackingEvents>
                <Tracking event="start"><![CDATA[$base/vast/start]]></Tracking>
                <Tracking event="firstQuartile"><![CDATA[$base/vast/first-quartile]]></Tracking>
            </TrackingEvents>
            <VideoClicks><ClickThrough><![CDATA[$base/vast/click-through]]></ClickThrough></VideoClicks>
        </Linear></Creative></Creatives>
        """,
    )
    host.server.answer("/api/videos/video-1/pixels", vast)
    // Only the impression path differs for video-2, so its impression request can be told apart
    // from video-1's in the printed list.
    host.server.answer("/api/videos/video-2/pixels", vast.replace("/vast/impression", "/vast/autoplay-impression"))
    val playable = videoPlayable("video-1")
    val payload = mapOf<String, Any>("_live_stream_id" to "live-1")
    val product = ShoppingEvent.ProductPayload("p-1", "Shoe", "u-1", "$base/shop/u-1", 49.5, "USD", "1", emptyMap(), "store-1")

    with(host.tracker) {
        track(VisitorEvent.CtaClicked(playable, "play-1", "$base/shop", "shop_now", ""))
        track(PlaybackEvent.OnVideoStartedPlaying(playable, "play-1"))
        track(PlaybackEvent.OnPlaybackQuartile(playable, "play-1", PlayerEvent.OnProgress.OnFirstQuartile))
        // The same impression is tracked twice with the same playable and play id, so the output
        // shows what a repeat sends.
        track(VisitorEvent.OnVideoImpression(playable, "play-1"))
        track(VisitorEvent.OnVideoImpression(playable, "play-1"))
        trackAutoPlayEvent(VisitorEvent.OnVideoImpression(videoPlayable("video-2", autoplay = true), "play-2"))
        // The host's settings block the engagement pattern livestream:* but allow
        // livestream:send_chat.
        track(LivestreamTrackingEvent.SendChat.toTrackingEvent("play-1", payload, playable))
        track(InteractionTrackingEvent.SubmitPollResponse("yes", "poll-1").toTrackingEvent("play-1", payload, playable))
        track(ShoppingEvent.ClickProductCard(playable, "play-1", product, isCustomProductCard = false))
    }
    // Returns only once a 400 ms sleep sees no new request, so the events above land before the
    // commerce calls.
    host.settle()
    runBlocking {
        // Of the query keys utm_source and ref, only utm_source matches the host's patterns utm_*
        // and gclid.
        host.global<TrafficSourceRepository>().saveTrafficSources("$base/shop?utm_source=newsletter&ref=home")
        // global() looks the binding up with an empty qualifier and throws on `!!` when none is
        // loaded.
        host.global<PurchaseTracker>().trackPurchase(
            "order-1", 49.5, null, "GB", mapOf("coupon" to "WINTER"),
            listOf(ProductItem("p-1", "sku-1", 49.5, 1, "Shoe")), 4.0, 45.5, 0.0,
        )
    }
    // Looks in the scoped module first, then in GlobalDiScope.
    host.scoped.inject<EventTrackingRepository>().removeConfigModels("video-1")
    host.settle()

    // Requests print in the order the server received them.
    host.server.received.forEach { println("${it.method} ${it.path} ${it.query} ${it.body}") }
}
