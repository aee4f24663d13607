/*
 * Exposes a set of excluded event names together with an EventFilterDataStore.
 */
package com.zendevia.datatracking.internal.filters

internal interface EventFilter {
    val excludedEventNames: Set<String>
    val eventFilterDataStore: EventFilterDataStore
}
