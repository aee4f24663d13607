// Stand-in for the SDK's storage (com.zendevia.storage): key-value storage held in memory.
package com.zendevia.storage

import java.util.concurrent.ConcurrentHashMap

class KeyValueStorage {
    private val values = ConcurrentHashMap<String, Any>()

    fun setValue(key: String, value: Long) {
        values[key] = value
    }

    fun setValue(key: String, value: String) {
        values[key] = value
    }

    fun getLong(key: String, default: Long): Long = values[key] as Long? ?: default

    fun getString(key: String, default: String = ""): String = values[key] as String? ?: default

    fun clearValue(key: String) {
        values.remove(key)
    }
}
