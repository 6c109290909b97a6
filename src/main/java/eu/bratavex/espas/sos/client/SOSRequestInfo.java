/*
 * Holds one SOS data request: observation IDs, property IDs, a list of time-period constraints for
 * each observation, and a provider id, endpoint and user set separately. The constructors fill the
 * two ID lists and the observation-to-constraints map, and addObservation and
 * setTimeConstraintList extend that map later. generateUniqueRequestId derives an id once from a
 * timestamp and these contents. getTemporalFilterEncodings turns one observation's constraints
 * into filter strings. getOfferingFor and getFeatureOfInterestFor read lookup maps that start
 * null, so their setters must be called before them.
 */
package eu.bratavex.espas.sos.client;

import edu.emory.mathcs.backport.java.util.Collections;

import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *
 *
 * The class that encapsulates all the information concerning a sos
 * request submission.
 *
 * The request is associated with a unique id which is used to
 * identify the request and can be used for the final response retrieval to the
 * user.
 *
 * It includes:
 *      - list of the Observation IDs
 *      - Time constraint for each Observation (not necessarily the same for all)
 *      - List of Properties IDs
 *
 *
 */
public class SOSRequestInfo implements SOSProviderRequestIF{

    private String uniqueRequestId;
    private List<String> observationIDList;
    private List<String> propertyIDList;
    private Map<String, List<TimePeriodConstraint>> observationTimeConstraintMap;
    private String providerId;
    private String userId;
    private URL providerEndpoint;
    private Map<String, Map<String, List<String>>> observationOfferingMappings;
    private Map<String, String> observationFoIMappings;

    /**
     * The observation IDs are the map's keys, so their order follows that map's iteration order.
     * The map is stored, not copied, so the caller's later changes show through. A null
     * propertyIDList leaves the property list empty.
     */
    public SOSRequestInfo(String uniqueRequestId, Map<String, List<TimePeriodConstraint>> observationTimeConstraintMap, List<String> propertyIDList) {
        this();
        this.uniqueRequestId = uniqueRequestId;
        this.observationIDList.addAll(observationTimeConstraintMap.keySet());
        if (propertyIDList != null)
            this.propertyIDList.addAll(propertyIDList);
        this.observationTimeConstraintMap = observationTimeConstraintMap;
    }

    public SOSRequestInfo(String uniqueRequestId, List<String> observationIDList, List<String> propertyIDList, List<TimePeriodConstraint> timeConstraintList) {
        this();
        this.uniqueRequestId = uniqueRequestId;
        this.observationIDList.addAll(observationIDList);
        this.propertyIDList.addAll(propertyIDList);
        // Every observation points to the same constraint list object, so a change made to that
        // list through one observation shows up for all of them.
        for(String obs : observationIDList) {
            this.observationTimeConstraintMap.put(obs, timeConstraintList);
        }
    }

    /**
     * No request id is set here, so generateUniqueRequestId will build one from the contents.
     */
    public SOSRequestInfo(List<String> observationIDList, List<String> propertyIDList, List<TimePeriodConstraint> timeConstraintList) {
        this();
        this.observationIDList.addAll(observationIDList);
        this.propertyIDList.addAll(propertyIDList);
        for(String obs : observationIDList) {
            this.observationTimeConstraintMap.put(obs, timeConstraintList);
        }
    }

