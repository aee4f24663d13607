// Stand-in for the SDK's player model (com.zendevia.player.common): what the player plays.
package com.zendevia.player.common

enum class PlayTriggerType(val value: String) {
    AUTOPLAY("autoplay"),
    CLICK_PLAY("clickplay");

    override fun toString() = value
}

/** payload is the feed element played. */
class Playable(
    val id: String,
    val payload: Any,
    val playTriggerType: PlayTriggerType,
    val variant: String,
    val duration: Long,
    val autoplay: Boolean,
)
