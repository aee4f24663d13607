package com.zendevia.datatracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.videoId
import com.zendevia.common.tracking.ProductItem
import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.common.addPixelRequest
import com.zendevia.datatracking.internal.request.FeedRequest
import com.zendevia.datatracking.internal.request.Request
import com.zendevia.datatracking.internal.utility.RequestSet

/**
 * Subclasses build their requests in initialize. Extra root and nested fields are stored apart and
 * read back as copies.
 */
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

    internal abstract val requests: Set<Request>

    /**
     * Replaces any earlier value under the same key and returns this so calls can be chained.
     */
    fun putAdditionalRootField(key: String, value: Any): TrackingEvent {
        rootFieldMap[key] = value
        return this
    }

    fun putAdditionalNestedField(key: String, value: Any): TrackingEvent {
        nestedFieldMap[key] = value
        return this
    }

    fun putAdditionalRootFields(fields: Map<String, Any>): TrackingEvent {
        rootFieldMap.putAll(fields)
        return this
    }

    fun putAdditionalNestedFields(fields: Map<String, Any>): TrackingEvent {
        nestedFieldMap.putAll(fields)
        return this
    }

    open fun initialize(vastModel: VastModel?) {}

    data class ThumbnailImpression(
        val feedElements: List<FeedElement>,
    ) : TrackingEvent() {

        override val requests: RequestSet = RequestSet()

        override fun initialize(vastModel: VastModel?) {
            // An empty list produces no impression request at all.
            if (feedElements.isEmpty()) return
            // The builder's receiver is cast to FeedRequest, so any other request type makes this
            // cast throw.
            addPixelRequest(EVENT_NAME) {
                (this as FeedRequest).fields[FIELD_VIDEOS] = extractVideoProperty()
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

    /**
     * A single shared instance, so additional fields put on it persist across every use.
     */
    object FeedCreationImpression : TrackingEvent() {

        override val requests: RequestSet = RequestSet()

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME)
        }

        private const val EVENT_NAME = "feed:create_feed_impression"
    }

    object EmbedInstanceCreatedImpression : TrackingEvent() {

        override val requests: RequestSet = RequestSet()

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME)
        }

        private const val EVENT_NAME = "feed:create_embed_instance"
    }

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
        override val requests: RequestSet = RequestSet()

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
                (this as FeedRequest).fields["user_data"] = params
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
