/*
 * Builds traffic source entries from the query string of a URL. Each entry expires a fixed number
 * of milliseconds after the moment it is built.
 */
package com.zendevia.datatracking.internal.commerce.trafficsource

import com.zendevia.datatracking.commerce.trafficsource.TrafficSource
import com.zendevia.utility.TimeHelper
import java.net.URL

internal class TrafficSourceListBuilder(
    private val timeHelper: TimeHelper
) {
    // Turns every query parameter of the URL into a traffic source
    fun createList(urlString: String, expirationInMillis: Long): List<TrafficSource> {
        // A URL without a query yields an empty list, and a malformed URL string makes the URL
        // constructor throw. For example, "?utm_source=mail&utm_medium=push" becomes two entries.
        return URL(urlString).query?.split("&").orEmpty().map { param ->
            val keyValue = param.split("=")
            TrafficSource(
                key = keyValue.firstOrNull() ?: "",
                value = keyValue.lastOrNull() ?: "",
                expirationTimestamp = timeHelper.getNowTimeMillis() + expirationInMillis
            )
        }
    }
}
