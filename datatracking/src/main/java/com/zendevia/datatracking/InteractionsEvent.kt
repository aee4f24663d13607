package com.zendevia.datatracking

import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.common.addPixelRequest
import com.zendevia.datatracking.internal.request.TrackingRequest
import com.zendevia.datatracking.internal.utility.ConcurrentKeySet
import com.zendevia.player.common.Playable

/**
 * Events related to user interactions such as submitting poll responses, question responses, or link clicks.
 */
sealed class InteractionsEvent : VisitorEvent() {
    /**
     * Each event instance gets its own set; the initializer runs once per instance, not once per
     * class.
     */
    internal override val requests: ConcurrentKeySet<TrackingRequest> = ConcurrentKeySet()

    /**
     * Event scheduled to be fired when a link interaction is clicked.
     *
     * @param livestreamPayload optional livestream-specific metadata added to the event properties
     * @param interactionId unique identifier for the link interaction
     * @param prompt call to action text for the link
     */
    data class SubmitLinkInteraction(
        override val playable: Playable?,
        override var playId: String?,
        val livestreamPayload: Map<String, Any>? = null,
        val interactionId: String,
        val prompt: String
    ) : InteractionsEvent() {
        /**
         * Initializes submit link interaction event.
         *
         * @param vastModel the ad's vast model to provide specific fields for the request
         */
        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME) {
                eventProperties["prompt"] = prompt
                eventProperties["_interactive_interaction_id"] = interactionId
                // Merged last, so a payload key named "prompt" or "_interactive_interaction_id"
                // overwrites the value set above. A null payload adds nothing.
                livestreamPayload?.let { livestreamPayload ->
                    eventProperties.putAll(livestreamPayload)
                }
            }
        }

        companion object {
            /**
             * The name passed to addPixelRequest, kept as a constant so other code can match this
             * event.
             */
            const val EVENT_NAME = "engagement:click_link_interaction"
        }
    }

    /**
     * Event scheduled to be fired when a poll response is submitted.
     *
     * @param response the poll response
     * @param interactionId unique identifier for the poll interaction
     * @param livestreamPayload optional livestream-specific metadata added to the event properties
     */
    data class SubmitPollResponse(
        override val playable: Playable?,
        override var playId: String?,
        val response: String,
        val interactionId: String,
        val livestreamPayload: Map<String, Any>? = null
    ) : InteractionsEvent() {
        /**
         * Initializes submit poll response event.
         *
         * @param vastModel the ad's vast model to provide specific fields for the request
         */
        override fun initialize(vastModel: VastModel?) {
            addPixelRequest(EVENT_NAME) {
                eventProperties["interactive_interaction_response"] = response
                eventProperties["_interactive_interaction_id"] = interactionId
                // Merged after the fixed keys, so payload entries with the same names replace the
                // response or interaction id. A null payload adds nothing.
                livestreamPayload?.let { livestreamPayload ->
                    eventProperties.putAll(livestreamPayload)
                }
            }
        }

        companion object {
            const val EVENT_NAME = "engagement:submit_poll_response"
        }
    }

    /**
     * Event scheduled to be fired when a question response is submitted.
     *
     * @property response the question response
     * @property interactionId unique identifier for the question interaction
     * @property isEmailRequired whether email is required with this question
     * @property isEmailSupplied whether email was provided by the user
     * @property livestreamPayload optional livestream-specific metadata added to the event properties
     */
    data class SubmitQuestionResponse(
        override val playable: Playable?,
        override var playId: String?,
        val livestreamPayload: Map<String, Any>? = null,
        val interactionId: String,
        val response: String,
        val isEmailRequired: Boolean,
        val isEmailSupplied: Boolean,
    ) : InteractionsEvent() {
        /**
         * Initializes submit question response event.
         *
         * @param vastModel the ad's vast model to provide specific fields for the request
         */
        override fun initialize(vastModel: VastModel?) {
            // Both email flags are always written, including when false, so the properties always
            // carry them.
            addPixelRequest(EVENT_NAME) {
                eventProperties[EMAIL_REQUIRED] = isEmailRequired
                eventProperties[EMAIL_SUPPLIED] = isEmailSupplied

                eventProperties["interactive_interaction_response"] = response
                eventProperties["_interactive_interaction_id"] = interactionId
                // Merged after the fixed keys, so payload entries can replace the email flags,
                // response or interaction id. A null payload adds nothing.
                livestreamPayload?.let { livestreamPayload ->
                    eventProperties.putAll(livestreamPayload)
                }
            }
        }

        companion object {
            const val EVENT_NAME = "engagement:submit_question_response"

            /**
             * These property keys are private to this event; the other interaction events never
             * write them.
             */
            private const val EMAIL_REQUIRED = "email_required"
            private const val EMAIL_SUPPLIED = "email_supplied"
        }
    }
}
