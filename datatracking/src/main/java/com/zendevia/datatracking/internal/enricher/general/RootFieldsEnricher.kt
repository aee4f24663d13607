/*
 * Adds top-level identity, device, session and timing fields to each TrackingRequestVariant of an
 * event. Static environment and product values are captured once into a shared map. That map is
 * copied for each request and topped up with the current session and a timestamp before being
 * written.
 */
package com.zendevia.datatracking.internal.enricher.general

import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.internal.enricher.EventEnricher
import com.zendevia.datatracking.internal.request.TrackingRequestVariant
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.TimeHelper

class RootFieldsEnricher(
    clientId: String,
    deviceId: String,
    environmentInfoProvider: EnvironmentInfoProvider,
    productInfoProvider: ProductInfoProvider,
    private val sessionManager: SessionManager,
    private val timeHelper: TimeHelper,
) : EventEnricher {
    /**
     * This map is built once at construction; session_id is read from the session manager for
     * each request, so a new session is picked up.
     */
    private val commonFields = hashMapOf<String, Any?>(
        "os_name" to environmentInfoProvider.os,
        "os_version" to environmentInfoProvider.osVersion,
        "platform" to environmentInfoProvider.platform,
        "product" to productInfoProvider.productName,
        "product_version" to productInfoProvider.productVersion,
        "device_id" to deviceId,
        "oauth_app_uid" to clientId,
        "guest_id" to deviceId
    )
    /**
     * The device id also fills device_id and guest_id in the common fields.
     */
    private val visitorId = deviceId

    override suspend fun enrich(event: TrackingEvent) {
        event.requests.forEach {
            if (it is TrackingRequestVariant) {
                // The time is read once per request, so event time and upload time are equal.
                val currentTime = timeHelper.getNowTimeISOLocal()
                // Copying keeps the shared map unchanged across calls.
                val eventFields = commonFields.toMutableMap().apply {
                    put("session_id", sessionManager.session)
                    put("client_event_time", currentTime)
                    put("client_upload_time", currentTime)
                    // Event root fields go last, so they override any common, session or time
                    // value with the same key.
                    putAll(event.additionalRootFields)
                }
                it.put("visitor_id", visitorId)
                it.putAll(eventFields)
            }
        }
    }
}
