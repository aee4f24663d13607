// Stand-in for the SDK's VAST parser (com.zendevia.core.vastparser): the parsed model.
package com.zendevia.core.vastparser.vast

data class VastProgressEvent(val offset: String, val url: String)

data class VastAd(
    val impressionUrls: List<String> = emptyList(),
    val trackingUrls: Map<String, List<String>> = emptyMap(),
    val progressEvents: List<VastProgressEvent> = emptyList(),
    val clickThroughUrls: List<String> = emptyList(),
    val clickTrackingUrls: List<String> = emptyList(),
)

/** The URLs of all ads, in ad order; tracking URLs are read by their VAST event name. */
class VastModel(val ads: List<VastAd>) {
    val impressionUrls get() = ads.flatMap { it.impressionUrls }
    val startTrackingUrls get() = tracking("start")
    val firstQuartileTrackingUrls get() = tracking("firstQuartile")
    val midpointTrackingUrls get() = tracking("midpoint")
    val thirdQuartileTrackingUrls get() = tracking("thirdQuartile")
    val completeUrls get() = tracking("complete")
    val pauseUrls get() = tracking("pause")
    val resumeUrls get() = tracking("resume")
    val muteUrls get() = tracking("mute")
    val unmuteUrls get() = tracking("unmute")
    val fullscreenUrls get() = tracking("fullscreen")
    val exitFullscreenUrls get() = tracking("exitFullscreen")
    val creativeViewUrls get() = tracking("creativeView")
    val clickThroughUrls get() = ads.flatMap { it.clickThroughUrls }
    val clickTrackingUrls get() = ads.flatMap { it.clickTrackingUrls }
    val progressEvents get() = ads.flatMap { it.progressEvents }

    private fun tracking(event: String) = ads.flatMap { it.trackingUrls[event].orEmpty() }
}
