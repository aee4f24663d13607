// Stand-in for the SDK's tracking filter (com.zendevia.tracking.filter): the host decides.
package com.zendevia.tracking.filter

fun interface TrackingFilter {
    /** True when the host wants no request sent for this event name. */
    fun shouldDrop(eventName: String): Boolean
}
