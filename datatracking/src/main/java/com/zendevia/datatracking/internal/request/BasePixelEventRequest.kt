/*
 * Builds a non-retryable request for the pixel endpoint whose body is the base URL, the path, a
 * slash and the event name. For example, path "trk" and event "x" give base + "trk/x". Root fields
 * are stored as strings, while nested properties keep their raw values and are serialized by Gson
 * into one "event_properties" header only when there are any. Equality and hashing ignore both
 * maps.
 */
package com.zendevia.datatracking.internal.request

import com.google.gson.Gson
import com.zendevia.datatracking.HashCombiner
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl

/**
 * BasePixelEventRequest is used to track events on the pixel endpoint.
 *
 * @property path to use endpoint variants if needed, like trk/${eventName}.
 */
internal class BasePixelEventRequest(
    override val eventName: String,
    private val path: String = "trk"
) : TrackingRequestVariant {
    private val functional = false
    /**
     * Gson is resolved on the first headers read that has properties, not at construction, so a
     * missing binding fails at that read.
     */
    private val gsonLazy = ParametersHolder().let { parameters ->
        SynchronizedLazyImpl({
            GlobalDiScope.provide(createKey("", Gson::class.java), parameters) as Gson?
                ?: error("No value found for type " + Gson::class.java)
        }, null)
    }

    override val isRetryable: Boolean
        get() = functional
    override val url: String
        get() = eventName
    override val body: String
        get() = "$baseUrl$path/$eventName"

    private val queryParams: MutableMap<String, String> = HashMap()
    override val eventProperties: MutableMap<String, Any?> = HashMap()

    /**
     * Unlike Gson, the base URL is resolved at construction and throws if absent.
     */
    private val baseUrl: String = GlobalDiScope.provide(
        createKey("PIXEL_BASE_URL_QUALIFIER", String::class.java),
        ParametersHolder()
    ) as String? ?: error("No value found for type " + String::class.java)

    override val headers: Map<String, String>
        get() {
            // A copy is made so that adding the properties entry never changes queryParams. Each
            // read serializes the properties again.
            val params = HashMap(queryParams)
            if (eventProperties.isNotEmpty()) {
                // Any root field that was put under "event_properties" is replaced here by the
                // serialized properties.
                params[PROPERTIES_KEY] = gsonLazy.value.toJson(eventProperties)
            }
            return params
        }

    /**
     * Root fields become query parameters; nested fields become event properties.
     */
    override fun put(key: String, value: Any?) {
        // A null value becomes the text "null", and an existing key is overwritten.
        queryParams[key] = value.toString()
    }

    override fun putAll(fields: Map<String, Any?>) = fields.forEach { (key, value) -> put(key, value) }

    /**
     * Existing property keys are overwritten by the incoming map.
     */
    override fun putAllNested(fields: Map<String, Any?>) = eventProperties.putAll(fields)

    fun addProperty(key: String, value: Any?) {
        eventProperties[key] = value
    }

    fun addProperties(properties: Map<String, Any?>) = putAllNested(properties)

    /**
     * Returns this same instance so that calls can be chained.
     */
    fun withProperty(key: String, value: Any?): BasePixelEventRequest = apply { addProperty(key, value) }

    override fun toString(): String {
        return "BasePixelEventRequest(eventName=$eventName, path=$path, isFunctional=$functional)"
    }

    override fun hashCode(): Int {
        val result = eventName.hashCode() * 31
        return HashCombiner.combineHash(path, result, 31) + if (functional) 1 else 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BasePixelEventRequest) return false

        if (eventName != other.eventName) return false
        if (path != other.path) return false
        if (functional != other.functional) return false

        return true
    }

    companion object {
        private const val PROPERTIES_KEY = "event_properties"
    }
}

/**
 * Forwards to addProperty, so the value lands in eventProperties.
 */
internal fun BasePixelEventRequest.addEventProperty(key: String, value: Any?) = addProperty(key, value)
