/*
 * Closed set of livestream viewer actions to track: chat, hearts, active watching, a highlighted
 * product click and countdown interactions; LivestreamEventsMapper turns each into a
 * LivestreamEvent.
 */
package com.zendevia.datatracking.analytics

import com.zendevia.common.product.Product

sealed interface LivestreamTrackingEvent {

    object SendChat : LivestreamTrackingEvent
    object SendHeart : LivestreamTrackingEvent

    class ClickedHighlightedProduct(
        val product: Product,
        val businessStoreId: String,
        val currencyCode: String
    ) : LivestreamTrackingEvent

    object StartActiveWatch : LivestreamTrackingEvent

    object CountDownImpression : LivestreamTrackingEvent
    object CountDownAddToCalendarClicked : LivestreamTrackingEvent
}
