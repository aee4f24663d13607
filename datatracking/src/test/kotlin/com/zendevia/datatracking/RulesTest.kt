package com.zendevia.datatracking

import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Video
import com.zendevia.datatracking.example.Host
import com.zendevia.datatracking.example.vastXml
import com.zendevia.datatracking.example.videoPlayable
import com.zendevia.datatracking.internal.config.remote.ExternalEventConfig
import com.zendevia.datatracking.internal.config.remote.Failed
import com.zendevia.datatracking.internal.config.remote.InternalEventConfig
import com.zendevia.datatracking.internal.config.remote.RemoteConfigFetcher
import com.zendevia.player.common.PlayTriggerType
import com.zendevia.player.common.Playable
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress
import com.zendevia.server.StandInServer
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.tracking.filter.TrackingFilter
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class RulesTest {
    private var host = Host()
    private val playable = videoPlayable()

    @AfterTest
    fun close() = host.close()

    /**
     * Closes the current host before building the replacement, so a test that swaps hosts still
     * leaves exactly one open for the AfterTest close.
     */
    private fun useHost(replacement: () -> Host) {
        host.close()
        host = replacement()
    }

    /**
     * Waits for the single request on path and parses its event_properties query value as JSON.
     */
    private fun properties(path: String) = JSONObject(host.await { it.path == path }.single().query["event_properties"])

    @Test
    fun `the config fetcher fails without a request on an empty URL or an invalid token, and on an HTTP error`() = runBlocking {
        // A server closed right away gives a URL that cannot answer.
        val closed = StandInServer().apply { close() }
        // An empty URL fails, and so does a fetch to the closed server.
        assertIs<Failed>(host.global<RemoteConfigFetcher>().fetchConfigFile(ExternalEventConfig("")))
        assertIs<Failed>(host.global<RemoteConfigFetcher>().fetchConfigFile(ExternalEventConfig("${closed.url}/tag")))

        // With an empty token both fetches fail, and the final check shows that no request reached
        // the server.
        useHost { Host(token = "") }
        val fetcher = host.global<RemoteConfigFetcher>()
        assertIs<Failed>(fetcher.fetchConfigFile(ExternalEventConfig("${host.server.url}/tag")))
        assertIs<Failed>(fetcher.fetchVideoPixels(InternalEventConfig("video-1", emptyMap())))
        assertEquals(emptyList(), host.server.received)
    }

    @Test
    fun `the ad tag is loaded only for an ad-badged video, and its ads come back when the pixels fail`() = runBlocking {
        val repository = host.scoped.inject<EventTrackingRepository>()
        host.server.answer("/tag", vastXml("<Impression>${host.server.url}/vast/tag-impression</Impression>"))
        val tagged = videoPlayable("video-2", vastTag = "${host.server.url}/tag")
        val unbadged = Playable("video-3", Video("video-3", "variant-1", vastTag = "${host.server.url}/tag"), PlayTriggerType.CLICK_PLAY, "variant-1", 1, false)

        val model = repository.getConfigModels(tagged, "play-2", VisitorEvent.OnVideoImpression(tagged))
        repository.getConfigModels(unbadged, "play-3", VisitorEvent.OnVideoImpression(unbadged))

        // The tag's Impression URL comes back in the tagged model, and only one request reaches
        // the tag even though both playables name it.
        assertEquals(listOf("${host.server.url}/vast/tag-impression"), model?.impressionUrls)
        assertEquals(1, host.server.received.count { it.path == "/tag" })
        // The unbadged playable fetches its pixels rather than the tag.
        assertEquals(1, host.server.received.count { it.path == "/api/videos/video-3/pixels" })
    }

    @Test
    fun `each playback quartile passes once per playable, events off the list always pass`() {
        host.server.answer(
            "/api/videos/video-1/pixels",
            vastXml("""<Tracking event="firstQuartile">${host.server.url}/vast/q1</Tracking><Tracking event="midpoint">${host.server.url}/vast/q2</Tracking>"""),
        )
        // The first quartile is tracked twice; the repeat must not call q1 a second time.
        listOf(OnProgress.OnFirstQuartile, OnProgress.OnSecondQuartile, OnProgress.OnFirstQuartile).forEach {
            host.tracker.track(PlaybackEvent.OnPlaybackQuartile(playable, "play-1", it))
            host.settle()
        }
        // Pause is off the once-per-playable list, so both of its requests arrive.
        repeat(2) { host.tracker.track(VastEvent.Pause(playable, "play-1")) }
        host.await(2) { it.path == "/vid/vid:pause" }
        host.settle()

        assertEquals(1, host.server.received.count { it.path == "/vast/q1" })
        assertEquals(1, host.server.received.count { it.path == "/vast/q2" })
        assertEquals(2, host.server.received.count { it.path == "/vid/vid:pause" })
    }

    @Test
    fun `the sender skips empty requests, sends the rest past a dropped one and never asks the filter about functional ones`() {
        val asked = CopyOnWriteArrayList<String>()
        // The filter records each name and returns true only on its first call. It therefore drops
        // the first request it is asked about and lets later ones through.
        useHost { Host(trackingFilter = TrackingFilter { asked.add(it) && asked.size == 1 }) }
        host.server.answer(
            "/api/videos/video-1/pixels",
            vastXml("""<Tracking event="start">${host.server.url}/vast/start-1</Tracking><Tracking event="start">${host.server.url}/vast/start-2</Tracking>"""),
        )

        // A livestream progress event with an empty pixel URL should produce no request.
        host.tracker.track(LivestreamEvent.LivestreamProgress(pixelUrl = "", playId = null))
        host.tracker.track(PlaybackEvent.OnVideoStartedPlaying(playable, "play-1"))
        host.await { it.path == "/api/videos/video-1/views" }
        host.settle()

        // Only the two start pixels were offered to the filter; the empty livestream request and
        // the views call never were.
        assertEquals(listOf("start", "start"), asked)
        // One of the two start URLs was dropped, so exactly one is called.
        assertEquals(1, host.server.received.count { it.path.startsWith("/vast/start-") })
    }

    @Test
    fun `the enrichers let event root fields win and tell grid from player`() {
        // The event's own session_id root field is set before tracking and must survive
        // enrichment.
        host.tracker.track(VisitorEvent.CtaVisited(null, null).putAdditionalRootField("session_id", "session-9"))
        host.tracker.track(PlaybackEvent.OnVideoStartedPlaying(playable, "play-1"))
        host.tracker.track(PlaybackEvent.OnVideoStartedPlaying(videoPlayable("video-2", autoplay = true), "play-2"))

        assertEquals("session-9", host.await { it.path == "/trk/engagement:create_cta_impression" }.single().query["session_id"])
        // A click-play video is labelled embed_player, while the autoplay video-2 is labelled
        // embed_grid.
        assertEquals("embed_player", JSONObject(host.await { it.path == "/api/videos/video-1/views" }.single().body).getString("app_context_type"))
        assertEquals("embed_grid", JSONObject(host.await { it.path == "/api/videos/video-2/views" }.single().body).getString("app_context_type"))
    }

    @Test
    fun `root fields carry the session current at each event`() {
        // The session is read at each event, so changing current between two events changes
        // session_id.
        val sessions = object : SessionManager() {
            @Volatile
            var current = "session-1"

            override fun getSession() = current
        }
        useHost { Host(sessionManager = sessions) }

        host.tracker.track(VisitorEvent.CtaVisited(null, null))
        assertEquals("session-1", host.await { it.path == "/trk/engagement:create_cta_impression" }.single().query["session_id"])
        sessions.current = "session-2"
        host.tracker.track(VisitorEvent.ShareButtonClicked(playable))

        assertEquals("session-2", host.await { it.path == "/trk/engagement:click_share_video" }.single().query["session_id"])
    }

    @Test
    fun `a play trigger the event holds as no string leaves the playable's one in the pixels fetch`() {
        // play_trigger is set to an enum value rather than a string, so the fetch keeps the
        // playable's clickplay trigger.
        host.tracker.track(VisitorEvent.OnVideoImpression(playable, "play-1").putAdditionalNestedField("play_trigger", PlayTriggerType.AUTOPLAY))

        assertEquals("clickplay", host.await { it.path == "/api/videos/video-1/pixels" }.single().query["play_trigger"])
    }

    @Test
    fun `the playable's channel is used only when the feed has none`() {
        // A Discovery feed has no channel id, so the playable's channel-9 is reported.
        useHost { Host(feedResource = FeedResource.Discovery) }

        host.tracker.track(VisitorEvent.ShareButtonClicked(playable))

        assertEquals("channel-9", properties("/trk/engagement:click_share_video").getString("_channel_id"))
    }

    @Test
    fun `playback progress sends only the VAST progress URLs at its exact offset`() {
        host.server.answer(
            "/api/videos/video-1/pixels",
            vastXml("""<Tracking event="progress" offset="00:00:05">${host.server.url}/vast/p5</Tracking><Tracking event="progress" offset="00:01:05">${host.server.url}/vast/p65</Tracking>"""),
        )

        // 65_400 ms is 65.4 seconds, which matches the 00:01:05 offset; the 00:00:05 URL must not
        // be called.
        host.tracker.track(PlaybackEvent.OnPlaybackProgress(playable, "play-1", 65_400))
        host.await { it.path == "/vast/p65" }
        host.settle()

        assertTrue(host.server.received.none { it.path == "/vast/p5" })
    }

    @Test
    fun `each feed type has its label, channel, playlist and hashtag`() {
        // Each resource maps to its expected feedType, channelId, playlistId and hashtag, in that
        // order.
        val expected = mapOf(
            FeedResource.Discovery to listOf("discover", null, null, null),
            FeedResource.Channel("c") to listOf("channel", "c", null, null),
            FeedResource.ChannelHashtag("c", "#h") to listOf("hashtag", "c", null, "#h"),
            FeedResource.DynamicContent("c") to listOf("dynamic_content", "c", null, null),
            FeedResource.Playlist("c", "p") to listOf("playlist", "c", "p", null),
            FeedResource.PlaylistGroup() to listOf("playlist_group", null, null, null),
            FeedResource.Sku("c") to listOf("sku", "c", null, null),
            FeedResource.ChannelVideo("c") to listOf("channel_video", "c", null, null),
            FeedResource.ShareUrl() to listOf("share", null, null, null),
            FeedResource.SingleContent() to listOf("video_detail", null, null, null),
            FeedResource.VideoADs("c") to listOf("video_ads", "c", null, null),
        )
        expected.forEach { (resource, labels) ->
            val info = FeedResourceInfoProvider(resource)
            // The resource's string form is the failure message, which names the case that did not
            // match.
            assertEquals(labels, listOf(info.feedType, info.channelId, info.playlistId, info.hashtag), resource.toString())
        }
    }
}
