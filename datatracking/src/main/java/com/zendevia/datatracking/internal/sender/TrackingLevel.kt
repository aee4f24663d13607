package com.zendevia.datatracking.internal.sender

/**
 * The level of tracking that TrackingSenderConfig is given by the host.
 */
internal interface TrackingLevel
