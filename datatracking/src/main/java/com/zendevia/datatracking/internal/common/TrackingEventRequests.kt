package com.zendevia.datatracking.internal.common

import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.internal.request.AnonymousEventRequest
import com.zendevia.datatracking.internal.request.BasePixelEventRequest

/**
 * A null list gives an empty list. Otherwise each entry becomes one request with that entry as its
 * second argument and false.
 */
internal fun createRequests(trackingUrls: List<String>?, requestName: String): List<AnonymousEventRequest> {
    return trackingUrls?.map {
        AnonymousEventRequest(
            requestName,
            it,
            false
        )
    } ?: emptyList()
}

internal fun TrackingEvent.addRequest(
    requestName: String,
    url: String? = null,
    requestLambda: BasePixelEventRequest.() -> Unit = {},
) {
    // A null or empty url uses the constructor's default path rather than passing an empty one
    // through.
    val request = if (url.isNullOrEmpty()) {
        BasePixelEventRequest(requestName)
    } else {
        BasePixelEventRequest(requestName, path = url)
    }
    // The lambda runs before the add, so the request is fully set up before it joins the event's
    // list.
    requestLambda(request)
    this.requests.add(request)
}

/**
 * Adds a request for eventName on the default pixel path, set up by preProcessor.
 */
internal fun TrackingEvent.addPixelRequest(
    eventName: String,
    preProcessor: BasePixelEventRequest.() -> Unit = {},
) = addRequest(eventName, requestLambda = preProcessor)

/**
 * The static form of addPixelRequest, for callers that name the event.
 */
internal object TrackingEventRequests {
    fun addPixelRequest(event: TrackingEvent, name: String, preProcessor: BasePixelEventRequest.() -> Unit) =
        event.addPixelRequest(name, preProcessor)
}
