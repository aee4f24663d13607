/*
 * Maps a FeedResource to the flat values that tracking reports: a feed type label, plus the
 * channel, playlist and hashtag that apply to that kind of feed, or null where none does. All four
 * values are computed once, when the object is constructed.
 */
package com.zendevia.datatracking

import com.zendevia.common.feed.FeedResource

class FeedResourceInfoProvider(
    feedResource: FeedResource,
) {
    /**
     * Every subtype is listed without an else branch, so a new FeedResource subtype stops
     * compilation here until it gets a label. For example, a ShareUrl feed reports share.
     */
    val feedType = when (feedResource) {
        is FeedResource.Discovery -> "discover"
        is FeedResource.Channel -> "channel"
        is FeedResource.ChannelHashtag -> "hashtag"
        is FeedResource.DynamicContent -> "dynamic_content"
        is FeedResource.Playlist -> "playlist"
        is FeedResource.Sku -> "sku"
        is FeedResource.ChannelVideo -> "channel_video"
        is FeedResource.ShareUrl -> "share"
        is FeedResource.SingleContent -> "video_detail"
        is FeedResource.VideoADs -> "video_ads"
        is FeedResource.PlaylistGroup -> "playlist_group"
    }

    val channelId = when (feedResource) {
        is FeedResource.Discovery -> null
        is FeedResource.Channel -> feedResource.channelId
        is FeedResource.ChannelHashtag -> feedResource.channelId
        is FeedResource.DynamicContent -> feedResource.channelId
        is FeedResource.Playlist -> feedResource.channelId
        is FeedResource.PlaylistGroup -> null
        is FeedResource.Sku -> feedResource.channelId
        is FeedResource.ChannelVideo -> feedResource.channelId
        is FeedResource.ShareUrl -> null
        is FeedResource.SingleContent -> null
        is FeedResource.VideoADs -> feedResource.channelId
    }

    /**
     * Only Playlist yields an id, and PlaylistGroup reports null for both its channel and its
     * playlist.
     */
    val playlistId = when (feedResource) {
        is FeedResource.Playlist -> feedResource.playlistId
        is FeedResource.PlaylistGroup -> null
        FeedResource.Discovery -> null
        is FeedResource.Channel -> null
        is FeedResource.ChannelHashtag -> null
        is FeedResource.DynamicContent -> null
        is FeedResource.Sku -> null
        is FeedResource.ChannelVideo -> null
        is FeedResource.ShareUrl -> null
        is FeedResource.SingleContent -> null
        is FeedResource.VideoADs -> null
    }

    /**
     * Unlike the other values this one uses else, so any new subtype quietly reports no hashtag.
     */
    val hashtag = when (feedResource) {
        is FeedResource.ChannelHashtag -> feedResource.hashtagFilterExpression
        else -> null
    }
}
