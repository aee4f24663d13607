package com.zendevia.datatracking.internal.request;

/**
 * Adds no members; the TrackingRequest contract applies unchanged.
 */
public interface TrackingRequestVariant extends TrackingRequest {
}
