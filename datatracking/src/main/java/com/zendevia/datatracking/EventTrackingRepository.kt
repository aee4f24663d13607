package com.zendevia.datatracking

import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.player.common.Playable

internal interface EventTrackingRepository {
    /**
     * Returns null when no VastModel is available for this playable and event.
     */
    suspend fun getConfigModels(
        playable: Playable,
        playId: String,
        event: VisitorEvent
    ): VastModel?

    fun removeConfigModels(videoId: String)
}
