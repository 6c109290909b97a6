/*
 * Static helpers for a harvest transformation build ids and keys from strings and DOM nodes by
 * joining and hashing them, serialize nodes, and pass geometry, vertical, temporal and
 * computation-kind lookups on to MetadataHandler, GeometryMetadataHandler and
 * TemporalMetadataHandler. One shared instance holds the database connection settings. The static
 * initializer sets it, and every later constructor call replaces it. Each geometry and vertical
 * helper passes those settings to GeometryMetadataHandler.initHandler just before delegating. Most
 * delegating helpers catch exceptions, log them at debug level and return an empty string or
 * false. The vertical-existence helper and both SRS-name helpers let exceptions reach the caller
 * instead.
 */
package eu.bratavex.espas.util;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HarvestTransformationHandler {

    /**
     * Namespace URIs used to find the role and party elements and their href attributes when
     * building responsible party ids.
     */
    private static final String ESPAS_NAMESPACE = "http://schemas.espas-fp7.eu/2.1";
    private static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";

    private static Logger _logger = Logger.getLogger(HarvestTransformationHandler.class);

    // singleton
    private static HarvestTransformationHandler selfReference;

    /**
     * Connection settings that the geometry and vertical helpers read through selfReference;
     * changing them with the setters on that instance affects every later geometry call.
     */
    private String databaseURL = "jdbc:postgresql://espas-db.example:5432";
    private String databaseName = "dnet_espas";
    private String databaseUsername = "dnet";
    private String databasePassword = "<DATABASE_PASSWORD>";

    static {

        // Runs at class load, so selfReference is set before any static helper dereferences it;
        // the constructor itself does the assignment.
        if (selfReference == null) {
            new HarvestTransformationHandler();
        }
    }

    /**
     * Each new instance replaces the shared one, so the most recently constructed object supplies
     * the database settings used by the static helpers.
     */
    public HarvestTransformationHandler() {
        selfReference = this;
    }

    public static String serializeNode(Node extentContent) throws IOException {

        // A Document is unwrapped to its root element, so a document and its root element
        // serialize the same way.
        if (extentContent instanceof Document) {
            extentContent = ((Document) extentContent).getDocumentElement();
        }
        // Strips any XML declaration the serializer emits, plus surrounding whitespace, so equal
        // elements give equal strings; getVectorRepresentationId hashes this result.
        String nodeStr = MetadataHandler.serializeNode(extentContent).replaceAll("<\\?xml.*\\?>", "").trim();

        _logger.debug("Node serialization outcome :\n" + nodeStr);

        return nodeStr;

    }

    /**
     * Joins the non-empty parts with "_", hashes the joined text with String.hashCode and prefixes
     * mainEntityId with no separator. For example, ("M", "a", null, "c") builds "_a_c", drops the
     * leading "_" to give "a_c", and returns "M" followed by the decimal hash of "a_c", which may
     * carry a minus sign.
     */
    public static String getLocationId(String mainEntityId, String part1, String part2, String part3) {

        String locationId = "";
        if (part1 != null && !part1.isEmpty()) {
            locationId += "_" + part1;
        }

        if (part2 != null && !part2.isEmpty()) {
            locationId += "_" + part2;
        }

        if (part3 != null && !part3.isEmpty()) {
            locationId += "_" + part3;
        }

        // replaceFirst removes only the first underscore, which is the one added before the first
        // non-empty part; underscores inside the parts are kept.
        locationId = locationId.replaceFirst("_", "");
        locationId.trim();
        // From here on the joined text is replaced by its hash, so different part combinations are
        // told apart only by their hash values.
        locationId = locationId.hashCode() + "";

        if (mainEntityId != null && !mainEntityId.isEmpty()) {
            locationId = mainEntityId + locationId;
        }
        
        return locationId;
    }

    /**
     * Uses the same joining as getLocationId but skips the hashing, so the parts stay readable:
     * ("M", "x", "y", null) gives "Mx_y".
     */
    public static String getResourceId(String mainEntityId, String part1, String part2, String part3) {

        String locationId = "";
        if (part1 != null && !part1.isEmpty()) {
            locationId += "_" + part1;
        }

        if (part2 != null && !part2.isEmpty()) {
            locationId += "_" + part2;
        }

        if (part3 != null && !part3.isEmpty()) {
            locationId += "_" + part3;
        }

        locationId = locationId.replaceFirst("_", "");
        locationId.trim();

        if (mainEntityId != null && !mainEntityId.isEmpty()) {
            locationId = mainEntityId + locationId;
        }
        
        return locationId;
    }

    /**
     * The description is hashed as a whole; a null description passes the log line but throws
     * NullPointerException at hashCode.
     */
    public static String getSourceId(String description) {

        _logger.log(Priority.INFO, "getSourceId" + description);

        return description.hashCode() + "";

    }

    /**
     * Builds the responsible party id prefixed by the id of the main object.
     *
     * @param mainObjectId
     * @param relatedPartyInfoNode
     * @return the main object id, followed by "_" and the responsible party id
     */
    public static String getResponsiblePartyId(String mainObjectId, Node relatedPartyInfoNode) {
    	// If the single-argument builder fails, it returns an empty id, and this method then
    	// yields mainObjectId followed by a lone "_".
    	return mainObjectId + "_" + getResponsiblePartyId(relatedPartyInfoNode);
    }
    
    
    /**
     * Builds the responsible party id from the role href followed by the
     * hashes of the party hrefs, each separated by "_".
     */
    public static String getResponsiblePartyId(Node relatedPartyInfoNode) {

        String relatedPartyId = "";

        try {

            // getLocalName can be null for nodes created without namespace support; the resulting
            // NullPointerException is caught below, and the method returns an empty id.
            if ((relatedPartyInfoNode instanceof Element)
                    && ((Element) relatedPartyInfoNode).getLocalName().equalsIgnoreCase("ESPAS_ResponsiblePartyInfo")) {

                // Only the first role descendant counts; if none exists, item(0) is null, the
                // attribute lookup throws, and the catch leaves the id empty.
                Element role = (Element) ((Element) relatedPartyInfoNode).getElementsByTagNameNS(ESPAS_NAMESPACE, "role").item(0);
                String roleId = role.getAttributeNS(XLINK_NAMESPACE, "href");

                NodeList parties = ((Element) relatedPartyInfoNode).getElementsByTagNameNS(ESPAS_NAMESPACE, "party");

                String[] partyIds = new String[parties.getLength()];
                for (int i = 0; i < parties.getLength(); i++) {

                    // Parties are taken in document order and each href is replaced by its hash,
                    // so a role href "r" with two parties gives "r_<hash1>_<hash2>".
                    partyIds[i] = ((Element) parties.item(i)).getAttributeNS(XLINK_NAMESPACE, "href").hashCode() + "";

                }

                // The id is assigned only after all lookups succeed, so any earlier failure leaves
                // it empty.
                relatedPartyId = roleId;
                for (String partyId : partyIds) {
                    relatedPartyId += "_" + partyId;
                }

            }

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        } catch (Throwable e) {
            // any other failure also yields the id built so far
        }

        return relatedPartyId;

    }

    /**
     * Builds the extent key of a responsible party from the hashes of its
     * temporal extent key, its geographic/vertical extent key and its
     * description.
     *
     * @param hasTemporal
     * @param temporalKey
     * @param hasVertical
     * @param hasPlain
     * @param geovertExtentKey
     * @param description
     * @return the extent key
     */
    public static String getResponsiblePartyExtentKey(Boolean hasTemporal, String temporalKey, Boolean hasVertical, Boolean hasPlain, String geovertExtentKey,
            String description) {

        // Start with "extent". Add "_" plus the temporal key hash when hasTemporal is set. Add "_"
        // plus the geo/vertical key hash when either hasVertical or hasPlain is set. Then append
        // the description hash with no separator. For example, (true, "t", false, true, "g", "d")
        // gives "extent_" + hash("t") + "_" + hash("g") + hash("d").
        String extentKey = "extent";

        // The Boolean flags are unboxed, so a null flag throws NullPointerException; temporalKey
        // must be non-null when hasTemporal is true, and geovertExtentKey when either geometry
        // flag is true.
        if (hasTemporal) {
            extentKey += "_" + temporalKey.hashCode();
        }

        if (hasVertical || hasPlain) {
            extentKey += "_" + geovertExtentKey.hashCode();
        }

        if (description != null && !description.isEmpty()) {
            extentKey += "" + description.hashCode();
        }

        return extentKey;
    }

    public static boolean hasGeoExtent(Node extentContent) {

        _logger.log(Priority.INFO, "hasGeoExtent");

        // A null node returns before initHandler runs, so no database setup happens for it.
        if (extentContent == null) {
            _logger.debug("GeoExtent is null");
            return false;
        }

        try {

            // The handler is initialized again on every call with the current shared settings, so
            // a setter change on the shared instance takes effect on the next call.
            GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                    selfReference.databasePassword);

            return GeometryMetadataHandler.hasGeoExtent(extentContent);
        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return false;
    }

    /**
     * Gives the same result as getGeoExtentCopy with an empty toCRS, since both pass null as the
     * third argument.
     */
    public static String getGeoExtent(String timeStamp, Node geographicExtent) {

        _logger.log(Priority.INFO, "getGeoExtent");
        try {

            GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                    selfReference.databasePassword);

            return GeometryMetadataHandler.getGeoExtent(timeStamp, geographicExtent, null);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }
    
    public static String getGeoExtentCopy(String timeStamp, Node geographicExtent, String toCRS) {

        _logger.log(Priority.INFO, "getGeoExtentCopy");
        try {

            GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                    selfReference.databasePassword);
            
            // An empty toCRS is passed on as null, matching getGeoExtent(timeStamp, node); a null
            // toCRS throws here, and the method returns an empty string.
            if (toCRS.isEmpty()) {
            	toCRS = null;
            }
            return GeometryMetadataHandler.getGeoExtent(timeStamp, geographicExtent, toCRS);

        } catch (Exception ex) {
            _logger.debug("Exception while calculating copy of the given extent to another CRS", ex);
        }
        return "";
    }
    
    public static String getGeoExtent(Node geographicExtent) {

        _logger.log(Priority.INFO, "getGeoExtent");
        try {

            GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                    selfReference.databasePassword);

            return GeometryMetadataHandler.getGeoExtent(geographicExtent);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    /**
     * Unlike hasGeoExtent, this method does not catch failures from initHandler or the delegate,
     * so they reach the caller.
     */
    public static boolean hasVerticalExtent(Node extentContent) {

        _logger.log(Priority.INFO, "hasVerticalExtent");

        if (extentContent == null) {
            _logger.debug("Vertical Extent is null");
            return false;
        }

        GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                selfReference.databasePassword);

        return GeometryMetadataHandler.hasVerticalExtent(extentContent);
    }

    @Deprecated
    public static String getVerticalExtentMin(Node verticalExtent) {

        _logger.log(Priority.INFO, "getVerticalExtentMin");

        try {

            GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                    selfReference.databasePassword);

            return GeometryMetadataHandler.getVerticalExtentMin(verticalExtent);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    @Deprecated
    public static String getVerticalExtentMax(Node verticalExtent) {

        _logger.log(Priority.INFO, "getVerticalExtentMax");

        try {

            GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                    selfReference.databasePassword);

            return GeometryMetadataHandler.getVerticalExtentMax(verticalExtent);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    /**
     * This method has no try block, so exceptions from initialization or lookup propagate to the
     * caller.
     */
    public static String getVerticalSRSName(Node verticalExtent) {

        _logger.log(Priority.INFO, "getVerticalSRSName");

        GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                selfReference.databasePassword);

        return GeometryMetadataHandler.getVerticalSRSName(verticalExtent);

    }

    public static String getGeometryLocation(String timeStamp, Node geometryLocation) {

        _logger.log(Priority.INFO, "getGeometryLocation");

        try {

            GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                    selfReference.databasePassword);

            return GeometryMetadataHandler.getGeoLocation(timeStamp, geometryLocation, null);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    public static String getGeometryLocationCopy(String timeStamp, Node geometryLocation, String toCRS) {

        _logger.log(Priority.INFO, "getGeometryLocation");

        try {

            GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                    selfReference.databasePassword);

            // As in getGeoExtentCopy, an empty toCRS becomes null and a null toCRS ends in an
            // empty result.
            if (toCRS.isEmpty()) {
            	toCRS = null;
            }
            return GeometryMetadataHandler.getGeoLocation(timeStamp, geometryLocation, toCRS);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }
    
    public static String getGeometryLocation(Node geometryLocation) {

        _logger.log(Priority.INFO, "getGeometryLocation");

        try {

            GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                    selfReference.databasePassword);

            return GeometryMetadataHandler.getGeoLocation(geometryLocation);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    /**
     * Like getVerticalSRSName, this method has no exception handling, so failures reach the
     * caller.
     */
    public static String getGeometrySrsName(Node geometryLocation) {

        _logger.log(Priority.INFO, "getGeometrySrsName");

        GeometryMetadataHandler.initHandler(selfReference.databaseURL, selfReference.databaseName, selfReference.databaseUsername,
                selfReference.databasePassword);

        return GeometryMetadataHandler.getGeoSrsName(geometryLocation);
    }

    /**
     * The temporal helpers never call initHandler, so they do not depend on the database settings.
     */
    public static boolean hasTemporalExtent(Node extentContent) {

        try {

            _logger.log(Priority.INFO, "hasTemporalExtent");

            if (extentContent == null) {
                _logger.debug("Temporal Extent is null");
                return false;
            }
            return TemporalMetadataHandler.hasTemporalExtent(extentContent);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return false;
    }

    public static String getTemporalExtentStart(Node temporalExContent) {
        try {

            _logger.log(Priority.INFO, "getTemporalExtentStart");

            return TemporalMetadataHandler.getTemporalExtentStart(temporalExContent);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    public static String getTemporalExtentEnd(Node temporalExContent) {
        try {

            _logger.log(Priority.INFO, "getTemporalExtentDuration");
            return TemporalMetadataHandler.getTemporalExtentEnd(temporalExContent);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    public static String getOResultTime(Node timeInstantContent) {

        _logger.log(Priority.INFO, "getOResultTime");

        try {

            return TemporalMetadataHandler.getTimeInstant(timeInstantContent);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    /**
     * getOValidTimeStart and getOPhenomenonTimeStart both delegate to getTimePeriodStart, and the
     * two End methods both delegate to getTimePeriodEnd; the pairs differ only in their log
     * messages.
     */
    public static String getOValidTimeStart(Node timePeriodType) {

        _logger.log(Priority.INFO, "getOValidTimeStart");

        try {

            return TemporalMetadataHandler.getTimePeriodStart(timePeriodType);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    public static String getOValidTimeEnd(Node timePeriodType) {

        _logger.log(Priority.INFO, "getOValidTimeEnd");

        try {

            return TemporalMetadataHandler.getTimePeriodEnd(timePeriodType);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    public static String getOPhenomenonTimeStart(Node timePeriodType) {

        _logger.log(Priority.INFO, "getOPhenomenonTimeStart");

        try {

            return TemporalMetadataHandler.getTimePeriodStart(timePeriodType);

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    public static String getOPhenomenonTimeEnd(Node timePeriodType) {

        _logger.log(Priority.INFO, "getOPhenomenonTimeEnd");

        try {

            return TemporalMetadataHandler.getTimePeriodEnd(timePeriodType);
        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";
    }

    public static String getVectorRepresentationId(Node vectorRepresentation) {

        _logger.log(Priority.INFO, "getVectorRepresentationId");

        try {

            String vectorRepresentationStrippedContent = serializeNode(vectorRepresentation);

            // The hash is taken over the serialization without its XML declaration, so a Document
            // and its root element give the same id; a serialization failure yields an empty
            // string instead of an id.
            return "VID_" + vectorRepresentationStrippedContent.hashCode();

        } catch (Exception ex) {
            _logger.log(Priority.DEBUG, null, ex);

        }

        return "";

    }

    public static String getComputationKind(String type) {
        _logger.info("Retrieving computation type for :" + type);
        return MetadataHandler.getComputationKind(type);
    }

    /**
     * Rejects a result only when it names at least one resource but no capability: (id, 0, 2)
     * returns false with a warning, while (id, 0, 0) and (id, 1, 2) return true.
     */
    public static boolean validateResult(String resultId, int resultCapability, int resultResource) {
        if (resultResource > 0 && resultCapability < 1) {
            _logger.warn("\n Incorrect definition of result :" + resultId
                    + ". No used process capability is associated to the specified result resource(s) !!!");
            return false;
        }
        return true;
    }

    /**
     * These instance accessors reach the static geometry helpers only when called on the instance
     * held in selfReference, which is the last one constructed.
     */
    public String getDatabaseURL() {
        return databaseURL;
    }

    public void setDatabaseURL(String databaseURL) {
        this.databaseURL = databaseURL;
    }

    public String getDatabaseUsername() {
        return databaseUsername;
    }

    public void setDatabaseUsername(String databaseUsername) {
        this.databaseUsername = databaseUsername;
    }

    public String getDatabasePassword() {
        return databasePassword;
    }

    public void setDatabasePassword(String databasePassword) {
        this.databasePassword = databasePassword;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

}
