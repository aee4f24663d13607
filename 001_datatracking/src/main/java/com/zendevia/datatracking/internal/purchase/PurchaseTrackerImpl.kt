package com.zendevia.datatracking.internal.purchase

import com.zendevia.common.product.CurrencyCode
import com.zendevia.datatracking.PurchaseTracker
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.internal.enricher.general.CoreRootFieldsEnricher
import com.zendevia.datatracking.internal.enricher.purchase.PurchaseTrackingEventEnricher
import com.zendevia.datatracking.internal.sender.EventSender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

internal class PurchaseTrackerImpl(
    private val eventSender: EventSender,
    private val coreRootFieldsEnricher: CoreRootFieldsEnricher,
    private val purchaseTrackingEventEnricher: PurchaseTrackingEventEnricher
) : PurchaseTracker {
    override suspend fun trackPurchase(
        orderId: String?,
        totalPrice: Double?,
        currency: String?,
        countryCode: String?,
        additionalFields: Map<String, Any>?,
        products: List<String>?,
        tax: Double?,
        shipping: Double?,
        discount: Double?
    ) {
        // Missing price and shipping become 0.0 and currency becomes USD; tax and discount stay
        // null.
        val trackPurchase = TrackingEvent.TrackPurchaseEvent(
            orderId = orderId,
            totalPrice = totalPrice ?: 0.0,
            currency = currency ?: CurrencyCode.USD.toString(),
            countryCode = countryCode ?: Locale.getDefault().country.let { country ->
                if (country.isEmpty()) {
                    "County not available"
                } else {
                    country
                }
            },
            additionalFields = additionalFields,
            products = products,
            tax = tax,
            shipping = shipping ?: 0.0,
            discount = discount
        )

        // Runs before the enrichers, which write into event.requests.
        trackPurchase.initialize(null)
        coreRootFieldsEnricher.enrich(trackPurchase)
        purchaseTrackingEventEnricher.enrich(trackPurchase)

        // Only the send runs on the IO dispatcher; enrichment stays on the caller's context.
        withContext(Dispatchers.IO) {
            eventSender.sendPurchase(trackPurchase)
        }
    }
}
