/*
 * Writes a flat set of environment, product and feed context fields into each
 * BaseNabooEventRequest of an event and leaves other request types untouched. Values come from the
 * environment and product providers, the constructor ids and the optional feed provider. A
 * VisitorEvent also adds autoplay, play-trigger, app-context and layout fields derived from its
 * playable.
 */
package com.zendevia.datatracking.internal.enricher.general

import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.PlayerLayout
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.datatracking.internal.enricher.EventEnricher
import com.zendevia.datatracking.internal.request.BaseNabooEventRequest
import com.zendevia.utility.EnvironmentInfoProvider

class RequestContextEnricher(
    private val environmentInfoProvider: EnvironmentInfoProvider,
    private val productInfoProvider: ProductInfoProvider,
    private val embedInstanceId: String,
    private val clientId: String,
    private val feedResourceInfoProvider: FeedResourceInfoProvider?,
) : EventEnricher {
    override suspend fun enrich(event: TrackingEvent) {
        // The map is rebuilt for each matching request, although its contents do not depend on the
        // request.
        event.requests.filterIsInstance<BaseNabooEventRequest>().forEach { request ->
            val contextFields = HashMap<String, Any?>().apply {
                // A missing feed provider or feed value becomes an empty string rather than an
                // absent key, so context, channel_id and playlist_id are always present.
                // app_version gets the same treatment.
                put(KEY_CONTEXT, feedResourceInfoProvider?.feedType ?: "")
                put(KEY_OS_VERSION, environmentInfoProvider.osVersion)
                put(KEY_OS_NAME, environmentInfoProvider.os)
                put(KEY_PRODUCT, productInfoProvider.productName)
                put(KEY_PRODUCT_VERSION, productInfoProvider.productVersion)
                put(KEY_APP_VERSION, environmentInfoProvider.hostAppVersionName ?: "")
                put(KEY_COUNTRY, environmentInfoProvider.countryCode)
                put(KEY_LOCALE, environmentInfoProvider.language)
                put(KEY_TRACK_VERSION, productInfoProvider.productTrackVersion)
                put(KEY_PLATFORM, environmentInfoProvider.platform)
                put(KEY_OAUTH_APP_UID, clientId)
                put(KEY_EMBED_INSTANCE_ID, embedInstanceId)
                // Non-visitor events get none of these four keys.
                if (event is VisitorEvent) {
                    // Only autoplay == true selects embed_grid. A false flag or a null playable
                    // gives embed_player.
                    val appContextType =
                        if (event.playable?.autoplay == true) VALUE_EMBED_GRID else VALUE_EMBED_PLAYER
                    put(KEY_APP_CONTEXT_TYPE, appContextType)
                    val playable = event.playable
                    // Kotlin's nullable toString yields "true", "false", or "null" when there is
                    // no playable.
                    put(KEY_AUTOPLAY, playable?.autoplay.toString())
                    put(KEY_PLAY_TRIGGER, playable?.playTriggerType?.value ?: "")
                    // Always the default layout, whatever the event.
                    put(KEY_INITIAL_PLAYER_LAYOUT, PlayerLayout.DEFAULT)
                }
                put(KEY_CHANNEL_ID, feedResourceInfoProvider?.channelId ?: "")
                put(KEY_PLAYLIST_ID, feedResourceInfoProvider?.playlistId ?: "")
            }
            request.putAll(contextFields)
        }
    }

    /**
     * Only some keys are public. channel_id and playlist_id here lack the leading underscore that
     * ContextEnricher uses for its nested keys.
     */
    companion object {
        const val KEY_AUTOPLAY = "autoplay"
        const val KEY_CHANNEL_ID = "channel_id"
        const val KEY_PLAYLIST_ID = "playlist_id"
        const val KEY_EMBED_INSTANCE_ID = "embed_instance_id"
        const val KEY_APP_CONTEXT_TYPE = "app_context_type"
        const val KEY_PLAY_TRIGGER = "play_trigger"
        private const val KEY_TRACK_VERSION = "track_version"
        private const val KEY_OS_VERSION = "os_version"
        private const val KEY_OS_NAME = "os_name"
        private const val KEY_COUNTRY = "country"
        private const val KEY_APP_VERSION = "app_version"
        private const val KEY_LOCALE = "locale"
        private const val KEY_CONTEXT = "context"
        private const val KEY_PLATFORM = "platform"
        private const val KEY_PRODUCT = "product"
        private const val KEY_PRODUCT_VERSION = "product_version"
        private const val KEY_OAUTH_APP_UID = "oauth_app_uid"
        const val KEY_INITIAL_PLAYER_LAYOUT = "initial_player_layout"
        const val VALUE_EMBED_GRID = "embed_grid"
        const val VALUE_EMBED_PLAYER = "embed_player"
    }
}
