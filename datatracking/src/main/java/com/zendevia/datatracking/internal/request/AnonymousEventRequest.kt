/*
 * Wraps a tracking request whose url is the event name and whose body is the full web address,
 * with no headers. The request is retryable exactly when it is functional, and equals and hashCode
 * both use all three constructor fields.
 */
package com.zendevia.datatracking.internal.request

import com.zendevia.datatracking.HashCombiner

internal class AnonymousEventRequest(
    private val eventName: String,
    private val fullWebAddress: String,
    private val functional: Boolean
) : TrackingRequest {
    override val isRetryable: Boolean = functional

    override val url: String
        get() = eventName
    override val body: String
        get() = fullWebAddress
    override val headers: Map<String, String>
        get() = mapOf()

    override fun toString(): String {
        return "AnonymousEventRequest(eventName=$eventName, fullWebAddress=$fullWebAddress, isFunctional=$functional)"
    }

    override fun hashCode(): Int {
        val result = eventName.hashCode() * 31
        // The event name's hash times 31 is combined with the address through HashCombiner, and 1
        // is added for functional requests. Equal requests therefore hash equally.
        return HashCombiner.combineHash(fullWebAddress, result, 31) + if (functional) 1 else 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnonymousEventRequest) return false

        if (eventName != other.eventName) return false
        if (fullWebAddress != other.fullWebAddress) return false
        if (functional != other.functional) return false

        return true
    }
}
