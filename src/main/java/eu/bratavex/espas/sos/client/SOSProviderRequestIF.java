package eu.bratavex.espas.sos.client;

import java.net.URL;
import java.util.List;

/**
 * The part of a SOS request that concerns one data provider: what to ask its SOS service for.
 */
public interface SOSProviderRequestIF {

    String getUserId();

    String getRequestId();

    List<String> getObservationIDList();

    List<String> getPropertyIDList();

    List<TimePeriodConstraint> getTimeConstraintList(String observationId);

    String getProviderId();

    URL getProviderEndpoint();

    List<String> getOfferingFor(String observationId, String property);

    String getFeatureOfInterestFor(String observationId);

    List<String> getTemporalFilterEncodings(String observationId);

    String getRequestFilterNamespaces();
}
