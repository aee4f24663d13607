/*
 * Loads the commerce tracking config through one suspending call.
 */
package com.zendevia.datatracking.internal.commerce

import com.zendevia.environmentsettings.CommerceTrackingConfig

interface CommerceModule {
    suspend fun loadCommerceConfig(): CommerceTrackingConfig
}
