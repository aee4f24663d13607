/*
 * Builds one VastModel for a playable by running the feed-based and tag-based VAST loads
 * concurrently in the caller's scope and joining their ads.
 */
package com.zendevia.datatracking.internal.config.repo

import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.player.common.Playable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class MergeVastLambda(
    private val repository: EventTrackingRepositoryImpl,
    private val playable: Playable,
    private val videoId: String,
    private val eventId: String,
    private val event: VisitorEvent
) {
    suspend operator fun invoke(scope: CoroutineScope): VastModel {
        // Both loads start before either is awaited, so they overlap.
        val feedDeferred =
            scope.async { LoadFeedVastLambda(event, repository, playable, videoId, eventId).invoke() }
        val tagDeferred = scope.async { LoadVastModelLambda(repository, playable).invoke() }

        val feedVast = feedDeferred.await()
        val tagVast = tagDeferred.await()

        // A null result adds no ads, and feed ads come before tag ads: for example, 2 feed ads and
        // a null tag result give a model with 2 ads.
        return VastModel(
            ads = (feedVast?.ads ?: emptyList()) + (tagVast?.ads ?: emptyList())
        )
    }
}
