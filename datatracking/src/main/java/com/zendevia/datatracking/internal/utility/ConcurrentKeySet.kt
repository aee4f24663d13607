package com.zendevia.datatracking.internal.utility

import java.util.concurrent.ConcurrentHashMap

/**
 * A thread-safe set backed by the key set of map.
 */
internal class ConcurrentKeySet<T : Any>(
    val map: ConcurrentHashMap<T, Boolean> = ConcurrentHashMap(),
) : MutableSet<T> by map.keySet(true)
