/*
 * Lists presentation styles, each paired with a lowercase string key.
 */
package com.zendevia.datatracking

enum class Presentation(val key: String) {
    GRID("grid"),
    CAROUSEL("carousel"),
    STORYBLOCK("storyblock"),
    SHARE("share")
}
