package com.zendevia.datatracking

import com.zendevia.common.tracking.ProductItem

/**
 * This interface defines a contract for tracking purchases in the application.
 */
interface PurchaseTracker {
    /**
     * Tracks a purchase event.
     *
     * This method is used to record details of a purchase transaction.
     *
     * @param orderId The unique identifier of the purchase. This is typically used to track
     * individual transactions.
     * @param value The monetary value of the purchase.
     * @param currencyCode The three-letter currency code (ISO 4217) representing the currency
     * of the purchase value, such as "USD" for US Dollars or "GBP" for British Pounds.
     * @param countryCode The two-letter country code (ISO 3166-1 alpha-2) representing the
     * country of the purchase, such as "US" for the United States or "GB" for the United Kingdom.
     * @param additionalInfo Additional key-value pairs added to the user data of the purchase.
     * @param products Optional, a list of products associated with the purchase.
     * @param shippingPrice Optional, the shipping price of the purchase.
     * @param subtotal Optional, the subtotal of the purchase.
     * @param totalDiscounts Optional, the total discounts of the purchase.
     *
     * Only orderId and additionalInfo are required; the other details may be null when unknown.
     */
    @Suppress("LongParameterList")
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
