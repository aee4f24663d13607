package com.zendevia.datatracking

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.videoId
import com.zendevia.common.tracking.ProductItem
import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.common.TrackingEventRequests
import com.zendevia.datatracking.internal.request.BasePixelEventRequest
import com.zendevia.datatracking.internal.request.TrackingRequest
import com.zendevia.datatracking.internal.utility.ConcurrentKeySet

/**
 * Represents a tracking event in the application.
 *
 * This sealed class is used to model different types of tracking events.
 *
 */
@Suppress("UnnecessaryAbstractClass")
sealed class TrackingEvent {

    /**
     * Both maps start empty on every instance. A later put with the same key replaces the earlier
     * value.
     */
    private val additionalRootFields: MutableMap<String, Any> = hashMapOf()
    private val additionalNestedFields: MutableMap<String, Any> = hashMapOf()

    /**
     * Retrieves the set of internal requests associated with this tracking event.
     */
    internal abstract val requests: Set<TrackingRequest>

    /**
     * Sets the Key to be serialized as top level of the JSON with its value.
     *
     * @param key The key of the field.
     * @param value The value of the field.
     */
    fun putAdditionalRootField(key: String, value: Any): TrackingEvent {
        // Returns this event so several puts can be chained on one instance.
        additionalRootFields[key] = value

        return this
    }

    /**
     * Sets the Key to be serialized into properties JSON object with its value.
     *
     * @param key The key of the field.
     * @param value The value of the field.
     */
    fun putAdditionalNestedField(key: String, value: Any): TrackingEvent {
        additionalNestedFields[key] = value

        return this
    }

    /**
     * Adds more custom root fields to the JSON data.
     * Be careful with this method as it overwrites the existing values.
     * Use [putAdditionalRootField] to add a single field.
     */
    fun putAdditionalRootFields(fields: Map<String, Any>): TrackingEvent {
        additionalRootFields.putAll(fields)

        return this
    }

    /**
     * Adds more custom nested fields to the JSON data.
     * Be careful with this method as it overwrites the existing values.
     * Use [putAdditionalNestedField] to add a single field.
     */
    fun putAdditionalNestedFields(fields: Map<String, Any>): TrackingEvent {
        additionalNestedFields.putAll(fields)

        return this
    }

    /**
     * toMap returns a copy, so puts made after this call do not change the returned map.
     */
    internal fun getAdditionalRootFields(): Map<String, Any> = additionalRootFields.toMap()

    internal fun getAdditionalNestedFields(): Map<String, Any> = additionalNestedFields.toMap()

    /**
     * Initializes the tracking event.
     *
     * This method is used to configure or set up the tracking event.
     *
     * @param vastModel An optional VastModel object that provides additional context for tracking.
     * May be null if not applicable.
     */
    open fun initialize(vastModel: VastModel?) {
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
        private const val EVENT_NAME = "feed:create_embed_instance"

        /**
         * This is an object, so this set and the additional field maps are shared by every use of
         * this event for the life of the process.
         */
        override val requests: Set<TrackingRequest> = ConcurrentKeySet()

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addRequest(this, EVENT_NAME)
        }
    }

    @Suppress("SpellCheckingInspection")
    /**
     * Represents a feed element creation impression event.
     *
     * This event [EVENT_NAME] is triggered to measure when feed element was created and appeared on the screen.
     *
     * The initialize method sets up a pixel request for this event.
     */
    object FeedCreationImpression : TrackingEvent() {
        private const val EVENT_NAME = "feed:create_feed_impression"

        /**
         * This is a singleton, like EmbedInstanceCreatedImpression, so requests and extra fields
         * persist across uses.
         */
        override val requests: Set<TrackingRequest> = ConcurrentKeySet()

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addRequest(this, EVENT_NAME)
        }
    }

    @Suppress("SpellCheckingInspection")
    /**
     * Represents a video thumbnail creation impression event.
     *
     * This event [EVENT_NAME] is triggered to measure when video thumbnail was created and appeared on the screen.
     *
     * The initialize method sets up a pixel request for this event.
     */
    data class ThumbnailImpression(val feedElements: List<FeedElement>) : TrackingEvent() {
        companion object {
            private const val EVENT_NAME = "feed:create_thumbnail_impression"
            private const val FIELD_VIDEOS = "videos"
            internal const val FIELD_VIDEO_POSTER_ID = "_video_poster_id"
        }

        /**
         * This is a data class, so equality and hashCode use only feedElements. Two events with
         * the same list are equal even if their requests or extra fields differ.
         */
        override val requests: Set<TrackingRequest> = ConcurrentKeySet()

        private fun extractVideoProperty(): List<Map<String, Any>> {
            return mutableListOf<Map<String, Any>>().apply {
                feedElements.forEach { feedElement ->
                    add(
                        mutableMapOf<String, Any>().apply {
                            put("_video_id", feedElement.videoId)
                            put("variant", feedElement.variant)
                            // The poster id key is left out when posterId is null, because the map
                            // holds non-null values only.
                            feedElement.posterId?.let { put(FIELD_VIDEO_POSTER_ID, it) }
                        }
                    )
                }
            }
        }

        override fun initialize(vastModel: VastModel?) {
            // An empty list adds no request, so this event produces nothing to send.
            if (feedElements.isEmpty()) {
                return
            }

            // This assumes the request created here is a BasePixelEventRequest. Any other type
            // throws ClassCastException.
            TrackingEventRequests.addRequest(this, EVENT_NAME) {
                (this as BasePixelEventRequest).eventProperties[FIELD_VIDEOS] = extractVideoProperty()
            }
        }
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
        private val subtotal: Double?
    ) : TrackingEvent() {

        companion object {
            private const val EVENT_NAME = "user:purchase"

            // The following keys can be inserted the TrackPurchaseEvent#additionalInfo map param
            private const val ORDER_ID = "order_id"
            private const val VALUE = "value"
            private const val CURRENCY = "currency"
            private const val COUNTRY = "country"
            private const val PRODUCT = "product"
            private const val SHIPPING_PRICE = "shipping_price"
            private const val SUBTOTAL = "subtotal"
        }

        override val requests: Set<TrackingRequest> = ConcurrentKeySet()

        override fun initialize(vastModel: VastModel?) {
            super.initialize(vastModel)

            TrackingEventRequests.addRequest(this, EVENT_NAME) {
                // Insertion order matters. additionalInfo is applied last and overrides the fixed
                // keys. For example, additionalInfo of currency=EUR with currencyCode USD sends
                // EUR.
                val userData = buildMap {
                    put(ORDER_ID, orderId)
                    put(VALUE, value)
                    put(CURRENCY, currencyCode)
                    put(COUNTRY, countryCode)
                    // Null optional amounts and products are left out of user_data instead of
                    // being sent as null.
                    shippingPrice?.let { put(SHIPPING_PRICE, it) }
                    subtotal?.let { put(SUBTOTAL, it) }
                    products?.let { put(PRODUCT, it) }
                    putAll(additionalInfo)
                }

                (this as BasePixelEventRequest).eventProperties["user_data"] = userData
            }
        }
    }
}
