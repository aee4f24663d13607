/*
 * Records which URL query parameters brought the user in, and keeps them only until they expire.
 * On save, the stored entries are loaded and pruned of expired ones. The URL's parameters are then
 * built, filtered against the configured tracking keys, appended and written back. On read, the
 * stored entries are pruned and the pruned list is saved, so storage only shrinks on read.
 */
package com.zendevia.datatracking.internal.commerce.trafficsource

import com.zendevia.common.AsteriskNotationFilterMatcher
import com.zendevia.datatracking.commerce.trafficsource.TrafficSource
import com.zendevia.datatracking.commerce.trafficsource.TrafficSourceRepository
import com.zendevia.datatracking.internal.commerce.CommerceModule
import com.zendevia.datatracking.internal.log.TrackingLogWriter
import com.zendevia.utility.TimeHelper
import java.util.concurrent.TimeUnit

internal class TrafficSourceRepositoryImpl(
    private val commerceSettingsRepository: CommerceModule,
    private val trafficSourceStorage: TrafficSourceStorage,
    private val timeHelper: TimeHelper,
    private val asteriskNotationFilterMatcher: AsteriskNotationFilterMatcher,
    private val trafficSourceListBuilder: TrafficSourceListBuilder,
    private val logger: TrackingLogWriter
): TrafficSourceRepository {
    override suspend fun saveTrafficSources(urlString: String) {
        val commerceConfig = commerceSettingsRepository.loadCommerceConfig()
        // The config gives the expiry in hours, for example 24 hours becomes 86,400,000 ms.
        val expirationInMillis = TimeUnit.HOURS.toMillis(commerceConfig.trafficSourceTrackingExpirationHours)

        // Pruning before merging keeps stale entries from being written back with the new ones.
        val storedSources = removeExpired(trafficSourceStorage.getTrafficSources())

        val trafficSourceTrackingKeys = commerceConfig.trafficSourceTrackingKeys
        // Parameters whose key does not match any configured key pattern are dropped before they
        // reach storage.
        val incomingSources = trafficSourceListBuilder.createList(urlString, expirationInMillis)
            .filter { trafficSource ->
                asteriskNotationFilterMatcher.matches(trafficSource.key, trafficSourceTrackingKeys)
            }

        // This is a plain concatenation with stored entries first. A key present in both lists
        // appears twice, with different expirations.
        val updatedSources = storedSources + incomingSources

        logger.v("Save traffic sources: $updatedSources")

        trafficSourceStorage.saveTrafficSources(updatedSources)
    }

    override suspend fun getTrafficSources(): List<TrafficSource> {
        val sources = trafficSourceStorage.getTrafficSources()

        val validSources = removeExpired(sources)

        // Saving an empty list clears the storage key rather than writing an empty array.
        trafficSourceStorage.saveTrafficSources(validSources)

        return validSources
    }

    // Keeps only the sources whose expiration timestamp lies in the future
    private fun removeExpired(sources: List<TrafficSource>): List<TrafficSource> =
        sources.filter { it.expirationTimestamp > timeHelper.getNowTimeMillis() }
}
