/*
 * Builds one map of environment, product, session and identity values when the enricher is
 * constructed. On each enrich call it copies that map into every TrackingRequestVariant of the
 * event, together with a timestamp read for that request and the event's own root fields. Requests
 * of any other type are left untouched.
 */
package com.zendevia.datatracking.internal.enricher.general

import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.internal.enricher.EventEnricher
import com.zendevia.datatracking.internal.request.TrackingRequestVariant
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.TimeHelper

/** Adds device, session, product and timing fields to the root of every event request. */
internal class CoreRootFieldsEnricher(
    clientId: String,
    private val deviceId: String,
    environmentInfoProvider: EnvironmentInfoProvider,
    productInfoProvider: ProductInfoProvider,
    sessionId: String,
    private val timeHelper: TimeHelper
) : EventEnricher {

    /**
     * The providers are read only once, at construction, so every event reuses these values;
     * deviceId fills both device_id and guest_id.
     */
    private val coreFields = hashMapOf<String, Any?>(
        "os_name" to environmentInfoProvider.os,
        "os_version" to environmentInfoProvider.osVersion,
        "platform" to environmentInfoProvider.platform,
        "product" to productInfoProvider.productName,
        "product_version" to productInfoProvider.productVersion,
        "session_id" to sessionId,
        "device_id" to deviceId,
        "oauth_app_uid" to clientId,
        "guest_id" to deviceId
    )

    override suspend fun enrich(event: TrackingEvent) {
        event.requests.forEach { request ->
            when (request) {
                is TrackingRequestVariant -> {
                    // Event time and upload time share this single reading, so both keys always
                    // hold the same value within one request.
                    val currentTime = timeHelper.nowTimeISO
                    // The map is copied so that the timestamps and per-event fields never end up
                    // in the shared coreFields map.
                    val eventRequestCoreFields = coreFields.toMutableMap()
                        .apply {
                            this["client_event_time"] = currentTime
                            this["client_upload_time"] = currentTime
                            // Added last, so any key in additionalRootFields replaces a core field
                            // or timestamp with the same name.
                            putAll(event.additionalRootFields)
                        }

                    // Because putAll runs after this put, a visitor_id supplied in
                    // additionalRootFields overwrites the device id set here.
                    request.put("visitor_id", deviceId)
                    request.putAll(eventRequestCoreFields)
                }
                else -> {}
            }
        }
    }
}
