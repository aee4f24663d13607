package com.zendevia.datatracking.commerce

/**
 * Repository for storing information about the last engagement event that occurred
 */
interface LastEngagementEventRepository {

    /**
     * saves engagement event timestamp
     */
    suspend fun saveLastEngagementEventMillis(timestamp: Long)

    /**
     * saves channelId of the last engagement event
     */
    suspend fun saveLastChannelId(channelId: String)

    /**
     * get last channelId from last engagement event
     */
    suspend fun getLastChannelId(): String

    /**
     * saves videoId of the last engagement event
     */
    suspend fun saveLastVideoId(videoId: String)

    /**
     * get last videoId from last engagement event
     */
    suspend fun getLastVideoId(): String

    /**
     * returns timestamp of last engagement event
     */
    suspend fun getLastEngagementEventMillis(): Long
}
