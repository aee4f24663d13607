// Stand-in for the SDK's DI container (com.zendevia.di): keys and parameters.
package com.zendevia.di.common

/** Parameters handed to a binding when it is provided; the bindings here read none. */
class ParametersHolder

/** A binding's key: its qualifier and its erased class. */
data class Key<T>(val qualifier: String, val type: Class<T>)

fun <T> createKey(qualifier: String, type: Class<T>): Key<T> = Key(qualifier, type)
