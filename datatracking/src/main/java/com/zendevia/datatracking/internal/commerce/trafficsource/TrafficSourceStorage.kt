/*
 * Persists the traffic source list as one JSON string under a single key in key-value storage. All
 * storage access runs on the IO dispatcher. An empty list is stored by removing the key, and a
 * missing or empty value reads back as an empty list. Content that fails to parse is logged and
 * cleared, so later reads start fresh.
 */
package com.zendevia.datatracking.internal.commerce.trafficsource

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.zendevia.datatracking.commerce.trafficsource.TrafficSource
import com.zendevia.datatracking.internal.log.TrackingLogWriter
import com.zendevia.storage.KeyValueStorage
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TrafficSourceStorage(
    val storage: KeyValueStorage,
    val gson: Gson,
    val logger: TrackingLogWriter
) {
    suspend fun getTrafficSources(): List<TrafficSource> = withContext(Dispatchers.IO) {
        val trafficSources = storage.getString(KEY)
        // A missing value is treated as no saved sources.
        if (trafficSources.isEmpty()) {
            return@withContext emptyList()
        }
        try {
            // The anonymous TypeToken subclass keeps the generic element type, which erasure would
            // otherwise lose.
            val trafficSourceListTypeToken: Type = object : TypeToken<List<TrafficSource>>() {}.type
            val sources: List<TrafficSource> = gson.fromJson(trafficSources, trafficSourceListTypeToken)
            sources
        } catch (exception: JsonSyntaxException) {
            logger.w("Failed to parse traffic sources: ${exception.message}")
            // Clearing the key stops the same unreadable value from failing every later read.
            storage.clearValue(KEY)
            emptyList()
        }
    }

    suspend fun saveTrafficSources(trafficSources: List<TrafficSource>) {
        withContext(Dispatchers.IO) {
            if (trafficSources.isEmpty()) {
                storage.clearValue(KEY)
            } else {
                storage.setValue(KEY, gson.toJson(trafficSources))
            }
        }
    }

    companion object {
        const val KEY = "traffic_sources"
    }
}
