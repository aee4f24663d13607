// Stand-in for the SDK's feed model (com.zendevia.common.feed).
package com.zendevia.common.feed

import com.zendevia.common.video.Badge

abstract class FeedElement(
    val id: String,
    val variant: String,
    val posterId: String?,
    val channelId: String?,
)

class Video(
    id: String,
    variant: String,
    posterId: String? = null,
    channelId: String? = null,
    val badge: Badge? = null,
    val vastTag: String? = null,
) : FeedElement(id, variant, posterId, channelId)

class Streamable(
    id: String,
    variant: String,
    val status: String,
    posterId: String? = null,
    channelId: String? = null,
) : FeedElement(id, variant, posterId, channelId)

@get:JvmName("videoIdOf")
val FeedElement.videoId: String get() = id

fun FeedElement.getVideoId(): String = id

/** What a feed shows. */
sealed class FeedResource {
    object Discovery : FeedResource()
    class Channel(val channelId: String) : FeedResource()
    class ChannelHashtag(val channelId: String, val hashtagFilterExpression: String) : FeedResource()
    class DynamicContent(val channelId: String) : FeedResource()
    class Playlist(val channelId: String, val playlistId: String) : FeedResource()
    class PlaylistGroup : FeedResource()
    class Sku(val channelId: String) : FeedResource()
    class ChannelVideo(val channelId: String) : FeedResource()
    class ShareUrl : FeedResource()
    class SingleContent : FeedResource()
    class VideoADs(val channelId: String) : FeedResource()
}
