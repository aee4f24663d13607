/*
 * Builds a CoreRootFieldsEnricher by resolving each of its six dependencies from the given
 * DiModule. The class itself is the factory function, taking a ParametersHolder.
 */
package com.zendevia.datatracking

import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.datatracking.internal.enricher.general.CoreRootFieldsEnricher
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.TimeHelper

internal class CoreRootFieldsEnricherFactory(
    private val module: DiModule
) : (ParametersHolder) -> CoreRootFieldsEnricher {
    override fun invoke(params: ParametersHolder): CoreRootFieldsEnricher {
        // The params argument is not used, and every lookup passes a fresh empty ParametersHolder.
        // The three String values are told apart only by their qualifiers, and an empty qualifier
        // is used for bindings found by type alone.
        return CoreRootFieldsEnricher(
            clientId = module.provide(createKey("CLIENT_ID_QUALIFIER", String::class.java), ParametersHolder()),
            deviceId = module.provide(createKey("DEVICE_ID_QUALIFIER", String::class.java), ParametersHolder()),
            environmentInfoProvider = module.provide(createKey("", EnvironmentInfoProvider::class.java), ParametersHolder()),
            productInfoProvider = module.provide(createKey("", ProductInfoProvider::class.java), ParametersHolder()),
            sessionId = module.provide(createKey("SESSION_ID_QUALIFIER", String::class.java), ParametersHolder()),
            timeHelper = module.provide(createKey("", TimeHelper::class.java), ParametersHolder())
        )
    }
}
