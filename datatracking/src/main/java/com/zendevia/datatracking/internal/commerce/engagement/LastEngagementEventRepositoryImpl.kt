/*
 * Persists the timestamp, channel ID and video ID of the last engagement event in key-value
 * storage under fixed keys, and reads them back, falling back to defaults when nothing was stored.
 */
package com.zendevia.datatracking.internal.commerce.engagement

import com.zendevia.datatracking.commerce.LastEngagementEventRepository
import com.zendevia.storage.KeyValueStorage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository for storing information about the last engagement event that occurred
 */
internal class LastEngagementEventRepositoryImpl(
    private val keyValueStorage: KeyValueStorage
) : LastEngagementEventRepository {

    override suspend fun saveLastEngagementEventMillis(timestamp: Long) {
        // Only the timestamp methods switch to the IO dispatcher, while the ID methods call
        // storage on the caller's context.
        withContext(Dispatchers.IO) {
            keyValueStorage.setValue(LAST_ENGAGEMENT_EVENT_MILLIS, timestamp)
        }
    }

    override suspend fun getLastEngagementEventMillis(): Long {
        return withContext(Dispatchers.IO) {
            // Returns 0 when no engagement timestamp has been saved yet.
            keyValueStorage.getLong(LAST_ENGAGEMENT_EVENT_MILLIS, 0L)
        }
    }

    override suspend fun saveLastChannelId(channelId: String) {
        keyValueStorage.setValue(LAST_CHANNEL_ID, channelId)
    }

    override suspend fun saveLastVideoId(videoId: String) {
        keyValueStorage.setValue(LAST_VIDEO_ID, videoId)
    }

    override suspend fun getLastChannelId(): String {
        return keyValueStorage.getString(LAST_CHANNEL_ID, "")
    }

    override suspend fun getLastVideoId(): String {
        return keyValueStorage.getString(LAST_VIDEO_ID, "")
    }

    /**
     * Changing any of these key strings would make values already stored under the old key
     * unreachable.
     */
    companion object {
        const val LAST_ENGAGEMENT_EVENT_MILLIS = "last_engagement_event_millis"
        const val LAST_CHANNEL_ID = "last_channel_id_millis"
        const val LAST_VIDEO_ID = "last_video_id_millis"
    }
}
