package com.zendevia.datatracking

import com.zendevia.common.tracking.ProductItem

interface PurchaseTracker {
    /**
     * Only orderId and additionalInfo are required; the other details may be null when unknown.
     */
    suspend fun trackPurchase(
        orderId: String,
        value: Double?,
        currencyCode: String?,
        countryCode: String?,
        additionalInfo: Map<String, String>,
        products: List<ProductItem>?,
        shippingPrice: Double?,
        subtotal: Double?,
        totalDiscounts: Double?
    )
}
