/*
 * Loads a VastModel from the playable's tag through the repository, turning any thrown Exception
 * into null rather than passing the failure on.
 */
package com.zendevia.datatracking.internal.config.repo

import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.player.common.Playable

internal class LoadVastModelLambda(
    private val repository: EventTrackingRepositoryImpl,
    private val playable: Playable
) {
    suspend operator fun invoke(): VastModel? {
        return try {
            repository.loadVastFromTag(playable)
        } catch (_: Exception) {
            null
        }
    }
}
