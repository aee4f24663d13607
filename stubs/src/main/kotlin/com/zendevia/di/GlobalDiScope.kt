// Stand-in for the SDK's DI container (com.zendevia.di): the scope the host loads modules into.
package com.zendevia.di

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import java.util.concurrent.CopyOnWriteArrayList

object GlobalDiScope {
    private val modules = CopyOnWriteArrayList<DiModule>()

    fun loadModules(vararg loaded: DiModule) {
        modules.addAll(loaded)
    }

    fun unloadModules(vararg unloaded: DiModule) {
        unloaded.forEach { it.release() }
        modules.removeAll(unloaded.toSet())
    }

    /** The first loaded module's binding for key, or null. */
    fun <T> provide(key: Key<T>, params: ParametersHolder): T? =
        modules.firstNotNullOfOrNull { it.provideOwn(key, params) }
}
