/*
 * Result of a fetch that stopped, keeping the exception that says why.
 */
package com.zendevia.datatracking.internal.config.remote

internal data class Failed(val e: Exception) : RemoteConfigSource
