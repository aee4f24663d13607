package com.zendevia.datatracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.videoId
import com.zendevia.common.tracking.ProductItem
import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.common.addPixelRequest
import com.zendevia.datatracking.internal.request.TrackingRequest
import com.zendevia.datatracking.internal.utility.ConcurrentKeySet

/**
 * Represents a tracking event in the application.
 *
 * This sealed class is used to model different types of tracking events.
 *
 * Subclasses build their requests in initialize. Extra root and nested fields are stored apart and
 * read back as copies.
 */
@Suppress("UnnecessaryAbstractClass")
sealed class TrackingEvent {

    private val rootFieldMap = HashMap<String, Any>()
    private val nestedFieldMap = HashMap<String, Any>()

    /**
     * Returns a snapshot, so a field put after this read does not appear in the map already taken.
     */
    internal val additionalRootFields: Map<String, Any>
        get() = rootFieldMap.toMap()

    internal val additionalNestedFields: Map<String, Any>
        get() = nestedFieldMap.toMap()

    /**
     * Retrieves the set of internal requests associated with this tracking event.
     */
    internal abstract val requests: ConcurrentKeySet<TrackingRequest>

    /**
     * Sets the Key to be serialized as top level of the JSON with its value.
     * Replaces any earlier value under the same key and returns this so calls can be chained.
     *
     * @param key The key of the field.
     * @param value The value of the field.
     */
    fun putAdditionalRootField(key: String, value: Any): TrackingEvent {
        rootFieldMap[key] = value
        return this
    }

    /**
     * Sets the Key to be serialized into properties JSON object with its value.
     *
     * @param key The key of the field.
     * @param value The value of the field.
     */
    fun putAdditionalNestedField(key: String, value: Any): TrackingEvent {
        nestedFieldMap[key] = value
        return this
    }

    /**
     * Adds more custom root fields to the JSON data.
     * Be careful with this method as it overwrites the existing values.
     * Use [putAdditionalRootField] to add a single field.
     */
    fun putAdditionalRootFields(fields: Map<String, Any>): TrackingEvent {
        rootFieldMap.putAll(fields)
        return this
    }

    /**
     * Adds more custom nested fields to the JSON data.
     * Be careful with this method as it overwrites the existing values.
     * Use [putAdditionalNestedField] to add a single field.
     */
    fun putAdditionalNestedFields(fields: Map<String, Any>): TrackingEvent {
        nestedFieldMap.putAll(fields)
        return this
    }

    /**
     * Initializes the tracking event.
     *
     * This method is used to configure or set up the tracking event.
     *
     * @param vastModel An optional VastModel object that provides additional context for tracking.
     * May be null if not applicable.
     */
    open fun initialize(vastModel: VastModel?) {}

    @Suppress("SpellCheckingInspection")
    /**
     * Represents a video thumbnail creation impression event.
     *
     * This event [EVENT_NAME] is triggered to measure when video thumbnail was created and appeared on the screen.
     *
     * The initialize method sets up a pixel request for this event.
     */
    data class ThumbnailImpression(
        val feedElements: List<FeedElement>,
    ) : TrackingEvent() {

        override val requests: ConcurrentKeySet<TrackingRequest> = ConcurrentKeySet()

        override fun initialize(vastModel: VastModel?) {
            // An empty list produces no impression request at all.
            if (feedElements.isEmpty()) return
            // The builder's receiver is the BasePixelEventRequest that addPixelRequest creates.
            addPixelRequest(EVENT_NAME) {
                eventProperties[FIELD_VIDEOS] = extractVideoProperty()
            }
        }

        private fun extractVideoProperty(): List<Map<String, Any?>> {
            val list = mutableListOf<Map<String, Any?>>()
            for (item in feedElements) {
                val map = mutableMapOf<String, Any?>()
                map["_video_id"] = item.videoId
                map["variant"] = item.variant
                // The poster key is left out when posterId is null, while _video_id and variant
                // are always written, even when null.
                item.posterId?.let { map["_video_poster_id"] = it }
                list.add(map)
            }
            return list
        }

        companion object {
            private const val EVENT_NAME = "feed:create_thumbnail_impression"
            private const val FIELD_VIDEOS = "videos"
            /**
             * Must match the literal key written in extractVideoProperty.
             */
            const val FIELD_VIDEO_POSTER_ID = "_video_poster_id"
        }

    }

