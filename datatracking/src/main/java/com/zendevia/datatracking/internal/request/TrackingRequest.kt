/*
 * Describes one outgoing tracking call: its URL, headers and body, and whether it may be retried.
 */
package com.zendevia.datatracking.internal.request

interface TrackingRequest {
    val url: String
    val headers: Map<String, String>
    val body: String

    val isRetryable: Boolean
}
