// Stand-in for the SDK's HTTP client (com.zendevia.network.http): real HTTP through the JDK's
// java.net.http client.
package com.zendevia.network.http

import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpRequest.BodyPublishers
import java.net.http.HttpResponse.BodyHandlers
import java.nio.charset.StandardCharsets.UTF_8

sealed class RequestState<out T> {
    data class Success<out T>(val value: T) : RequestState<T>()
    data class Error(val e: Exception) : RequestState<Nothing>()
}

class HttpRequest private constructor(
    val path: String,
    val fullUrl: String?,
    val method: Method,
    val headers: Map<String, String>,
    val queryParameters: Map<String, String>,
    val body: String?,
    val useCache: Boolean,
) {
    enum class Method { GET, POST }

    class Builder(private val path: String) {
        private var fullUrl: String? = null
        private var method = Method.GET
        private var headers = emptyMap<String, String>()
        private var queryParameters = emptyMap<String, String>()
        private var body: String? = null
        private var useCache = true

        fun fullUrl(fullUrl: String) = apply { this.fullUrl = fullUrl }
        fun method(method: Method) = apply { this.method = method }
        fun headers(headers: Map<String, String>) = apply { this.headers = headers }
        fun queryParameters(queryParameters: Map<String, String>) = apply { this.queryParameters = queryParameters }
        fun body(body: String) = apply { this.body = body }
        fun useCache(useCache: Boolean) = apply { this.useCache = useCache }

        fun build() = HttpRequest(path, fullUrl, method, headers, queryParameters, body, useCache)
    }
}

/**
 * Sends a request to its full URL, or to baseUrl plus its path. A status outside 2xx or a failed
 * connection comes back as RequestState.Error.
 */
class HttpClient(private val baseUrl: String) {
    private val client = java.net.http.HttpClient.newHttpClient()

    fun execute(request: HttpRequest): RequestState<String> = try {
        val url = request.fullUrl ?: (baseUrl + request.path)
        val query = request.queryParameters.entries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, UTF_8) + "=" + URLEncoder.encode(value, UTF_8)
        }
        val separator = if ('?' in url) "&" else "?"
        val builder = java.net.http.HttpRequest.newBuilder(URI(if (query.isEmpty()) url else url + separator + query))
        request.headers.forEach { (name, value) -> builder.header(name, value) }
        if (!request.useCache) builder.header("Cache-Control", "no-cache")
        builder.method(request.method.name, request.body?.let { BodyPublishers.ofString(it) } ?: BodyPublishers.noBody())
        val response = client.send(builder.build(), BodyHandlers.ofString())
        if (response.statusCode() in 200..299) {
            RequestState.Success(response.body())
        } else {
            RequestState.Error(IOException("HTTP ${response.statusCode()} from $url"))
        }
    } catch (e: IOException) {
        RequestState.Error(e)
    } catch (e: IllegalArgumentException) {
        RequestState.Error(e)
    }
}
