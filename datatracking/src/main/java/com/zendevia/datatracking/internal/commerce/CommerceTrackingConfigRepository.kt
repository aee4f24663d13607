/*
 * Loads the commerce tracking config from the environment settings on first request and returns
 * that same object to later callers. A failed fetch leaves the cache empty, so the next call tries
 * again.
 */
package com.zendevia.datatracking.internal.commerce

import com.zendevia.environmentsettings.CommerceTrackingConfig
import com.zendevia.environmentsettings.EnvironmentSettingsRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class CommerceTrackingConfigRepository(
    private val environmentSettingsRepository: EnvironmentSettingsRepository
): CommerceModule {
    /**
     * Stays null until a fetch succeeds, after which it is never cleared.
     */
    @Volatile
    private var cachedConfig: CommerceTrackingConfig? = null
    private val mutex = Mutex()

    // Fetches the config once and caches it; the mutex keeps concurrent callers from fetching twice
    override suspend fun loadCommerceConfig(): CommerceTrackingConfig {
        return mutex.withLock {
            // The IO fetch runs while the lock is held, so callers arriving meanwhile wait and
            // then receive the cached value.
            cachedConfig ?: withContext(Dispatchers.IO) {
                environmentSettingsRepository.fetch().environmentConfig.commerceTrackingConfig.also {
                    cachedConfig = it
                }
            }
        }
    }
}
