/*
 * Builds a purchase event from the caller's arguments and fills in defaults for a missing value,
 * currency and country. It then runs the event through the root-fields enricher and the purchase
 * enricher, in that order, and sends it. The enrichers' return values are unused; only the same
 * event object reaches the sender, so sending has to come after both enrich calls.
 */
package com.zendevia.datatracking.internal.purchase

import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.tracking.ProductItem
import com.zendevia.datatracking.PurchaseTracker
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.internal.enricher.general.RootFieldsEnricher
import com.zendevia.datatracking.internal.enricher.purchase.PurchaseEventEnricher
import com.zendevia.datatracking.internal.sender.TrackingEventSender
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PurchaseTrackerImpl(
    private val eventSender: TrackingEventSender,
    private val rootFieldsEnricher: RootFieldsEnricher,
    private val purchaseEventEnricher: PurchaseEventEnricher
) : PurchaseTracker {

    override suspend fun trackPurchase(
        orderId: String,
        value: Double?,
        currencyCode: String?,
        countryCode: String?,
        additionalInfo: Map<String, String>,
        products: List<ProductItem>?,
        shippingPrice: Double?,
        subtotal: Double?,
        totalDiscounts: Double?,
    ) {
        // A null value becomes 0.0 and a null currency becomes USD. A null country falls back to
        // the default locale's country, or to fixed placeholder text when that country is empty.
        // The event is initialized with null before any enricher sees it.
        val trackingEvent = TrackingEvent.TrackPurchaseEvent(
            orderId,
            value ?: 0.0,
            currencyCode ?: CurrencyCode.USD.toString(),
            countryCode ?: Locale.getDefault().country.ifEmpty { "County not available" },
            additionalInfo,
            products,
            shippingPrice,
            subtotal,
            totalDiscounts
        ).apply { initialize(null) }
        rootFieldsEnricher.enrich(trackingEvent)
        purchaseEventEnricher.enrich(trackingEvent)
        // Only the send is moved to the IO dispatcher, and trackPurchase suspends until sendEvent
        // returns.
        withContext(Dispatchers.IO) {
            eventSender.sendEvent(trackingEvent)
        }
    }
}
