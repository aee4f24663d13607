/*
 * Defines the livestream and commerce interaction events as a sealed family of visitor events,
 * each holding the playable, a mutable play id and the values it reports. When initialize is
 * called, each event builds its outgoing requests. Six subclasses pass their own event-name
 * constant to addPixelRequest and fill the request from a caller-supplied payload map.
 * LivestreamProgress instead turns one pixel URL into requests through createRequests. None of the
 * subclasses reads the vastModel argument.
 */
package com.zendevia.datatracking

import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.common.addPixelRequest
import com.zendevia.datatracking.internal.common.createRequests
import com.zendevia.player.common.Playable

/** Represents commerce or livestream interaction event. */
sealed class LivestreamEvent : VisitorEvent() {

    /**
     * Shown when a livestream countdown is displayed; the payload map is forwarded unchanged as
     * the request's properties.
     */
    data class CountDownImpression(
        override val playable: Playable?,
        override var playId: String?,
        val livestreamPayload: Map<String, Any>
    ) : LivestreamEvent() {
        companion object {
            const val EVENT_NAME = "livestream:countdown_impression"
        }

        /**
         * The same pattern repeats in the payload-only events below: the event name selects the
         * pixel, and the payload supplies all of its properties.
         */
        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME) {
                addProperties(livestreamPayload)
            }
        }
    }

    data class CountDownAddToCalendar(
        override val playable: Playable?,
        override var playId: String?,
        val livestreamPayload: Map<String, Any>
    ) : LivestreamEvent() {
        companion object {
            const val EVENT_NAME = "livestream:countdown_add_to_calendar"
        }

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME) {
                addProperties(livestreamPayload)
            }
        }
    }

    /**
     * The only event that adds fixed fields next to the payload, so callers must also supply a
     * store id and a currency code.
     */
    data class ClickedHighlightedProduct(
        override val playable: Playable?,
        override var playId: String?,
        val livestreamPayload: Map<String, Any>,
        val businessStoreId: String,
        val currencyCode: String
    ) : LivestreamEvent() {
        companion object {
            const val EVENT_NAME = "commerce:click_highlighted_product"

            private const val CURRENCY_CODE = "currency_code"
            private const val BUSINESS_STORE_ID = "_business_store_id"
        }

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME) {
                // The payload goes in first, and the store id and currency are added after it, so
                // any payload entry with the same key name is followed by these explicit values.
                addProperties(livestreamPayload)
                addProperty(BUSINESS_STORE_ID, businessStoreId)
                addProperty(CURRENCY_CODE, currencyCode)
            }
        }
    }

    /**
     * Unlike its siblings, this event has no event name and no payload map, and playable defaults
     * to null, so playId comes last in the constructor.
     */
    data class LivestreamProgress(
        override val playable: Playable? = null,
        val pixelUrl: String,
        override var playId: String?
    ) : LivestreamEvent() {

        override fun initialize(vastModel: VastModel?) {
            // The single pixel URL is wrapped in a one-item list, tagged "progress", and the
            // resulting requests are appended to the inherited request list.
            requests.addAll(
                createRequests(listOf(pixelUrl), "progress")
            )
        }
    }

    data class StartActiveWatch(
        override val playable: Playable?,
        override var playId: String?,
        val livestreamPayload: Map<String, Any>
    ) : LivestreamEvent() {
        companion object {
            const val EVENT_NAME = "livestream:start_active_watch"
        }

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME) {
                addProperties(livestreamPayload)
            }
        }
    }

    data class SendHeart(
        override val playable: Playable?,
        override var playId: String?,
        val livestreamPayload: Map<String, Any>
    ) : LivestreamEvent() {
        companion object {
            const val EVENT_NAME = "livestream:click_heart"
        }

        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME) {
                addProperties(livestreamPayload)
            }
        }
    }

    data class SendChat(
        override val playable: Playable?,
        override var playId: String?,
        val livestreamPayload: Map<String, Any>
    ) : LivestreamEvent() {
        companion object {
            const val EVENT_NAME = "livestream:send_chat"
        }

        /**
         * Chat events report only the payload, so any chat content must travel inside that map.
         */
        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME) {
                addProperties(livestreamPayload)
            }
        }
    }
}
