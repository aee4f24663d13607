/*
 * Defines a fixed set of trigger sources, each paired with a snake_case string key that equals its
 * constant name in lower case, and ending with an UNKNOWN entry.
 */
package com.zendevia.datatracking

enum class TriggerSource(val key: String) {
    AUTOPLAY_FIRST(key = "autoplay_first"),
    AUTO_ADVANCE(key = "auto_advance"),
    SCROLL_INTO_VIEW_VERTICAL(key = "scroll_into_view_vertical"),
    USER_CLICK_PLAY(key = "user_click_play"),
    USER_EXPAND(key = "user_expand"),
    USER_HOVER(key = "user_hover"),
    USER_SWIPE_HORIZONTAL(key = "user_swipe_horizontal"),
    USER_CLICK_ARROW(key = "user_click_arrow"),
    USER_REPLAY(key = "user_replay"),
    UNKNOWN(key = "unknown")
}
