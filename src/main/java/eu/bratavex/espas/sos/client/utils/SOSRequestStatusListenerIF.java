package eu.bratavex.espas.sos.client.utils;

import eu.bratavex.espas.sos.client.SOSRequestStatus;

/**
 * Receives the status changes of a SOS request: of the whole request, of each provider, of each
 * query sent to a provider and of each transformation.
 */
public interface SOSRequestStatusListenerIF {

    void reportSOSRequestStatus(SOSRequestStatus status);

    void reportSOSRequestProviderStatus(String providerId, SOSRequestStatus status);

    void reportSOSRequestObservationStatus(String providerId, String propertyId, String offeringId, String datetimerange,
            SOSRequestStatus status);

    void reportSOSTransformationStatus(SOSRequestStatus status, String userId, String transformationName, String description);
}
