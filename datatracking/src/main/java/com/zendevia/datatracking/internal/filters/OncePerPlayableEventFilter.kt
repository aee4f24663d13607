/*
 * Lists the event names this filter excludes, keyed by simple class name, and holds the
 * EventFilterDataStore that records which event names were sent for each playable.
 */
package com.zendevia.datatracking.internal.filters

import com.zendevia.datatracking.LivestreamEvent
import com.zendevia.datatracking.PlaybackEvent
import com.zendevia.datatracking.VastEvent
import com.zendevia.datatracking.VisitorEvent

/**
 * Filter that cuts event that already seen for current playable.
 */
internal class OncePerPlayableEventFilter(
    override val eventFilterDataStore: EventFilterDataStore
) : EventFilter {

    /**
     * simpleName is null for anonymous classes, and filterNotNull drops those. Matching is by
     * simple name only, so two classes with the same simple name under different parents share one
     * entry.
     */
    override val excludedEventNames: Set<String> = setOf(
        VisitorEvent.EmptyEvent::class.simpleName,
        VisitorEvent.OnVideoImpression::class.simpleName,
        VastEvent.Impression::class.simpleName,
        VisitorEvent.OnVideoCreativeView::class.simpleName,
        PlaybackEvent.OnVideoStartedPlaying::class.simpleName,
        VastEvent.Comp0::class.simpleName,
        VisitorEvent.OnUserEngaged::class.simpleName,
        VisitorEvent.OnUserEngagedV2::class.simpleName,
        VastEvent.EngagedView::class.simpleName,
        LivestreamEvent.StartActiveWatch::class.simpleName,
        PlaybackEvent.OnPlaybackQuartile::class.simpleName,
        VastEvent.Comp25p::class.simpleName,
        VastEvent.Comp50p::class.simpleName,
        VastEvent.Comp75p::class.simpleName,
        PlaybackEvent.PlaybackEnded::class.simpleName,
        VastEvent.Comp100p::class.simpleName,
    ).filterNotNull().toSet()
}
