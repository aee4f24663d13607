/*
 * Downloads tracking configuration over HTTP after getting a refreshed token from the
 * authenticator, and returns the outcome as a Success or Failed value. fetchConfigFile fetches a
 * caller-given full URL with the token's headers, while fetchVideoPixels fetches a video's pixel
 * list from a fixed API path with headers that leave out authorization. Both turn off the cache
 * and log errors and response bodies through the logger.
 */
package com.zendevia.datatracking.internal.config.remote

import com.zendevia.authentication.Authenticator
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.datatracking.internal.log.TrackingLogWriter

internal class RemoteConfigFetcher(
    private val authenticator: Authenticator,
    private val httpClient: HttpClient,
    private val logger: TrackingLogWriter,
) {

    suspend fun fetchConfigFile(eventConfig: ExternalEventConfig): RemoteConfigSource {
        // Checked before the token refresh, so an empty URL costs no authentication call.
        if (eventConfig.configFileUrl.isEmpty()) {
            return Failed(IllegalArgumentException("The config url is empty!"))
        }

        val refreshedToken = authenticator.getRefreshedToken()
        if (!refreshedToken.isValid()) {
            logger.e("Error: File was not downloaded because of token")
            return Failed(IllegalStateException("File was not downloaded!"))
        }

        // The cache is off, so each call asks for a fresh copy of the file.
        val httpRequest = HttpRequest.Builder("")
            .headers(refreshedToken.buildHeaders())
            .fullUrl(eventConfig.configFileUrl)
            .useCache(false)
            .method(HttpRequest.Method.GET)
            .build()

        return when (val result = httpClient.execute(httpRequest)) {
            is RequestState.Error -> {
                logger.e("Error: ${result.e}")
                Failed(result.e)
            }
            is RequestState.Success -> {
                logger.v("Success: ${result.value}")
                Success(result.value)
            }
        }
    }

    suspend fun fetchVideoPixels(eventConfig: InternalEventConfig): RemoteConfigSource {
        val refreshedToken = authenticator.getRefreshedToken()
        return if (refreshedToken.isValid()) {
            // The path is built from the id, so id "42" gives /api/videos/42/pixels, and there is
            // no empty-input check here.
            val http = HttpRequest.Builder("/api/videos/${eventConfig.id}/pixels")
                .headers(refreshedToken.buildHeadersWithoutAuthorization())
                .queryParameters(eventConfig.queryParameters)
                .method(HttpRequest.Method.GET)
                .useCache(false)
                .build()

            when (val result = httpClient.execute(http)) {
                is RequestState.Error -> {
                    logger.e("Error: ${result.e}")
                    Failed(result.e)
                }
                is RequestState.Success -> {
                    logger.v("Success: ${result.value}")
                    Success(result.value)
                }
            }

        } else {
            // Unlike fetchConfigFile, this token failure is not logged.
            Failed(IllegalStateException("File was not downloaded!"))
        }
    }
}
