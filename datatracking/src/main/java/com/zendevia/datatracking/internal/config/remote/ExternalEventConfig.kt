/*
 * Holds the full URL that fetchConfigFile downloads; an empty one fails at once.
 */
package com.zendevia.datatracking.internal.config.remote

internal data class ExternalEventConfig(
    val configFileUrl: String,
)
