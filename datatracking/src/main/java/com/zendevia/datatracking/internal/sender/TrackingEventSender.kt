/*
 * Sends a tracking event's requests over HTTP, one after another in list order, skipping requests
 * whose body is empty. All requests share headers that are built once from a freshly refreshed
 * authentication token. A request that is not retryable can be dropped by the tracking filter
 * based on its URL. A BaseNabooEventRequest is sent as a POST with its header entries folded into
 * a JSON body, and any other request is sent as a GET with those entries as query parameters.
 */
package com.zendevia.datatracking.internal.sender

import com.zendevia.authentication.Authenticator
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.internal.request.BaseNabooEventRequest
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.tracking.filter.TrackingFilter
import org.json.JSONObject

internal class TrackingEventSender(
    private val httpClient: HttpClient,
    private val authenticator: Authenticator,
    private val trackingFilter: TrackingFilter,
) {

    suspend fun sendEvent(
        event: TrackingEvent,
    ) {
        // With no requests the method returns before the token is refreshed, so no authentication
        // call is made.
        if (event.requests.isEmpty()) {
            return
        }

        // Built once per event, before any request goes out, and reused by each request.
        val commonHeaders = authenticator
            .getRefreshedToken()
            .buildHeaders()

        event.requests.filter {
            it.body.isNotEmpty()
        }
            .forEach { trackingRequest ->
                // A dropped request is skipped; the remaining requests are still sent.
                if (!trackingRequest.isRetryable && trackingFilter.shouldDrop(trackingRequest.url)) {
                    return@forEach
                }

                val requestBuilder = HttpRequest.Builder("")
                    .fullUrl(trackingRequest.body)

                if (trackingRequest is BaseNabooEventRequest) {
                    requestBuilder.method(HttpRequest.Method.POST)

                    // Each map entry becomes one JSON field, so {a=1, b=2} produces {"a":1,"b":2}.
                    val jsonBody = trackingRequest.headers.entries.fold(JSONObject()) { obj, entry ->
                        obj.put(entry.key, entry.value)
                        obj
                    }

                    requestBuilder.headers(
                        commonHeaders.toMutableMap().apply {
                            this["Content-Type"] = "application/json"
                        },
                    )
                    requestBuilder.body(jsonBody.toString())
                } else {
                    requestBuilder.method(HttpRequest.Method.GET)
                    requestBuilder.headers(commonHeaders)
                    requestBuilder.queryParameters(
                        trackingRequest.headers.map { Pair(it.key, it.value.toString()) }.toMap(),
                    )
                }

                httpClient.execute(requestBuilder.build())
            }
    }
}
