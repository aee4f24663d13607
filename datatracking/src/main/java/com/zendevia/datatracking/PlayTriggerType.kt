/*
 * Names how playback was started; each constant carries a lowercase string key.
 */
package com.zendevia.datatracking

enum class PlayTriggerType(val key: String) {
    AUTOPLAY("autoplay"),
    CLICK_PLAY("clickplay"),
    SWIPE_PLAY_LEFT("swipeplay_left"),
    SWIPE_PLAY_RIGHT("swipeplay_right")
}
