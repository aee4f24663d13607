package com.zendevia.datatracking.internal.common

import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.internal.request.AnonymousEventRequest
import com.zendevia.datatracking.internal.request.BasePixelEventRequest

/**
 * A null list gives an empty list. Otherwise each entry becomes one request with that entry as its
 * second argument and false.
 */
fun createRequests(fireworkPercentList: List<String>?, requestName: String): List<AnonymousEventRequest> {
    return fireworkPercentList?.map {
        AnonymousEventRequest(
            requestName,
            it,
            false
        )
    } ?: emptyList()
}

fun TrackingEvent.addRequest(
    requestName: String,
    url: String? = null,
    requestLambda: (BasePixelEventRequest) -> Unit = {},
) {
    // A null or empty url uses the constructor's default url rather than passing an empty one
    // through.
    val request = if (url.isNullOrEmpty()) {
        BasePixelEventRequest(requestName)
    } else {
        BasePixelEventRequest(requestName, url = url)
    }
    // The lambda runs before the add, so the request is fully set up before it joins the event's
    // list.
    requestLambda(request)
    this.requests.add(request)
}
