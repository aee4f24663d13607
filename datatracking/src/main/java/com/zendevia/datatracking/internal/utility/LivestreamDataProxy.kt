package com.zendevia.datatracking.internal.utility

/**
 * Bound by the host when it plays livestreams: getStreamableData maps a streamable's id to its
 * live stream id and status.
 */
class LivestreamDataProxy(
    val getStreamableData: ((String) -> Pair<String, String>?)? = null,
)