    /**
     * The lists and the constraint map start empty; the request id and both lookup maps stay null
     * until set.
     */
    public SOSRequestInfo() {
        observationIDList = new LinkedList<String>();
        propertyIDList = new LinkedList<String>();
        observationTimeConstraintMap = new HashMap<String, List<TimePeriodConstraint>>();
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    @Override
    public String getRequestId() {
        return this.uniqueRequestId;
    }

    public void addObservation(String observationId, List<TimePeriodConstraint> constraints) {
        //if there are already temporal constraints concerning this
        //observation, merge them into the given list.
        if(observationTimeConstraintMap.containsKey(observationId)){
            // The stored constraints are appended to the caller's list, which then replaces the
            // entry, so the caller's list is changed and becomes the stored one; with stored [A]
            // and given [B] the entry ends as [B, A].
            constraints.addAll(observationTimeConstraintMap.get(observationId));
            observationTimeConstraintMap.put(observationId, constraints);
        } else
            observationTimeConstraintMap.put(observationId, constraints);

        //add to the observationID list if not already present.
        if(!observationIDList.contains(observationId))
            observationIDList.add(observationId);
    }

    /**
     *
     * Deprecated. Do not use.
     *
     */
    @Override
    @Deprecated
    public List<String> getObservationIDList() {
        // Returns the live list, so changes made by callers alter this request.
        return observationIDList;
    }

    @Override
    public List<String> getPropertyIDList() {
        return this.propertyIDList;
    }

    @Override
    public List<TimePeriodConstraint> getTimeConstraintList(String observationId) {
        // Returns null for an observation that has no entry.
        return observationTimeConstraintMap.get(observationId);
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public URL getProviderEndpoint() {
        return providerEndpoint;
    }

    public void setProviderEndpoint(URL providerEndpoint) {
        this.providerEndpoint = providerEndpoint;
    }

    public void setObservationOfferingMappings(Map<String, Map<String, List<String>>> obOffMap) {
        this.observationOfferingMappings = obOffMap;
    }

    public void setObservationFoIMappings(Map<String, String> obFoIMap) {
        this.observationFoIMappings = obFoIMap;
    }

    @Override
    public List<String> getOfferingFor(String observationId, String property) {
        // Yields an empty list when either the observation or the property has no mapping.
        if(observationOfferingMappings.containsKey(observationId) && observationOfferingMappings.get(observationId).containsKey(property)) {
            return observationOfferingMappings.get(observationId).get(property);
        }
        return Collections.emptyList();
    }



    public void setObservationIDList(List<String> observationIDList) {
        this.observationIDList = observationIDList;
    }

    public void setPropertyIDList(List<String> propertyIDList) {
        this.propertyIDList = propertyIDList;
    }

    public void setTimeConstraintList(String obsId, List<TimePeriodConstraint> timeConstraintList) {
        observationTimeConstraintMap.put(obsId, timeConstraintList);
    }

    public String generateUniqueRequestId() {
        if(uniqueRequestId == null) {
            //generate unique id
            String key = "@"+new Date().getTime() + " # ";

            //add observations
            for(String obId : observationIDList)
                key += obId + ", ";
            // Drops the trailing comma and space, then adds a section separator; with observations
            // o1 and o2 the key grows from "@T # o1, o2, " to "@T # o1, o2 # ". With no
            // observations nothing is trimmed and the key becomes "@T #  # ".
            key = (key.endsWith(", ") ? key.substring(0, key.lastIndexOf(",")) : key) + " # ";

            //add properties
            for(String propId : propertyIDList)
                key += propId + ", ";
            key = (key.endsWith(", ") ? key.substring(0, key.lastIndexOf(",")) : key) + " # ";

            //finaly add time constraints
            for(String obs : observationIDList) {
                // Each listed observation needs a constraint list in the map, since a missing
                // entry gives null here and the loop throws.
                for(TimePeriodConstraint tCon: observationTimeConstraintMap.get(obs))
                    key += tCon.toString() + ", ";
            }
            if(key.endsWith(", "))
                key = key.substring(0, key.lastIndexOf(","));
            // The id is "SOSReqID-" plus the String hash of the key, so it may be negative and
            // distinct keys can share one. It is built only while the id is null and reused after
            // that.
            uniqueRequestId = "SOSReqID-"+key.hashCode();
        }
        return uniqueRequestId;
    }

    @Override
    public String getFeatureOfInterestFor(String observationId) {
        if(observationFoIMappings.containsKey(observationId))
            return observationFoIMappings.get(observationId);
        return null;
    }

    /**
     * Function that builds the temporal filter encodings of the given observation.
     *      
     */
    @Override
    public List<String> getTemporalFilterEncodings(String obsId) {

        List<String> timeConstraintEncodingsList = new LinkedList<String>();
        try {
            // An observation without an entry gives null and throws here. A ParseException from
            // any constraint ends the loop, and the encodings gathered before it are still
            // returned.
            for(TimePeriodConstraint tConstraint : observationTimeConstraintMap.get(obsId)) {
                timeConstraintEncodingsList.addAll(tConstraint.getTimeFilterEncodings());
            }

        } catch (ParseException ex) {
            SOSRequestManager._logger.error(null, ex);
        }

        return timeConstraintEncodingsList;
    }

    @Override
    public String getRequestFilterNamespaces() {
        // The same fixed namespace declaration is returned for every request.
        return "xmlns(om,http://www.opengis.net/om/2.0)";
    }

}
