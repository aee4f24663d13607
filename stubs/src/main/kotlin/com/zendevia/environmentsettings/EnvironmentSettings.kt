// Stand-in for the SDK's environment settings (com.zendevia.environmentsettings): it hands back
// the settings the host loaded into it.
package com.zendevia.environmentsettings

data class CommerceTrackingConfig(
    val trafficSourceTrackingKeys: List<String>,
    val trafficSourceTrackingExpirationHours: Long,
    val engagementTrackingExpirationHours: Int,
    val engagementTrackingBlockList: List<String>,
    val engagementTrackingAllowList: List<String>,
)

class EnvironmentConfig(val commerceTrackingConfig: CommerceTrackingConfig)

class EnvironmentSettings(val environmentConfig: EnvironmentConfig)

open class EnvironmentSettingsRepository(private val settings: EnvironmentSettings) {
    open fun fetch(): EnvironmentSettings = settings
}
