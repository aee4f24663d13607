/*
 * Names the contexts an event can come from; each constant carries a lowercase snake_case string
 * key.
 */
package com.zendevia.datatracking

enum class AppContextType(val key: String) {
    EMBED_GRID("embed_grid"),
    EMBED_PLAYER("embed_player"),
    EMBED_STORYBLOCK("embed_storyblock"),
    EMBED_BUTTION("embed_button"),
    EMBED_ADD_TO_CALENDER("embed_add_to_calendar"),
    EMBED_SHARE("embed_share"),
    VIDEO_DETAIL_PLAYER("video_detail_player")

}
