package com.zendevia.datatracking

import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.player.common.Playable

internal interface EventTrackingRepository {
    /**
     * Returns the feed's and the ad tag's VAST of this playable's video, merged; it holds no ads
     * when neither is available.
     */
    suspend fun getConfigModels(
        playable: Playable,
        playId: String,
        event: VisitorEvent
    ): VastModel?

    fun removeConfigModels(videoId: String)
}
