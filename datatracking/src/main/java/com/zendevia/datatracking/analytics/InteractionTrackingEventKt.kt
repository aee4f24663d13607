/*
 * Turns an interaction event into the InteractionsEvent used for reporting by adding the play id,
 * optional livestream payload and Playable, which the source event does not hold. JvmName fixes
 * the Java class name of these top-level functions.
 */
@file:JvmName("InteractionTrackingEventKt")

package com.zendevia.datatracking.analytics

import com.zendevia.datatracking.InteractionsEvent
import com.zendevia.player.common.Playable

/**
 * Each field of the source event is copied across unchanged; livestreamPayload may be null here,
 * unlike in LivestreamEventsMapper.
 */
internal fun InteractionTrackingEvent.toTrackingEvent(
        playId: String,
        livestreamPayload: Map<String, Any>?,
        playable: Playable
): InteractionsEvent {
    // This is an expression over a sealed type, so a new InteractionTrackingEvent subtype will not
    // compile until it gets a branch here.
    return when (this) {
        is InteractionTrackingEvent.SubmitLinkInteraction -> InteractionsEvent.SubmitLinkInteraction(
                playable = playable,
                playId = playId,
                livestreamPayload = livestreamPayload,
                interactionId = interactionId,
                prompt = prompt

        )
        is InteractionTrackingEvent.SubmitPollResponse -> InteractionsEvent.SubmitPollResponse(
                playable = playable,
                playId = playId,
                response = response,
                interactionId = interactionId,
                livestreamPayload = livestreamPayload
        )
        is InteractionTrackingEvent.SubmitQuestionResponse -> InteractionsEvent.SubmitQuestionResponse(
                playable = playable,
                playId = playId,
                livestreamPayload = livestreamPayload,
                interactionId = interactionId,
                response = response,
                isEmailRequired = isEmailRequired,
                isEmailSupplied = isEmailSupplied
        )
    }
}
