package com.zendevia.datatracking.commerce.trafficsource

/**
 * Repository for storing tracking information encountered in the url
 */
interface TrafficSourceRepository {

    /**
     * Save traffic sources found in the [urlString]
     */
    suspend fun saveTrafficSources(urlString: String)

    /**
     * Get stored traffic sources
     */
    suspend fun getTrafficSources(): List<TrafficSource>
}
