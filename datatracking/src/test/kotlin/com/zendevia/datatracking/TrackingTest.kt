package com.zendevia.datatracking

import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamEventsMapper.toTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.datatracking.analytics.toTrackingEvent
import com.zendevia.datatracking.example.Host
import com.zendevia.datatracking.example.vastXml
import com.zendevia.datatracking.example.videoPlayable
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.tracking.filter.TrackingFilter
import org.json.JSONObject
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class TrackingTest {
    private var host = Host()
    private val playable = videoPlayable()
    /**
     * Path of the VAST config fetch for video-1, answered in each test with the tracking URLs it
     * needs.
     */
    private val pixels = "/api/videos/video-1/pixels"

    @AfterTest
    fun close() = host.close()

    /**
     * Reads the stored last engagement time, or 0 when none was saved.
     */
    private fun lastEngagementMillis() = host.storage.getLong("last_engagement_event_millis", 0L)

    @Test
    fun `a CTA click reaches the pixel endpoint with root fields and event properties`() {
        host.tracker.track(VisitorEvent.CtaClicked(null, null, "https://shop.test/p/1", "shop_now", ""))

        val request = host.await { it.path == "/trk/engagement:click_cta" }.single()
        // Pixel events are sent as GET requests with the root fields and event_properties in the
        // query.
        assertEquals("GET", request.method)
        assertEquals("device-1", request.query["visitor_id"])
        assertEquals("shop_now", JSONObject(request.query["event_properties"]).getString("action_type"))
    }

    @Test
    fun `a shopping event carries the common root fields and its product in event properties`() {
        val product = ShoppingEvent.ProductPayload("p-1", "Shoe", "u-1", "https://shop.test/u-1", 9.5, "EUR", "1", mapOf("size" to "42"), "store-1")
        host.tracker.track(ShoppingEvent.ClickProductCard(playable, null, product, isCustomProductCard = true))

        val request = host.await { it.path == "/trk/commerce:click_product_card" }.single()
        // Common root fields such as oauth_app_uid and product are sent along with the shopping
        // event.
        assertEquals("client-1", request.query["oauth_app_uid"])
        assertEquals("video-sdk", request.query["product"])
        val properties = JSONObject(request.query["event_properties"])
        assertEquals("p-1", properties.getString("_product_id"))
        // The isCustomProductCard flag lands in the event properties as is_custom_product_card.
        assertEquals(true, properties.getBoolean("is_custom_product_card"))
        assertEquals("channel-1", properties.getString("_channel_id"))
        assertEquals("video-1", properties.getString("_video_id"))

        val drawer = ShoppingEvent.EventTrackingDrawerState.FULL
        host.tracker.track(ShoppingEvent.ClickPdpLink(playable, null, product, drawer, "https://shop.test/pdp"))
        host.tracker.track(ShoppingEvent.AddToCart(playable, null, product, drawer, "https://shop.test/cart", ShoppingEvent.AddToCart.CtaLabel.ADD_TO_CART))
        host.tracker.track(ShoppingEvent.ClickCustomCTAButton(playable, null, product, drawer, "https://shop.test/cta", "Buy", true))
        mapOf("click_pdp_link" to "pdp", "click_add_to_cart" to "cart", "custom_cta_click" to "cta").forEach { (name, page) ->
            val clicked = JSONObject(host.await { it.path == "/trk/commerce:$name" }.single().query["event_properties"])
            assertEquals("https://shop.test/$page", clicked.getString("unit_url"))
        }
    }

    @Test
    fun `a video start fetches the VAST config, posts the view and calls each start URL`() {
        host.server.answer(pixels, vastXml("""<Tracking event="start">${host.server.url}/vast/start-1</Tracking><Tracking event="start">${host.server.url}/vast/start-2</Tracking>"""))

        host.tracker.track(PlaybackEvent.OnVideoStartedPlaying(playable, "play-1"))

        // The config fetch carries the play id as video_play_id and the playable's trigger as
        // clickplay.
        val fetch = host.await { it.path == pixels }.single()
        assertEquals("play-1", fetch.query["video_play_id"])
        assertEquals("clickplay", fetch.query["play_trigger"])
        val view = host.await { it.path == "/api/videos/video-1/views" }.single()
        // The view is sent by POST with a JSON body whose context is channel.
        assertEquals("POST", view.method)
        assertEquals("channel", JSONObject(view.body).getString("context"))
        // Both start URLs in the VAST answer are called.
        assertEquals(2, host.await(2) { it.path.startsWith("/vast/start-") }.size)
    }

    @Test
    fun `entering full screen calls the VAST fullscreen URLs, leaving it the exitFullscreen ones`() {
        host.server.answer(pixels, vastXml("""<Tracking event="fullscreen">${host.server.url}/vast/fullscreen</Tracking><Tracking event="exitFullscreen">${host.server.url}/vast/exit</Tracking>"""))

        host.tracker.track(VisitorEvent.OnVideoEnterFullScreen(playable, "play-1"))
        // Waiting for the first VAST call before leaving full screen fixes the order asserted
        // below.
        host.await { it.path.startsWith("/vast/") }
        host.tracker.track(VisitorEvent.OnVideoGoneFullScreen(playable, "play-1"))
        host.await(2) { it.path.startsWith("/vast/") }

        assertEquals(listOf("/vast/fullscreen", "/vast/exit"), host.server.received.map { it.path }.filter { it.startsWith("/vast/") })
    }

    @Test
    fun `a VAST player event goes to the vid path`() {
        host.tracker.track(VastEvent.Comp25p(playable, "play-1"))

        // VAST player events use the /vid path rather than /trk.
        val request = host.await { it.path == "/vid/vid:comp25p" }.single()
        assertEquals("play-1", JSONObject(request.query["event_properties"]).getString("video_play_id"))
    }

    @Test
    fun `an impression repeated for one playable is sent once`() {
        host.server.answer(pixels, vastXml("<Impression>${host.server.url}/vast/impression</Impression>"))

        host.tracker.track(VisitorEvent.OnVideoImpression(playable, "play-1"))
        // The second impression for the same playable is tracked after the first one's call and
        // must not add another.
        host.await { it.path == "/vast/impression" }
        host.tracker.track(VisitorEvent.OnVideoImpression(playable, "play-1"))
        host.settle()

        assertEquals(1, host.server.received.count { it.path == "/vast/impression" })
    }

    @Test
    fun `an event the host's filter drops sends nothing`() {
        host.close()
        // The filter returns true for engagement:click_cta, which drops that event.
        host = Host(trackingFilter = TrackingFilter { it == "engagement:click_cta" })

        host.tracker.track(VisitorEvent.CtaClicked(null, null, "https://shop.test/p/1", "shop_now", ""))
        host.tracker.track(VisitorEvent.CtaVisited(null, null))
        // The CTA impression tracked after the click is awaited, so the click has had its chance
        // to be sent before the check that it was not.
        host.await { it.path == "/trk/engagement:create_cta_impression" }
        host.settle()

        assertTrue(host.server.received.none { it.path == "/trk/engagement:click_cta" })
    }

    @Test
    fun `auto-play tracking sends without touching the last engagement`() {
        // Auto-play tracking sends the share event but leaves the last engagement time and the
        // video id unset.
        host.tracker.trackAutoPlayEvent(VisitorEvent.ShareButtonClicked(playable))

        host.await { it.path == "/trk/engagement:click_share_video" }
        host.settle()

        assertEquals(0L, lastEngagementMillis())
        assertEquals("", host.storage.getString("last_video_id_millis"))
    }

    @Test
    fun `a tracked event saves the last engagement unless its name is blocked`() {
        host.tracker.track(LivestreamEvent.SendHeart(playable, null, mapOf("k" to "v")))
        host.await { it.path == "/trk/livestream:click_heart" }
        host.settle()
        // A heart is sent but does not save the last engagement, so its name is blocked.
        assertEquals(0L, lastEngagementMillis())

        // Taken before the chat, so the saved time can be checked not to come before it.
        val before = host.clock.nowTimeMillis
        host.tracker.track(LivestreamEvent.SendChat(playable, null, mapOf("k" to "v")))
        host.waitFor { lastEngagementMillis() != 0L }

        assertTrue(lastEngagementMillis() >= before)
        // The saved video and channel ids come from the playable.
        assertEquals("video-1", host.storage.getString("last_video_id_millis"))
        assertEquals("channel-1", host.storage.getString("last_channel_id_millis"))
    }

    @Test
    fun `a forgotten VAST config is fetched again, a kept one is not`() {
        host.server.answer(pixels, vastXml("""<Tracking event="pause">${host.server.url}/vast/pause</Tracking>"""))
        host.tracker.track(PlaybackEvent.OnVideoStartedPlaying(playable, "play-1"))
        host.await { it.path == pixels }
        host.tracker.track(PlaybackEvent.OnVideoPaused(playable, "play-1"))
        host.await { it.path == "/vast/pause" }
        host.settle()
        // The pause reuses the config fetched at the start, so only one fetch has happened.
        assertEquals(1, host.server.received.count { it.path == pixels })

        // Removing the config for video-1 makes the next event fetch it again.
        host.scoped.inject<EventTrackingRepository>().removeConfigModels("video-1")
        host.tracker.track(PlaybackEvent.OnPlaybackQuartile(playable, "play-1", PlayerEvent.OnProgress.OnFirstQuartile))

        assertEquals(2, host.await(2) { it.path == pixels }.size)
    }

    @Test
    fun `UI interaction and livestream events are mapped to tracked events`() {
        // The payload's _live_stream_id is expected back in the properties of the mapped watch
        // event.
        val payload = mapOf<String, Any>("_live_stream_id" to "live-1")
        host.tracker.track(LivestreamTrackingEvent.StartActiveWatch.toTrackingEvent("play-1", payload, playable))
        host.tracker.track(InteractionTrackingEvent.SubmitPollResponse("yes", "poll-1").toTrackingEvent("play-1", payload, playable))

        val watch = host.await { it.path == "/trk/livestream:start_active_watch" }.single()
        assertEquals("live-1", JSONObject(watch.query["event_properties"]).getString("_live_stream_id"))
        val poll = JSONObject(host.await { it.path == "/trk/engagement:submit_poll_response" }.single().query["event_properties"])
        // The poll answer and the poll id become the interactive interaction response and id.
        assertEquals("yes", poll.getString("interactive_interaction_response"))
        assertEquals("poll-1", poll.getString("_interactive_interaction_id"))
    }
}
