package com.zendevia.datatracking.commerce.trafficsource

import com.google.gson.annotations.SerializedName

/**
 * Data class holding traffic source information.
 * @param key - key of the traffic source
 * @param value - value of the traffic source
 * @param expirationTimestamp - expiration timestamp of the traffic source
 */
data class TrafficSource(

    @SerializedName("key")
    val key: String,

    @SerializedName("value")
    val value: String,

    @SerializedName("expirationTimestamp")
    val expirationTimestamp: Long
)
