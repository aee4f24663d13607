/*
 * Models the commerce analytics events a player reports. Each event's initialize hands itself and
 * its EVENT_NAME to TrackingEventRequests.addPixelRequest, and the trailing lambda fills
 * eventProperties. Most events copy ProductPayload.toMap() into it and then add event-specific
 * keys; the product-list impression stores a ready-made list instead. The shared keys drawer_state
 * and unit_url sit in the sealed class's companion so every subclass uses the same spelling.
 * Because that unit_url spelling matches the payload's own key, any event that writes it after
 * putAll replaces the payload's URL.
 */
package com.zendevia.datatracking

import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.common.TrackingEventRequests
import com.zendevia.player.common.Playable

/**
 * Being sealed, the set of shopping events is fixed to the subclasses declared here, so a when
 * over ShoppingEvent can be exhaustive.
 */
sealed class ShoppingEvent : VisitorEvent() {
    /**
     * Declared nullable so CreateProductListItemImpression can pass null; the other subclasses
     * override it with the non-null ProductPayload type.
     */
    abstract val productPayload: ProductPayload?

    data class ClickProductCard internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload,
        val isCustomProductCard: Boolean
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                // The payload goes in first and the flag is added after it. is_custom_product_card
                // is not one of the payload keys, so nothing is overwritten.
                eventProperties.putAll(productPayload.toMap())
                eventProperties[FIELD_IS_CUSTOM_PRODUCT_CARD] = isCustomProductCard
            }
        }

        companion object {
            /**
             * Passed as the pixel name. It is public, unlike the property-key constants below.
             */
            const val EVENT_NAME: String = "commerce:click_product_card"
            const val FIELD_IS_CUSTOM_PRODUCT_CARD: String = "is_custom_product_card"
        }
    }

    data class ProductCardImpression internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                eventProperties.putAll(productPayload.toMap())
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:product_card_impression"
        }
    }

    data class ClickProductListItem internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                eventProperties.putAll(productPayload.toMap())
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:click_product_list_item"
        }
    }

    data class CreateProductListItemImpression internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        val productListPayload: List<Map<String, Any>>,
        override val productPayload: ProductPayload?
    ) : ShoppingEvent() {

        /**
         * The only event whose properties ignore productPayload, even when it is non-null.
         */
        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                // The list is stored whole as one value under "products", not merged key by key
                // into eventProperties.
                eventProperties["products"] = productListPayload
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:product_list_item_impression"
        }
    }

    data class HighLightProductCardImpression internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                eventProperties.putAll(productPayload.toMap())
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:highlighted_product_impression"
        }
    }

    data class ProductDetailsImpression internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                eventProperties.putAll(productPayload.toMap())
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:product_detail_impression"
        }
    }

    /**
     * Reports whether the drawer was full or partial when the summary was dismissed.
     */
    data class DismissProductSummary internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload,
        val drawerState: EventTrackingDrawerState
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                // This is written before putAll, but drawer_state is not a payload key, so the
                // order makes no difference here.
                eventProperties[DRAWER_STATE_KEY] = drawerState.key
                eventProperties.putAll(productPayload.toMap())
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:dismiss_product_summary"
        }
    }

    /**
     * Unlike its siblings, this constructor is not internal, so code outside the module can build
     * it.
     */
    data class ClickCustomCTAButton(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload,
        val drawerState: EventTrackingDrawerState,
        val unitUrl: String,
        val customCtaTitle: String,
        val isCustomCtaPrimary: Boolean
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                eventProperties.putAll(productPayload.toMap())
                // UNIT_URL_KEY equals the payload's "unit_url" key, so this overwrites the value
                // putAll just copied. For example, a payload unitUrl of "a" and an event unitUrl
                // of "b" leave "b" in the map. Moving this line above putAll would flip the
                // result.
                eventProperties[UNIT_URL_KEY] = unitUrl
                eventProperties[DRAWER_STATE_KEY] = drawerState.key
                eventProperties[CUSTOM_CTA_TITLE] = customCtaTitle
                // Stored as a Boolean, not a string.
                eventProperties[CUSTOM_CTA_IS_PRIMARY] = isCustomCtaPrimary
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:custom_cta_click"
            private const val CUSTOM_CTA_TITLE = "custom_cta_title"
            private const val CUSTOM_CTA_IS_PRIMARY = "custom_cta_is_primary"
        }
    }

    data class AddToCart internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload,
        val drawerState: EventTrackingDrawerState,
        val unitUrl: String,
        val ctaLabel: CtaLabel
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                eventProperties.putAll(productPayload.toMap())
                // The same unit_url override as in ClickCustomCTAButton: the event's unitUrl
                // replaces the payload's value.
                eventProperties[UNIT_URL_KEY] = unitUrl
                eventProperties[DRAWER_STATE_KEY] = drawerState.key
                // The lowercase key is sent, not the enum name. For example, SHOP_NOW is sent as
                // "shop_now".
                eventProperties[CTA_LABEL] = ctaLabel.key
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:click_add_to_cart"
            private const val CTA_LABEL = "cta_label"
        }

        /**
         * Each label carries the exact string written under cta_label. Renaming a constant leaves
         * the sent value unchanged, but editing a key changes it.
         */
        enum class CtaLabel(val key: String) {
            ADD_TO_CART("add_to_cart"),
            SHOP_NOW("shop_now")
        }
    }

    data class ClickShoppingCart internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                eventProperties.putAll(productPayload.toMap())
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:click_shopping_cart"
        }
    }

    /**
     * Same shape as ClickShoppingCart; the two are told apart only by EVENT_NAME.
     */
    data class ClickShoppingBag internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                eventProperties.putAll(productPayload.toMap())
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:click_shopping_bag"
        }
    }

    data class ClickPdpLink internal constructor(
        override val playable: Playable?,
        override var playId: String?,
        override val productPayload: ProductPayload,
        val drawerState: EventTrackingDrawerState,
        val url: String?
    ) : ShoppingEvent() {

        override fun initialize(vastModel: VastModel?) {
            TrackingEventRequests.addPixelRequest(
                event = this,
                name = EVENT_NAME,
            ) {
                eventProperties.putAll(productPayload.toMap())
                // The this@ClickPdpLink label ties url to this event's property inside the lambda.
                // A null url becomes "", and since the key is "unit_url", that empty string also
                // replaces the payload's unit_url.
                eventProperties[UNIT_URL_KEY] = this@ClickPdpLink.url.orEmpty()
                eventProperties[DRAWER_STATE_KEY] = drawerState.key
            }
        }

        companion object {
            const val EVENT_NAME: String = "commerce:click_pdp_link"
        }
    }

    /**
     * Holds one product's details, flattened by toMap into the shared property map. quantity is a
     * String and unitAmount a Double, and they keep those types in the map.
     */
    data class ProductPayload internal constructor(
        val productId: String,
        val productName: String,
        val unitId: String,
        val unitUrl: String,
        val unitAmount: Double,
        val currencyCode: String,
        val quantity: String,
        val variantOptions: Map<String, String>,
        val businessStoreId: String
    ) {
        /**
         * Builds a fresh nine-entry map on each call, using the fixed key names from the companion
         * below. variantOptions is nested as a map value rather than spread into top-level keys.
         * Kotlin's mapOf keeps this insertion order when iterated, which putAll then follows.
         */
        fun toMap(): Map<String, Any> {
            return mapOf(
                PRODUCT_ID to productId,
                PRODUCT_NAME to productName,
                UNIT_ID to unitId,
                UNIT_URL to unitUrl,
                UNIT_AMOUNT to unitAmount,
                CURRENCY_CODE to currencyCode,
                QUANTITY to quantity,
                VARIANT_OPTIONS to variantOptions,
                BUSINESS_STORE_ID to businessStoreId
            )
        }

        companion object {
            private const val PRODUCT_ID = "_product_id"
            private const val PRODUCT_NAME = "product_name"
            private const val UNIT_ID = "_unit_id"
            private const val UNIT_AMOUNT = "unit_amount"
            private const val CURRENCY_CODE = "currency_code"
            private const val QUANTITY = "quantity"
            private const val VARIANT_OPTIONS = "variant_options"
            private const val BUSINESS_STORE_ID = "_business_store_id"
            /**
             * Same string as the outer UNIT_URL_KEY. That match is what lets events that write
             * unit_url after putAll override this value.
             */
            private const val UNIT_URL = "unit_url"
        }
    }

    /**
     * Sent as its key rather than its name. For example, PARTIAL is sent as "partial" under
     * drawer_state.
     */
    enum class EventTrackingDrawerState(val key: String) {
        FULL("full"), PARTIAL("partial")
    }

    /**
     * These constants are private, but the nested event classes still read them, since they are
     * declared inside this class. Code outside ShoppingEvent cannot reach them.
     */
    internal companion object {
        private const val DRAWER_STATE_KEY: String = "drawer_state"
        private const val UNIT_URL_KEY: String = "unit_url"
    }
}
