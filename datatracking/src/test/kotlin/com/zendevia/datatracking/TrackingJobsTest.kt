package com.zendevia.datatracking

import com.zendevia.datatracking.example.Host
import org.json.JSONObject
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

class TrackingJobsTest {
    private val host = Host()

    @AfterTest
    fun close() = host.close()

    @Test
    fun `a CTA click reaches the pixel endpoint with root fields and event properties`() {
        host.tracker.track(VisitorEvent.CtaClicked(null, null, "https://shop.test/p/1", "shop_now", ""))

        val request = host.await { it.path == "/trk/engagement:click_cta" }.single()
        assertEquals("GET", request.method)
        assertEquals("device-1", request.query["visitor_id"])
        assertEquals("shop_now", JSONObject(request.query["event_properties"]).getString("action_type"))
    }
}
