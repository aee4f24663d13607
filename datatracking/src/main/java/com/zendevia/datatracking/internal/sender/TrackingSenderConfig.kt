/*
 * Takes a tracking level supplier, an environment settings repository and an asterisk-notation
 * matcher as plain constructor parameters, none of them kept as properties.
 */
package com.zendevia.datatracking.internal.sender

import com.zendevia.common.AsteriskNotationFilterMatcher
import com.zendevia.environmentsettings.EnvironmentSettingsRepository

internal class TrackingSenderConfig(
    getTrackingLevel: () -> TrackingLevel,
    environmentSettingsRepository: EnvironmentSettingsRepository,
    asteriskNotationFilterMatcher: AsteriskNotationFilterMatcher,
)
