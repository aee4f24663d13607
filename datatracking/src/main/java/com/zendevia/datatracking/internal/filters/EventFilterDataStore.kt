package com.zendevia.datatracking.internal.filters

/**
 * DataStore for OncePerPlayable event filter
 */
internal class EventFilterDataStore {

    /**
     * Maps each playable id to the event names already recorded for it.
     */
    private val alreadySentEvent = mutableMapOf<String, MutableSet<String>>()

    /**
     * Indicates if event already send to specific playable
     * @param playableId - playable id
     * @param eventName - event name
     */
    fun isSent(playableId: String?, eventName: String?): Boolean {
        // A null playable id or a playable with nothing stored yields false.
        return playableId?.let { alreadySentEvent[it] }?.contains(eventName) ?: false
    }

    /**
     * Store send event store for specific playable
     * @param playableId - playable id
     * @param eventName - event name
     */
    fun store(playableId: String?, eventName: String?) {
        // Calls with a null id or name record nothing.
        if (playableId != null && eventName != null) {
            alreadySentEvent.getOrPut(playableId) { mutableSetOf() }.add(eventName)
        }
    }

    /**
     * Release events send store
     */
    fun releaseAll() {
        alreadySentEvent.clear()
    }
}
