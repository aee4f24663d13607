/*
 * Builds a request for one fixed event name that is always functional and therefore retryable. Its
 * body is the Naboo base URL resolved from GlobalDiScope followed by the endpoint, and its headers
 * are a snapshot of the fields added with putAll. Equality and hashing use only the event name,
 * endpoint and flag, so two requests with the same endpoint but different fields compare equal.
 */
package com.zendevia.datatracking.internal.request

import com.zendevia.datatracking.HashCombiner
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import java.util.concurrent.ConcurrentHashMap

/**
 * BaseNabooEventRequest sends the video_started_playing event to an endpoint under the Naboo base URL.
 */
internal class BaseNabooEventRequest(
    private val endPoint: String,
): TrackingRequest {
    private val eventName: String = "video_started_playing"
    private val functional: Boolean = true

    override val isRetryable: Boolean = functional

    override val url: String
        get() = eventName
    override val body: String
        get() = baseUrl + endPoint

    /**
     * Concurrent map, so putAll and reads of headers may run on different threads.
     */
    private val queryParams: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    override val headers: Map<String, String>
        get() = queryParams.toMap()

    /**
     * Resolved once at construction; when the DI scope has no value, construction throws.
     */
    private val baseUrl: String = GlobalDiScope.provide(
        createKey("NABOO_BASE_URL_QUALIFIER", String::class.java),
        ParametersHolder()
    ) as String? ?: error("No value found for type " + String::class.java)

    /**
     * The fields become the JSON body that TrackingEventSender posts, each value as its string.
     */
    fun putAll(fields: Map<String, Any?>) {
        // A null value is stored as the text "null", because Kotlin's toString on a null Any?
        // yields that string. A repeated key overwrites the earlier value.
        fields.forEach { (key, value) -> queryParams[key] = value.toString() }
    }

    override fun toString(): String {
        return "BaseNabooEventRequest(eventName=$eventName, endPoint=$endPoint, isFunctional=$functional)"
    }

    override fun hashCode(): Int {
        val result = eventName.hashCode() * 31
        return HashCombiner.combineHash(endPoint, result, 31) + if (functional) 1 else 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseNabooEventRequest) return false
        if (eventName != other.eventName) return false
        if (endPoint != other.endPoint) return false
        if (functional != other.functional) return false

        return true
    }

}
