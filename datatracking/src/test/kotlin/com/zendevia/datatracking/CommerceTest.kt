/*
 * Checks the traffic source repository and purchase tracking against a test Host whose settings
 * repository counts its fetches. The traffic source tests save a landing URL and read it back. The
 * purchase test first records an engagement and the traffic sources, then tracks a purchase and
 * inspects the user:purchase request that the server receives.
 */
package com.zendevia.datatracking

import com.zendevia.common.tracking.ProductItem
import com.zendevia.datatracking.commerce.trafficsource.TrafficSourceRepository
import com.zendevia.datatracking.example.Host
import com.zendevia.datatracking.example.hostSettings
import com.zendevia.datatracking.example.videoPlayable
import com.zendevia.environmentsettings.EnvironmentSettingsRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class CommerceTest {
    /**
     * Incremented by the overridden fetch on each settings fetch; the purchase test expects
     * exactly one.
     */
    private var fetches = 0
    private val host = Host(
        settings = object : EnvironmentSettingsRepository(hostSettings) {
            override fun fetch() = super.fetch().also { fetches++ }
        },
    )
    private val sources = host.global<TrafficSourceRepository>()
    private val url = "https://shop.test/p/1?utm_source=news&ref=home&gclid=abc"

    @AfterTest
    fun close() = host.close()

    @Test
    fun `traffic sources are kept by the configured keys until they expire`() = runBlocking {
        sources.saveTrafficSources(url)
        // Of the three query keys in url, only utm_source and gclid are kept, so ref is not among
        // the configured keys.
        assertEquals(mapOf("utm_source" to "news", "gclid" to "abc"), sources.getTrafficSources().associate { it.key to it.value })

        // Moving the host clock 25 hours ahead makes the saved sources expire, so the read returns
        // none.
        host.clock.offsetMillis = TimeUnit.HOURS.toMillis(25)
        assertEquals(emptyList(), sources.getTrafficSources())
    }

    @Test
    fun `stored traffic sources that are not JSON are cleared and read as none`() = runBlocking {
        host.storage.setValue("traffic_sources", "not json")

        assertEquals(emptyList(), sources.getTrafficSources())
        // Reading the bad value also resets the stored entry to an empty string.
        assertEquals("", host.storage.getString("traffic_sources"))
    }

    @Test
    fun `a purchase carries its user data, the last engagement and the traffic sources`() = runBlocking {
        host.tracker.track(VisitorEvent.ShareButtonClicked(videoPlayable()))
        // Waits until the share click has stored the last channel, so the purchase can report the
        // last engagement.
        host.waitFor { host.storage.getString("last_channel_id_millis").isNotEmpty() }
        sources.saveTrafficSources(url)

        // currencyCode is null and the second product has no sku, so this call exercises the USD
        // fallback and the productId fallback checked below.
        host.global<PurchaseTracker>().trackPurchase(
            orderId = "order-1",
            value = 115.0,
            currencyCode = null,
            countryCode = "GB",
            additionalInfo = mapOf("coupon" to "WINTER"),
            products = listOf(ProductItem("p-1", "sku-1", 50.0, 2, "Shoe"), ProductItem("p-2", null, 10.0, 1)),
            shippingPrice = 5.0,
            subtotal = 110.0,
            totalDiscounts = 10.0,
        )

        val request = host.await { it.path == "/trk/user:purchase" }.single()
        assertEquals("device-1", request.query["visitor_id"])
        val properties = JSONObject(request.query["event_properties"])
        val userData = properties.getJSONObject("user_data")
        assertEquals("order-1", userData.getString("order_id"))
        assertEquals(115.0, userData.getDouble("order_value"))
        // Filled in from CurrencyCode.USD because currencyCode was passed as null.
        assertEquals("USD", userData.getString("currency"))
        assertEquals("GB", userData.getString("country"))
        assertEquals(5.0, userData.getDouble("shipping_price"))
        assertEquals(110.0, userData.getDouble("subtotal"))
        assertEquals(10.0, userData.getDouble("total_discounts"))
        // Entries from additionalInfo are merged into user_data next to the standard keys.
        assertEquals("WINTER", userData.getString("coupon"))
        val lineItems = userData.getJSONArray("line_items")
        assertEquals("sku-1", lineItems.getJSONObject(0).getString("sku"))
        // The second product's sku is null, so its line item uses productId p-2.
        assertEquals("p-2", lineItems.getJSONObject(1).getString("sku"))
        assertTrue(properties.getString("last_engaged_timestamp").isNotEmpty())
        assertEquals("video-1", properties.getString("_last_video_id"))
        assertEquals("channel-1", properties.getString("_last_channel_id"))
        assertEquals("news", properties.getString("utm_source"))
        assertEquals(1, fetches)
    }
}
