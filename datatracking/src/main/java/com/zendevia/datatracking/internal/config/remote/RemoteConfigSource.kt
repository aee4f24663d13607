/*
 * A sealed marker with no members, so its implementations must live in this module and package.
 */
package com.zendevia.datatracking.internal.config.remote

internal sealed interface RemoteConfigSource
