package com.zendevia.datatracking

import com.zendevia.common.feed.FeedResource

internal class FeedResourceInfoProvider(
    feedResource: FeedResource
) {
    /**
     * There is no else branch, so a new FeedResource subtype must get a label here before this
     * compiles.
     */
    val feedType = when(feedResource) {
        is FeedResource.Channel -> "channel"
        is FeedResource.ChannelHashtag -> "hashtag"
        is FeedResource.ChannelVideo -> "channel_video"
        is FeedResource.DynamicContent -> "dynamic_content"
        is FeedResource.Discovery -> "discover"
        is FeedResource.Playlist -> "playlist"
        is FeedResource.Sku -> "sku"
        is FeedResource.VideoADs -> "video_ads"
        is FeedResource.ShareUrl -> "share"
        is FeedResource.SingleContent -> "video_detail"
    }


    /**
     * Discovery, ShareUrl and SingleContent yield null; because of else, a new subtype also yields
     * null silently.
     */
    val channelId = when(feedResource) {
        is FeedResource.Channel -> feedResource.channelId
        is FeedResource.ChannelHashtag -> feedResource.channelId
        is FeedResource.DynamicContent -> feedResource.channelId
        is FeedResource.Discovery -> null
        is FeedResource.Playlist -> feedResource.channelId
        is FeedResource.Sku -> feedResource.channelId
        is FeedResource.ChannelVideo -> feedResource.channelId
        is FeedResource.VideoADs -> feedResource.channelId
        else -> null
    }

    /**
     * Null for every feed except Playlist.
     */
    val playlistId = when(feedResource) {
        is FeedResource.Playlist -> feedResource.playlistId
        else -> null
    }

    /**
     * Null for every feed except ChannelHashtag.
     */
    val hashtag = when (feedResource) {
        is FeedResource.ChannelHashtag -> feedResource.hashtagFilterExpression
        else -> null
    }
}
