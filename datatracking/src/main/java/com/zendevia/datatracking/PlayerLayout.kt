/*
 * Lists the player's layout states, each paired with a lowercase string key.
 */
package com.zendevia.datatracking

enum class PlayerLayout(val key: String) {
    DEFAULT("default"),
    MINIMIZED("minimized"),
    FULLSCREEN("fullscreen")
}
