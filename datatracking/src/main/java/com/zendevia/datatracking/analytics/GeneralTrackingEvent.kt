/*
 * Closed set of general tracking signals covering CTA, video playback, impression, view creation
 * and engagement; every variant except VideoMute is a data-free singleton object.
 */
package com.zendevia.datatracking.analytics

sealed interface GeneralTrackingEvent {
    object CtaClicked : GeneralTrackingEvent
    object CtaVisited : GeneralTrackingEvent
    object VideoPaused : GeneralTrackingEvent
    object VideoResumed : GeneralTrackingEvent
    /**
     * The only variant carrying data; as a plain class it compares by reference, not by isMuted.
     */
    class VideoMute(
        val isMuted: Boolean
    ) : GeneralTrackingEvent
    object VideoEnterFullScreen : GeneralTrackingEvent
    object VideoGoneFullScreen : GeneralTrackingEvent
    object Empty : GeneralTrackingEvent
    object IMPRESSION : GeneralTrackingEvent
    object CREATE_VIEW : GeneralTrackingEvent
    object EngagedV1 : GeneralTrackingEvent
    object EngagedV2 : GeneralTrackingEvent
}
