package com.zendevia.datatracking.example

import com.google.gson.Gson
import com.zendevia.authentication.Authenticator
import com.zendevia.authentication.Token
import com.zendevia.common.AsteriskNotationFilterMatcher
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Video
import com.zendevia.common.video.Badge
import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.datatracking.AppContextType
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.NABOO_BASE_URL_QUALIFIER
import com.zendevia.datatracking.PIXEL_BASE_URL_QUALIFIER
import com.zendevia.datatracking.PlayerLayout
import com.zendevia.datatracking.Presentation
import com.zendevia.datatracking.dataTrackingServiceModule
import com.zendevia.datatracking.dataTrackingServiceScopedModule
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.module
import com.zendevia.environmentsettings.CommerceTrackingConfig
import com.zendevia.environmentsettings.EnvironmentConfig
import com.zendevia.environmentsettings.EnvironmentSettings
import com.zendevia.environmentsettings.EnvironmentSettingsRepository
import com.zendevia.network.http.HttpClient
import com.zendevia.player.common.PlayTriggerType
import com.zendevia.player.common.Playable
import com.zendevia.server.StandInServer
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.storage.KeyValueStorage
import com.zendevia.tracking.filter.TrackingFilter
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.TimeHelper

/** The environment settings the host loads, with its commerce tracking config. */
val hostSettings = EnvironmentSettings(
    EnvironmentConfig(
        CommerceTrackingConfig(
            trafficSourceTrackingKeys = listOf("utm_*", "gclid"),
            trafficSourceTrackingExpirationHours = 24,
            engagementTrackingExpirationHours = 24,
            engagementTrackingBlockList = listOf("livestream:*"),
            engagementTrackingAllowList = listOf("livestream:send_chat"),
        ),
    ),
)

/** The host's clock, which a test can move forward. */
class HostClock : TimeHelper() {
    @Volatile
    var offsetMillis = 0L

    override fun getNowTimeMillis() = super.getNowTimeMillis() + offsetMillis
}

/**
 * Does the SDK player's part: starts the stand-in server, binds every outside class the module
 * injects, loads the modules into GlobalDiScope and takes the tracker from the scoped module.
 */
class Host(
    feedResource: FeedResource = FeedResource.Channel(channelId = "channel-1"),
    trackingFilter: TrackingFilter = TrackingFilter { false },
    token: String = "token-1",
    settings: EnvironmentSettingsRepository = EnvironmentSettingsRepository(hostSettings),
    sessionManager: SessionManager = SessionManager(),
) : AutoCloseable {
    val server = StandInServer()
    val storage = KeyValueStorage()
    val clock = HostClock()

    private val hostModule = module {
        singleProvide<String>(PIXEL_BASE_URL_QUALIFIER) { server.url + "/" }
        singleProvide<String>(NABOO_BASE_URL_QUALIFIER) { server.url }
        singleProvide<String>("CLIENT_ID_QUALIFIER") { "client-1" }
        singleProvide<String>("DEVICE_ID_QUALIFIER") { "device-1" }
        singleProvide<String>("embedInstanceId") { "embed-1" }
        singleProvide<Boolean>("VAST_AUTO_PLAY_QUALIFIER") { false }
        singleProvide { HttpClient(baseUrl = server.url) }
        singleProvide { Authenticator(Token(token)) }
        singleProvide { trackingFilter }
        singleProvide { storage }
        singleProvide { Gson() }
        singleProvide<TimeHelper> { clock }
        singleProvide { AsteriskNotationFilterMatcher() }
        singleProvide { settings }
        singleProvide { EnvironmentInfoProvider("jvm", "1.0.0") }
        singleProvide { ProductInfoProvider("video-sdk", "1.0.0", "1") }
        singleProvide { sessionManager }
        singleProvide { feedResource }
        singleProvide { Presentation.GRID }
        singleProvide { PlayerLayout.DEFAULT }
        singleProvide { AppContextType.EMBED_PLAYER }
    }

    init {
        GlobalDiScope.loadModules(dataTrackingServiceModule, hostModule)
    }

    val scoped = dataTrackingServiceScopedModule
    internal val tracker: EventTracker = scoped.inject()

    /** A binding of the global scope, as the host takes PurchaseTracker or TrafficSourceRepository. */
    inline fun <reified T : Any> global(): T = GlobalDiScope.provide(createKey("", T::class.java), ParametersHolder())!!

    /** The requests received so far that match, waiting up to 5 s for count of them. */
    fun await(count: Int = 1, match: (StandInServer.Received) -> Boolean): List<StandInServer.Received> {
        waitFor { server.received.count(match) >= count }
        return server.received.filter(match)
    }

    /** Waits up to 5 s for condition. */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    /** Waits until no request has come in for 400 ms. */
    fun settle() {
        var seen = -1
        while (seen != server.received.size) {
            seen = server.received.size
            Thread.sleep(400)
        }
    }

    override fun close() {
        GlobalDiScope.unloadModules(dataTrackingServiceModule, hostModule)
        server.close()
    }
}

/** A playable of a video on channel-9, ad-badged when it has a VAST tag. */
fun videoPlayable(id: String = "video-1", vastTag: String? = null, autoplay: Boolean = false) = Playable(
    id = id,
    payload = Video(id, "variant-1", channelId = "channel-9", badge = vastTag?.let { Badge.AD }, vastTag = vastTag),
    playTriggerType = if (autoplay) PlayTriggerType.AUTOPLAY else PlayTriggerType.CLICK_PLAY,
    variant = "variant-1",
    duration = 30_000,
    autoplay = autoplay,
)

/** VAST XML of one inline ad whose body is given. */
fun vastXml(adBody: String) = """<VAST version="3.0"><Ad id="ad-1"><InLine>$adBody</InLine></Ad></VAST>"""
