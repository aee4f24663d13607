// Stand-in for the SDK's DI container (com.zendevia.di): a module of bindings.
package com.zendevia.di.module

import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import java.util.concurrent.ConcurrentHashMap

/**
 * Bindings keyed by qualifier and erased class. A single is built once per module, a factory on
 * each call. A binding's own injections look in this module, then in GlobalDiScope.
 */
class DiModule {
    private val factories = ConcurrentHashMap<Key<*>, () -> Any>()
    private val singles = ConcurrentHashMap<Key<*>, () -> Any>()
    private val instances = ConcurrentHashMap<Key<*>, Lazy<Any>>()

    inline fun <reified T : Any> singleProvide(qualifier: String = "", noinline definition: DiModule.() -> T) =
        bind(createKey(qualifier, T::class.java), single = true) { definition() }

    inline fun <reified T : Any> factoryProvide(qualifier: String = "", noinline definition: DiModule.() -> T) =
        bind(createKey(qualifier, T::class.java), single = false) { definition() }

    inline fun <reified T : Any> inject(qualifier: String = ""): T =
        provide(createKey(qualifier, T::class.java), ParametersHolder())

    inline fun <reified T : Any> injectOrNull(qualifier: String = ""): T? =
        provideOrNull(createKey(qualifier, T::class.java), ParametersHolder())

    fun bind(key: Key<*>, single: Boolean, definition: () -> Any) {
        (if (single) singles else factories)[key] = definition
    }

    fun <T> provide(key: Key<T>, params: ParametersHolder): T =
        provideOrNull(key, params) ?: error("No value found for type ${key.type} (${key.qualifier})")

    fun <T> provideOrNull(key: Key<T>, params: ParametersHolder): T? =
        provideOwn(key, params) ?: GlobalDiScope.provide(key, params)

    /** This module's own binding for key, or null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> provideOwn(key: Key<T>, params: ParametersHolder): T? {
        factories[key]?.let { return it() as T }
        val single = singles[key] ?: return null
        return instances.computeIfAbsent(key) { SynchronizedLazyImpl(single, null) }.value as T
    }

    /** Forgets the singles built so far, as when the module is unloaded. */
    fun release() {
        instances.clear()
    }
}
