// Stand-in for the SDK's DI container (com.zendevia.di): its lazy value, handed on to Kotlin's.
package com.zendevia.di.lazy

class SynchronizedLazyImpl<T>(initializer: () -> T, lock: Any?) : Lazy<T> by lazy(lock, initializer)
