/*
 * Result of a fetch that completed, holding the response body as text.
 */
package com.zendevia.datatracking.internal.config.remote

internal data class Success(val value: String) : RemoteConfigSource
