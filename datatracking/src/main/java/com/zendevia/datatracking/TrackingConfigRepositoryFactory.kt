/*
 * Builds the event tracking repository by resolving its fourteen collaborators from a DiModule
 * each time the factory function is invoked. Config comes from a remote fetcher and a local store.
 * The ids, presentation, player layout, app context type and autoplay flag are each pulled as
 * separate bindings. The client and device id keys match those that CoreRootFieldsEnricherFactory
 * reads, so both factories look up the same bindings.
 */
package com.zendevia.datatracking

import com.zendevia.core.vastparser.XmlVastParser
import com.zendevia.datatracking.internal.config.local.LocalConfigStore
import com.zendevia.datatracking.internal.config.remote.RemoteConfigFetcher
import com.zendevia.datatracking.internal.config.repo.EventTrackingRepositoryImpl
import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.utility.EnvironmentInfoProvider

/**
 * Returns the EventTrackingRepository interface, so callers never see that an
 * EventTrackingRepositoryImpl is what gets built.
 */
internal class TrackingConfigRepositoryFactory(
    private val module: DiModule
): (ParametersHolder) -> EventTrackingRepository {
    /**
     * The params argument is not used, and each dependency is requested with its own empty
     * ParametersHolder, so nothing from the caller reaches the repository.
     */
    override fun invoke(params: ParametersHolder): EventTrackingRepository {
        // clientId, deviceId and embedInstanceId are all String bindings told apart
        // only by qualifier. Keep each qualifier matched to its argument, or ids are swapped
        // without any compile error.
        return EventTrackingRepositoryImpl(
            configDownloadManager = module.provide(createKey("", RemoteConfigFetcher::class.java), ParametersHolder()),
            xmlVastParser = module.provide(createKey("", XmlVastParser::class.java), ParametersHolder()),
            productInfoProvider = module.provide(createKey("", ProductInfoProvider::class.java), ParametersHolder()),
            environmentInfoProvider = module.provide(createKey("", EnvironmentInfoProvider::class.java), ParametersHolder()),
            embedInstanceId = module.provide(createKey("embedInstanceId", String::class.java), ParametersHolder()),
            feedResourceInfoProvider = module.provide(createKey("", FeedResourceInfoProvider::class.java), ParametersHolder()),
            clientId = module.provide(createKey("CLIENT_ID_QUALIFIER", String::class.java), ParametersHolder()),
            presentation = module.provide(createKey("", Presentation::class.java), ParametersHolder()),
            sessionManager = module.provide(createKey("", SessionManager::class.java), ParametersHolder()),
            configCache = module.provide(createKey("", LocalConfigStore::class.java), ParametersHolder()),
            guestId = module.provide(createKey("DEVICE_ID_QUALIFIER", String::class.java), ParametersHolder()),
            playerLayout = module.provide(createKey("", PlayerLayout::class.java), ParametersHolder()),
            appContextType = module.provide(createKey("", AppContextType::class.java), ParametersHolder()),
            // The key is registered with the boxed java.lang.Boolean class
            autoplay = module.provide(createKey("VAST_AUTO_PLAY_QUALIFIER", Boolean::class.javaObjectType), ParametersHolder())
        )
    }
}