    @Suppress("SpellCheckingInspection")
    /**
     * Represents a feed element creation impression event.
     *
     * This event [EVENT_NAME] is triggered to measure when feed element was created and appeared on the screen.
     *
     * A single shared instance, so additional fields put on it persist across every use.
     */
    object FeedCreationImpression : TrackingEvent() {

        override val requests: ConcurrentKeySet<TrackingRequest> = ConcurrentKeySet()

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME)
        }

        private const val EVENT_NAME = "feed:create_feed_impression"
    }

    @Suppress("SpellCheckingInspection")
    /**
     * Represents an embed instance impression event.
     *
     * This event [EVENT_NAME] is triggered to measure when embed instance was created.
     *
     * The initialize method sets up a pixel request for this event.
     */
    object EmbedInstanceCreatedImpression : TrackingEvent() {

        override val requests: ConcurrentKeySet<TrackingRequest> = ConcurrentKeySet()

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME)
        }

        private const val EVENT_NAME = "feed:create_embed_instance"
    }

    /**
     * Represents an event to track a purchase.
     *
     * @property orderId The transaction ID provided by the customer.
     * @property value The total amount of the purchase.
     * @property currencyCode A three-letter code describing the currency for the transaction amount e.g. USD.
     * @property countryCode A two-letter country code describing the purchase location for the transaction amount e.g. GB.
     * @property additionalInfo Additional key-value pairs added to the user data of the purchase.
     * @property products Optional, a list of products associated with the purchase.
     * @property shippingPrice Optional, the shipping price of the purchase.
     * @property subtotal Optional, the subtotal of the purchase.
     * @property totalDiscounts Optional, the total discounts of the purchase.
     */
    @Suppress("LongParameterList")
    data class TrackPurchaseEvent(
        private val orderId: String,
        private val value: Double,
        private val currencyCode: String,
        private val countryCode: String,
        private val additionalInfo: Map<String, String>,
        private val products: List<ProductItem>?,
        private val shippingPrice: Double?,
        private val subtotal: Double?,
        private val totalDiscounts: Double?,
    ) : TrackingEvent() {
        override val requests: ConcurrentKeySet<TrackingRequest> = ConcurrentKeySet()

        override fun initialize(vastModel: VastModel?) {
            super.initialize(vastModel)

            addPixelRequest(EVENT_NAME) {
                val params = buildMap<String, Any> {
                    this[ORDER_ID] = orderId
                    this[ORDER_VALUE] = value
                    this[CURRENCY] = currencyCode
                    this[COUNTRY] = countryCode
                    // Null amounts are left out rather than written as null.
                    shippingPrice?.let { this[SHIPPING_PRICE] = it }
                    subtotal?.let { this[SUBTOTAL] = it }
                    totalDiscounts?.let { this[TOTAL_DISCOUNTS] = it }

                    products?.let {
                        this[LINE_ITEMS] = it.map { product -> product.toLineItem() }
                    }

                    // Added last, so an additionalInfo entry with a standard key such as order_id
                    // replaces the value set above.
                    putAll(additionalInfo)
                }
                eventProperties["user_data"] = params
            }
        }

        private fun ProductItem.toLineItem(): Map<String, Any?> =
            buildMap {
                // Falls back to productId when sku is null.
                val skuValue = sku ?: productId
                put(SKU, skuValue)
                put(PRICE, price)
                put(QUANTITY, quantity)

                productName?.let { put(PRODUCT_NAME, it) }
            }

        companion object {
            private const val EVENT_NAME = "user:purchase"
            private const val ORDER_ID = "order_id"
            private const val ORDER_VALUE = "order_value"
            private const val CURRENCY = "currency"
            private const val COUNTRY = "country"
            private const val LINE_ITEMS = "line_items"
            private const val SKU = "sku"
            private const val PRICE = "price"
            private const val QUANTITY = "quantity"
            private const val SHIPPING_PRICE = "shipping_price"
            private const val SUBTOTAL = "subtotal"
            private const val TOTAL_DISCOUNTS = "total_discounts"
            private const val PRODUCT_NAME = "product_name"
        }
    }

}
