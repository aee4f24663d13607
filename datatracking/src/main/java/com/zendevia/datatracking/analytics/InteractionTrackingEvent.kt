/*
 * Closed set of user interaction events, each carrying the interaction id plus what the user
 * submitted; toTrackingEvent in InteractionTrackingEventKt turns them into InteractionsEvent.
 */
package com.zendevia.datatracking.analytics

sealed interface InteractionTrackingEvent {

    class SubmitLinkInteraction(
        val interactionId: String,
        val prompt: String
    ) : InteractionTrackingEvent

    class SubmitQuestionResponse(
        val interactionId: String,
        val response: String,
        val isEmailRequired: Boolean,
        val isEmailSupplied: Boolean
    ) : InteractionTrackingEvent

    class SubmitPollResponse(
        val response: String,
        val interactionId: String
    ) : InteractionTrackingEvent

}
