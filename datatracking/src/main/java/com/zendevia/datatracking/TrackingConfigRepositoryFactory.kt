package com.zendevia.datatracking

import com.zendevia.core.vastparser.XmlVastParser
import com.zendevia.datatracking.internal.config.local.LocalConfig
import com.zendevia.datatracking.internal.config.remote.RemoteConfig
import com.zendevia.datatracking.internal.config.repo.TrackingConfigRepository
import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.utility.EnvironmentInfoProvider

/**
 * Returns the EventTrackingRepository interface, so callers never see that a
 * TrackingConfigRepository is what gets built.
 */
internal class TrackingConfigRepositoryFactory(
    private val module: DiModule
): (ParametersHolder) -> EventTrackingRepository {
    /**
     * params is ignored; each dependency is resolved from module with its own fresh, empty
     * ParametersHolder.
     */
    override fun invoke(params: ParametersHolder): EventTrackingRepository {
        // clientId, sessionId, deviceId and embedInstanceId are all String bindings told apart
        // only by qualifier. Keep each qualifier matched to its argument, or ids are swapped
        // without any compile error.
        return TrackingConfigRepository(
            remoteConfig = module.provide(createKey("", RemoteConfig::class.java), ParametersHolder()),
            xmlVastParser = module.provide(createKey("", XmlVastParser::class.java), ParametersHolder()),
            productInfoProvider = module.provide(createKey("", ProductInfoProvider::class.java), ParametersHolder()),
            environmentInfoProvider = module.provide(createKey("", EnvironmentInfoProvider::class.java), ParametersHolder()),
            embedInstanceId = module.provide(createKey("embedInstanceId", String::class.java), ParametersHolder()),
            feedResourceInfoProvider = module.provide(createKey("", FeedResourceInfoProvider::class.java), ParametersHolder()),
            clientId = module.provide(createKey("CLIENT_ID_QUALIFIER", String::class.java), ParametersHolder()),
            presentation = module.provide(createKey("", Presentation::class.java), ParametersHolder()),
            sessionId = module.provide(createKey("SESSION_ID_QUALIFIER", String::class.java), ParametersHolder()),
            localConfig = module.provide(createKey("", LocalConfig::class.java), ParametersHolder()),
            deviceId = module.provide(createKey("DEVICE_ID_QUALIFIER", String::class.java), ParametersHolder()),
            layout = module.provide(createKey("", PlayerLayout::class.java), ParametersHolder()),
            type = module.provide(createKey("", AppContextType::class.java), ParametersHolder()),
            // The key is registered with the boxed java.lang.Boolean class
            vastAutoPlay = module.provide(createKey("VAST_AUTO_PLAY_QUALIFIER", Boolean::class.javaObjectType), ParametersHolder())
        )
    }
}
