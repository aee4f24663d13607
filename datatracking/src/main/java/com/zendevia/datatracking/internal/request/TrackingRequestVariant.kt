package com.zendevia.datatracking.internal.request

/**
 * A request that the enrichers fill: root fields through put and putAll, nested fields through
 * putAllNested or eventProperties.
 */
interface TrackingRequestVariant : TrackingRequest {
    val eventName: String
    val eventProperties: MutableMap<String, Any?>

    fun put(key: String, value: Any?)

    fun putAll(fields: Map<String, Any?>)

    fun putAllNested(fields: Map<String, Any?>)
}
