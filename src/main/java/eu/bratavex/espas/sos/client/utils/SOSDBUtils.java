/*
 * Stores and reads the bookkeeping for SOS data requests and looks up catalogue data: it writes
 * one top-level request row, one row per provider, one row per observed property, offering and
 * time range, and transformation rows, and it reads provider, observed-property and unit details.
 * Every method follows the same pattern: borrow a connection from sosDBSource through Spring's
 * DataSourceUtils, which reuses a transaction-bound connection when one is active, run its
 * statements, close them and release the connection. setSosDBSource must be called before any
 * query method, and getDBUtilsInstance returns an object only after init() has run. New and
 * resubmitted requests get their expiry from getExpirationDate, which uses the two offset fields.
 * Many of the methods are synchronized, so those calls on one instance run one at a time.
 */
package eu.bratavex.espas.sos.client.utils;

import eu.bratavex.espas.sos.client.SOSRequestInfo;
import eu.bratavex.espas.sos.client.SOSRequestStatus.RequestStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO for all info within the ESPAS DB.
 * 
 */
@Transactional(readOnly = false)
public class SOSDBUtils {

    private static Logger _logger = Logger.getLogger(SOSDBUtils.class);

    /**
     * Source of every connection used by this class. It is null until setSosDBSource is called, so
     * any query method called before then has no source to draw on.
     */
    private DataSource sosDBSource;

    /**
     * The -oList- placeholder is filled in by storeSoSRequest with a comma-separated list of
     * quoted observation ids. The five parameters are request id, user id, status, status report
     * and expiration date. Both timestamps come from the database clock. Because the insert reads
     * from a SELECT with no FROM clause, it adds exactly one row, and requestedobservations holds
     * the distinct observation collections of the listed observations.
     */
    private static final String INSERT_SOS_REQ = "insert into sos_requests.sos_request("
            + "requestid, userid, status, statusreport, expirationdate, submittedon,  "
            + "lastupdate, requestedobservations) " + " select ?,?,?,?,?," + " current_timestamp,current_timestamp, "
            + "array ( select distinct observationcollection "
            + " from views.observation_observationcollection "
            + " where observation in (-oList-))";

    /**
     * Provider-level row. Its four parameters are request id, provider id, status and report, and
     * lastupdate is set by the database.
     */
    private static final String INSERT_SOS_PROVIDER_REQ = "insert into sos_requests.sos_providerrequest("
            + "requestid,providerid,status,statusreport,lastupdate) values(?,?,?,?,current_timestamp)";

    /**
     * Parameters 1-7 are the values to insert, and parameters 8-12 repeat the five key columns for
     * the NOT EXISTS guard. Inserting the same request, provider, property, offering and time
     * range a second time therefore adds nothing, which absorbs the repeated combinations that
     * storeSoSRequest's nested loops can produce.
     */
    private static final String INSERT_SOS_PROVIDER_OBS_REQ = "insert into sos_requests.sos_obsrequest("
            + "requestid,providerid,observedpropertyid,offeringid,datetimerange,status,statusreport,lastupdate)  select ?,?,?,?,?,?,?,current_timestamp WHERE "
            + "NOT EXISTS (select requestid from sos_requests.sos_obsrequest where requestid=? and providerid=? and observedpropertyid=? "
            + "and offeringid=? and datetimerange=?)";

    /**
     * The transformation name comes before the user id in this column order.
     * insertTransformationRequest binds them in that order.
     */
    private static final String INSERT_SOS_TRANS_REQ = "insert into sos_requests.sos_transformation("
            + "requestid, transformation,userid, status, statusreport, submittedon, lastupdate) "
            + "values(?,?,?,?,?,current_timestamp,current_timestamp)";

    /**
     * Unlike the provider, observation and transformation updates, this statement leaves
     * lastupdate unchanged.
     */
    private static final String UPDATE_SOS_REQ = "update sos_requests.sos_request set status=? ,statusreport=? where requestid=?";

    /**
     * Sets the emailnotified flag that QUERY_SOS_FINALIZED_REQUESTS filters on.
     */
    private static final String UPDATE_SOS_REQ_NOTIFICATION = "update sos_requests.sos_request set emailnotified=? where requestid=?";

    /**
     * Matches a single provider row by request id and provider id.
     */
    private static final String UPDATE_SOS_PROVIDER_REQ = "update sos_requests.sos_providerrequest set status=? ,statusreport=? ,lastupdate=current_timestamp where requestid=? and providerid=?";

    /**
     * Needs all five key columns (request, provider, property, offering, time range) to hit
     * exactly the row that INSERT_SOS_PROVIDER_OBS_REQ created.
     */
    private static final String UPDATE_SOS_PROVIDER_OBS_REQ = "update sos_requests.sos_obsrequest set status=? ,statusreport=? ,lastupdate=current_timestamp where requestid=? and providerid=? and observedpropertyid=? and offeringid=? and datetimerange=?";

    /**
     * Matches on request, user and transformation name, the same triple that
     * QUERY_SOS_TRANS_EXISTS checks.
     */
    private static final String UPDATE_SOS_TRANS_REQ = "update sos_requests.sos_transformation set status=? ,statusreport=? ,lastupdate=current_timestamp where requestid=? and userid=? and transformation=?";

    /**
     * Resubmission resets the expiry date, the notification flag, the status and the report in one
     * statement.
     */
    private static final String UPDATE_SOS_REQ_RESUB = "update sos_requests.sos_request set expirationdate=?, emailnotified=?, status=? ,statusreport=? where requestid=?";

    /**
     * Keyed on the request id alone, so every provider row of the request is reset together.
     */
    private static final String UPDATE_SOS_PROVIDER_REQ_RESUB = "update sos_requests.sos_providerrequest set status=? ,statusreport=? ,lastupdate=current_timestamp where requestid=?";

    /**
     * Keyed on the request id alone, so every observation row of the request is reset together.
     */
    private static final String UPDATE_SOS_PROVIDER_OBS_REQ_RESUB = "update sos_requests.sos_obsrequest set status=? ,statusreport=? ,lastupdate=current_timestamp where requestid=? ";

    /**
     * Keyed on the request id alone, so every transformation of the request is reset regardless of
     * user.
     */
    private static final String UPDATE_SOS_TRAN_RESUB = "update sos_requests.sos_transformation set status=? ,statusreport=? ,lastupdate=current_timestamp where requestid=?";

    /**
     * The provider is found through the identifier row whose espasid equals the observation id.
     * The query returns the provider namespace, the SOS endpoint and the phenomenon start and end
     * times.
     */
    private static final String QUERY_SOS_PROVIDER = "select dataprovider.namespace, "
            + "dataprovider.sosserviceurl, observation.startphenomenontime, observation.endphenomenontime from observation, dataprovider, "
            + "identifier where observation.id = identifier.espasid and identifier.espasid=? "
            + "and identifier.provider=dataprovider.namespace";

    /**
     * The query ends with "in " on purpose: getObservationOfferings appends a parenthesised id
     * list and an optional property filter. Each result row is an observation id, an observed
     * property and a capability.
     */
    private static final String QUERY_SOS_OBSERVATION = "select observation.id, "
            + "processcapability.observedproperty, process_processcapability.capability from "
            + "observation join process_processcapability on (observation.procedure = "
            + "process_processcapability.process) join processcapability on "
            + "(process_processcapability.capability=processcapability.id) where observation.id in ";

    /**
     * Parameter 1 is the observed property and parameter 2 is the capability (offering). An
     * observation can appear once for each matching process link.
     */
    private static final String QUERY_4_SOS_OBSERVATIONS = "select observation.id, "+ 
            "processcapability.observedproperty, process_processcapability.capability from "+ 
            "observation join process_processcapability on (observation.procedure = "+ 
            "process_processcapability.process) join processcapability on "+ 
            "(process_processcapability.capability=processcapability.id) where processcapability.observedproperty=? "+ 
            "and process_processcapability.capability = ?";

    /**
     * Gives the status, report, last update and expiry of the top-level request row.
     */
    private static final String QUERY_SOS_REQUEST_STATUS = "select status,statusreport,lastupdate, expirationdate from sos_requests.sos_request where requestid=?";

    /**
     * Returns one row per transformation that the given user has on the request.
     */
    private static final String QUERY_SOS_TRANS_STATUS = "select transformation, status,statusreport,lastupdate, expirationdate "
            + "from sos_requests.sos_transformation where requestid=? and userid=?";

    /**
     * EXISTS always yields a single boolean row, whether or not a match is found.
     */
    private static final String QUERY_SOS_TRANS_EXISTS = "select exists(select transformation from sos_requests.sos_transformation where requestid =? and userid =? and transformation =?)";

    /**
     * The provider's display name is joined in through namespace = providerid. Only providers that
     * have a row in the dataprovider table are returned.
     */
    private static final String QUERY_SOS_REQUEST_PROVIDER_STATUS = "select dataprovider.name, status, statusreport, lastupdate from "
            + "public.dataprovider, sos_requests.sos_providerrequest where "
            + "dataprovider.namespace=sos_requests.sos_providerrequest.providerid and "
            + "sos_requests.sos_providerrequest.requestid=?";

    /**
     * Looks up the short name by namespace, the same value stored as providerid.
     */
    private static final String QUERY_PROVIDER_DETAILS = "select dataprovider.shortname from dataprovider where dataprovider.namespace=?";    

    /**
     * The status literals must equal the RequestStatus names that the update methods store via
     * name(). Only finished requests whose emailnotified is false are returned.
     */
    private static final String QUERY_SOS_FINALIZED_REQUESTS = "select requestid, statusreport, status, submittedon, expirationdate from sos_requests.sos_request where (status='COMPLETED' or status='FAILED') and emailnotified='false'";

    /**
     * A request counts as expired once its expiration date has passed and its status is EXPIRED,
     * COMPLETED or FAILED. Requests still in progress are not returned even when their date has
     * passed.
     */
    private static final String QUERY_SOS_EXPIRED_REQUESTS = "select requestid from sos_requests.sos_request where (status='EXPIRED' or status='COMPLETED' or status='FAILED') and expirationdate<=current_timestamp";

    /**
     * Reads from the downloadrequests table rather than the sos_requests schema, limited to rows
     * of type 'data'.
     */
    private static final String QUERY_SOS_REQUEST_DETAILS = "select  name, date from downloadrequests where type='data' and requestid=?";

    /**
     * Links the request to its user by matching espasuser.email to the stored userid. This only
     * finds a user when the request was stored with an email as its userid.
     */
    private static final String QUERY_SOS_USER_DETAILS = "select espasuser.email, espasuser.name from "
            + "espasuser, sos_requests.sos_request where espasuser.email = sos_requests.sos_request.userid "
            + "and sos_requests.sos_request.requestid=?";  


    /**
     * Distinct, so a property stored for several offerings or ranges is listed once.
     */
    private static final String QUERY_SOS_REQUEST_PROPERTIES = 
            "select distinct observedpropertyid from sos_requests.sos_obsrequest where requestid=?";    

    /**
     * Distinct time range encodings across every provider and offering of the request.
     */
    private static final String QUERY_SOS_REQUEST_TIMECONSTRAINTS = 
            "select distinct datetimerange from sos_requests.sos_obsrequest where requestid=?";    

    /**
     * Observations are recovered by matching a capability of the observation's procedure to the
     * stored offeringid and the identifier's provider to the stored providerid.
     */
    private static final String QUERY_SOS_REQUEST_OBSERVATIONIDS = 
            "select distinct observation.id from observation, identifier, process_processcapability, sos_requests.sos_obsrequest where observation.id=identifier.espasid and "
                    + "observation.\"procedure\"=process_processcapability.process and process_processcapability.capability=sos_requests.sos_obsrequest.offeringid and identifier.provider=sos_requests.sos_obsrequest.providerid and sos_requests.sos_obsrequest.requestid=?";    

    /**
     * getUnitShortHeader replaces the --listItems-- placeholder with quoted unit ids.
     */
    private static final String QUERY_UNIT_SHORTHEADERS = 
            "select id, shortlabel from public.unit where id in ( --listItems-- )";  
    
    /**
     * The three columns are title, definition and short label. The getProperty* methods each run
     * this query and read one column.
     */
    private static final String QUERY_PROPERTY_DETAILS = 
            "select observedproperty.title, observedproperty.definition, observedproperty.shortlabel as label  from \"public\".observedproperty where id =?";    
    
    /**
     * Columns are short label, title and definition; getPropertyUnits reads only the first.
     */
    private static final String QUERY_PROPERTY_UNITS = 
            "select shortlabel, title, definition from \"public\".unit where id =?"; 
    
    /**
     * Runs a stored database function; this class reads no result from it.
     */
    private static final String CALL_SOS_EXPIRED_PROVIDER_UPDATE =
            "select sos_requests.espas_cleanup_expired_provider()";

    /**
     * A java.util.Calendar field constant that getExpirationDate passes to Calendar.add. By
     * default it counts in days.
     */
    private int expirationOffsetType = Calendar.DAY_OF_YEAR;

    /**
     * The amount added to the current time for each new or resubmitted request. The default is 30
     * units of expirationOffsetType.
     */
    private int expirationOffsetValue = 30;

    /**
     * Shared instance reached through getDBUtilsInstance. It stays null until init() runs on some
     * instance.
     */
    private static SOSDBUtils sinlgetonBUtils = null;


    /**
     * Returns the instance that last ran init(), or null if none has.
     */
    public static SOSDBUtils getDBUtilsInstance(){
        return sinlgetonBUtils;
    }

    /**
     * Makes this object the shared static instance. If init() is called on a second object, that
     * object replaces the first.
     */
    public void init(){
        sinlgetonBUtils = this;
    }

    /**
     * Looks up the ids of the observations matching the given offering (capability)
     * and observed property.
     * 
     * @param offering
     * @param observedProperty
     * @param startDate
     * @param endDate
     * @return list of distinct observation ids
     * 
     * @throws SQLException
     */
    public synchronized List<String> getSOSObservationIds(String offering, String observedProperty, Date startDate, Date endDate) throws SQLException{
        // The set drops duplicate ids, which occur when an observation's process links to the
        // capability more than once. As a result, the returned list has no defined order.
        Set<String> results =  new HashSet<String>();
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);

        // The offering is bound to the capability column and the property to observedproperty. The
        // bind order follows the query, not the method signature.
        PreparedStatement query_4_sos_observation = dbConnection.prepareStatement(QUERY_4_SOS_OBSERVATIONS);
        query_4_sos_observation.clearParameters();
        query_4_sos_observation.setString(1, observedProperty);
        query_4_sos_observation.setString(2, offering);

        ResultSet resultSet = query_4_sos_observation.executeQuery();
        while (resultSet.next()) { 
            results.add(resultSet.getString(1));
        }
        resultSet.close();
        query_4_sos_observation.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        // The set is copied into a LinkedList to fit the List return type.
        return new LinkedList<String>(results);
    }

    /**
     * Retrieves the capabilities/offerings per observed property for a set of ids
     * 
     * 
     * Map< String, Map<String, List<String>>>  . The first string is the obsrvationId
     * followed bu a map with the key beeing the property, the value a list of offerings
     * 
     * @param observationList
     * @param observedPropertyList
     * @return
     * @throws SQLException
     */
    public synchronized Map< String, Map<String, List<String>>> getObservationOfferings(List<String> observationList, List<String> observedPropertyList) throws SQLException{
        Map< String, Map<String, List<String>>>  results = new HashMap<String, Map<String, List<String>>>();

        // An empty observation list returns an empty map without touching the database. Continuing
        // would produce the invalid clause "in )".
        if (observationList.isEmpty()) return results;
        String queryParam = "";
        for (String obsId : observationList){
            // Builds "('a', 'b')" one id at a time. Single quotes are doubled, so an id of x'y is
            // written as 'x''y'.
            queryParam += (queryParam.isEmpty()? "('" : ", '") + String.valueOf(obsId).replace("'", "''")+ "'"  ;
        }
        queryParam += ")";

        // The property list is built the same way. It is only used when the list is non-empty.
        String observedPropertyQ="";
        for (String obsPropId : observedPropertyList){
            observedPropertyQ += (observedPropertyQ.isEmpty()? "('" : ", '") + String.valueOf(obsPropId).replace("'", "''")+ "'"  ;
        }
        observedPropertyQ += ")";

        // Without properties the query returns every property and capability of the listed
        // observations. With properties it is limited to those properties.
        String query = QUERY_SOS_OBSERVATION + queryParam
                + (!observedPropertyList.isEmpty() && observedPropertyList!= null
                ? " and processcapability.observedproperty in " + observedPropertyQ
                : "");

        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        
        Statement statement = dbConnection.createStatement();
        ResultSet resultSet = statement.executeQuery(query);
        // Groups the rows into observation → property → capabilities. For example, rows
        // (o1,p1,c1), (o1,p1,c2) and (o1,p2,c3) give {o1: {p1: [c1, c2], p2: [c3]}}. A repeated
        // row adds the capability again, since lists keep duplicates.
        while (resultSet.next()) {
            if (results.containsKey(resultSet.getString(1))){
                Map<String, List<String>> _map =  results.get(resultSet.getString(1));
                if (_map.containsKey(resultSet.getString(2))){
                    List<String> origOfferingList = _map.get(resultSet.getString(2));
                    origOfferingList.add(resultSet.getString(3));
                    _map.put(resultSet.getString(2),origOfferingList);
                }
                else{
                    List<String> offeringList = new LinkedList<String>();
                    offeringList.add(resultSet.getString(3));
                    _map.put(resultSet.getString(2), offeringList);
                }
                results.put(resultSet.getString(1), _map);
            }
            else{
                // This is the first row for this observation, so a new inner map is created
                // holding a single-item list.
                Map<String, List<String>> _map =  new HashMap<String, List<String>>();
                List<String> offeringList = new LinkedList<String>();
                offeringList.add(resultSet.getString(3));
                _map.put(resultSet.getString(2), offeringList);
                results.put(resultSet.getString(1), _map);
            }
        }
        resultSet.close();
        statement.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return results;
    }    


    /**
     * Given an observation ID look for its provider along with the 
     * phenomenon start and end times of this observation. 
     * 
     * @param observationId
     * @return an array with four elements: the provider, the
     * sos end point address and the phenomenon start and end times.
     * 
     * @throws SQLException
     */
    public synchronized Object[] getProviderDetails(String observationId) throws SQLException{
        // Stays null when no identifier matches, so callers get null rather than an empty array.
        Object[] result = null;
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);

        PreparedStatement query_sos_provider = dbConnection.prepareStatement(QUERY_SOS_PROVIDER);
        query_sos_provider.clearParameters();
        query_sos_provider.setString(1, observationId);

        ResultSet resultSet = query_sos_provider.executeQuery();
        // If several rows match, each one overwrites the last, so the result is the final row
        // returned. With no ORDER BY, that row is not fixed.
        while (resultSet.next()) {  
            result = new Object[]{resultSet.getString(1), resultSet.getString(2), resultSet.getTimestamp(3), resultSet.getTimestamp(4)};
        }
        resultSet.close();
        query_sos_provider.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return result;
    }


    /**
     * Store a SOS request
     * 
     * @param reqInfoPerProviderList
     * @param userid
     * @throws SQLException
     */
    public synchronized void storeSoSRequest(List<SOSRequestInfo> reqInfoPerProviderList, String userid) throws SQLException{
        // Only the first element of the list creates the top-level request row. Every element then
        // adds its own provider row and its observation rows, all on the same connection.
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);       
        PreparedStatement insert_sos_request = null;

        PreparedStatement insert_sos_provider_req = dbConnection.prepareStatement(INSERT_SOS_PROVIDER_REQ);         
        PreparedStatement insert_sos_provider_obs_req = dbConnection.prepareStatement(INSERT_SOS_PROVIDER_OBS_REQ);

        boolean reqStored = false;

        for (SOSRequestInfo provReqInfo : reqInfoPerProviderList){         

            // The reqStored flag makes the top-level insert run once, using the first element's
            // request id and observation list. Observations listed only in later elements do not
            // add to requestedobservations.
            if (!reqStored){                
                String oList = "";
                for (String ob : provReqInfo.getObservationIDList()){
                    // Builds 'a','b' with single quotes doubled, ready to replace -oList- inside
                    // the IN clause.
                    oList+= (oList.isEmpty()? "" :",")+ "'" + String.valueOf(ob).replace("'", "''") + "'";
                }                
                // A new statement is prepared here because the SQL text changes with the
                // observation list.
                insert_sos_request = dbConnection.prepareStatement(INSERT_SOS_REQ.replace("-oList-", oList) );
                insert_sos_request.clearParameters();
                insert_sos_request.setString(1, provReqInfo.getRequestId());
                insert_sos_request.setString(2, userid);
                insert_sos_request.setString(3, RequestStatus.SUBMITTING.name());
                insert_sos_request.setString(4,"");

                // The expiry is computed at insert time from the configured offset.
                insert_sos_request.setTimestamp(5, new java.sql.Timestamp(getExpirationDate().getTime()));
                insert_sos_request.execute();
                insert_sos_request.close();
                reqStored = true;
            }

            insert_sos_provider_req.clearParameters();
            // Provider rows use generateUniqueRequestId() as their request id, whereas the
            // top-level row above used getRequestId().
            insert_sos_provider_req.setString(1, provReqInfo.generateUniqueRequestId());
            insert_sos_provider_req.setString(2, provReqInfo.getProviderId());
            insert_sos_provider_req.setString(3, RequestStatus.SUBMITTING.name());
            insert_sos_provider_req.setString(4,"");
            insert_sos_provider_req.execute();

            // Runs one insert per property × observation × time range of that observation ×
            // offering for that observation and property. For example, 2 properties, 3
            // observations, 1 range each and 1 offering each give 6 executions. Repeated
            // combinations are skipped by the NOT EXISTS guard.
            for (String propertyId: provReqInfo.getPropertyIDList()){
                for (String observationId : provReqInfo.getObservationIDList()){
                    for (String datetimerange : provReqInfo.getTemporalFilterEncodings(observationId)){
                        for (String offeringId: provReqInfo.getOfferingFor(observationId, propertyId)){

                            insert_sos_provider_obs_req.clearParameters();
                            insert_sos_provider_obs_req.setString(1, provReqInfo.generateUniqueRequestId());
                            insert_sos_provider_obs_req.setString(2, provReqInfo.getProviderId());
                            insert_sos_provider_obs_req.setString(3, propertyId);
                            insert_sos_provider_obs_req.setString(4, offeringId);
                            insert_sos_provider_obs_req.setString(5, datetimerange);
                            insert_sos_provider_obs_req.setString(6, RequestStatus.SUBMITTING.name());
                            insert_sos_provider_obs_req.setString(7,"");


                            //NOT EXISTS PART

                            insert_sos_provider_obs_req.setString(8, provReqInfo.generateUniqueRequestId());
                            // Parameters 8-12 must match parameters 1-5 exactly. Otherwise the
                            // duplicate check compares against different values from those being
                            // inserted.
                            insert_sos_provider_obs_req.setString(9, provReqInfo.getProviderId());
                            insert_sos_provider_obs_req.setString(10, propertyId);
                            insert_sos_provider_obs_req.setString(11, offeringId);
                            insert_sos_provider_obs_req.setString(12, datetimerange);

                            insert_sos_provider_obs_req.execute();
                        }
                    }
                }
            }
        }
        // Both reusable statements are closed only after every provider has been processed.
        insert_sos_provider_obs_req.close();
        insert_sos_provider_req.close();

        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
    }

    /**
     * Insert a transformation request to the DB
     * 
     * @param requestId
     * @param userid
     * @param transformationName
     * @param status
     * @param description
     * @throws SQLException
     */
    public synchronized void insertTransformationRequest(String requestId, String userid, String transformationName, 
            RequestStatus status, String description) throws SQLException{
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);

        PreparedStatement insert_sos_trans_req = dbConnection.prepareStatement(INSERT_SOS_TRANS_REQ);
        insert_sos_trans_req.clearParameters();
        // The transformation name goes second and the user id third, following the INSERT column
        // order rather than the method's argument order.
        insert_sos_trans_req.setString(1, requestId);
        insert_sos_trans_req.setString(2, transformationName);
        insert_sos_trans_req.setString(3, userid);
        insert_sos_trans_req.setString(4, status.name());
        insert_sos_trans_req.setString(5, description);
        insert_sos_trans_req.execute();
        insert_sos_trans_req.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
    }

    /**
     * Update a transformation request on the DB
     * 
     * @param requestId
     * @param userId
     * @param transformationName
     * @param status
     * @param description
     * @throws SQLException
     */
    public synchronized void updateTransformationStatus(String requestId, String userId, String transformationName, RequestStatus status, String description) throws SQLException{
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);

        // Updates the transformation row matched by request, user and name, and sets lastupdate to
        // the database time.
        PreparedStatement update_sos_trans_status = dbConnection.prepareStatement(UPDATE_SOS_TRANS_REQ);
        update_sos_trans_status.clearParameters();
        update_sos_trans_status.setString(1, status.name());
        update_sos_trans_status.setString(2,description);
        update_sos_trans_status.setString(3, requestId);  
        update_sos_trans_status.setString(4, userId);  
        update_sos_trans_status.setString(5, transformationName);  
        update_sos_trans_status.execute();
        update_sos_trans_status.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
    }

    /**
     * Update a SOS request status given the unique id
     * @param requestId
     * @param reqStatus
     * @throws SQLException
     */
    public synchronized void updateSoSRequestStatus(String requestId, RequestStatus reqStatus, String description) throws SQLException{
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);

        // Updates only the top-level row. Provider and observation rows keep their own status
        // until they are updated separately.
        PreparedStatement update_sos_request_status = dbConnection.prepareStatement(UPDATE_SOS_REQ);
        update_sos_request_status.clearParameters();
        update_sos_request_status.setString(1, reqStatus.name());
        update_sos_request_status.setString(2, description);
        update_sos_request_status.setString(3, requestId);
        update_sos_request_status.execute();
        update_sos_request_status.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
    }

    /**
     * Update a SOS request status given the unique id and the provider id
     * @param requestId
     * @param reqStatus
     * @throws SQLException
     */
    public synchronized void updateSoSRequestProviderStatus(String requestId, String providerId, RequestStatus reqStatus,
            String description) throws SQLException{
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);

        // Both the request id and the provider id must match for the row to be updated.
        PreparedStatement update_sos_provider_request_status = dbConnection.prepareStatement(UPDATE_SOS_PROVIDER_REQ);
        update_sos_provider_request_status.clearParameters();
        update_sos_provider_request_status.setString(1, reqStatus.name());
        update_sos_provider_request_status.setString(2, description);        
        update_sos_provider_request_status.setString(3, requestId);
        update_sos_provider_request_status.setString(4, providerId);
        update_sos_provider_request_status.execute();
        update_sos_provider_request_status.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
    }

    /**
     * Update a SOS request observation status given the provider id, the unique id,
     * the property, the offering and the time range
     * 
     * @param requestId
     * @param propertyId
     * @param offeringId
     * @param datetimerange
     * @param providerId
     * @param description
     * @param reqStatus
     * @throws SQLException
     */
    public synchronized void updateSOSRequestObservationStatus(String requestId, String propertyId, 
            String offeringId, String datetimerange, String providerId, String description, RequestStatus reqStatus) throws SQLException{

        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        // Parameters 3-7 identify the observation row in the same column order as the insert:
        // request, provider, property, offering, time range.
        PreparedStatement update_sos_obs_request_status = dbConnection.prepareStatement(UPDATE_SOS_PROVIDER_OBS_REQ); 
        update_sos_obs_request_status.clearParameters();
        update_sos_obs_request_status.setString(1, reqStatus.name());
        update_sos_obs_request_status.setString(2, description);        
        update_sos_obs_request_status.setString(3, requestId);        
        update_sos_obs_request_status.setString(4, providerId);
        update_sos_obs_request_status.setString(5, propertyId);
        update_sos_obs_request_status.setString(6, offeringId);
        update_sos_obs_request_status.setString(7, datetimerange);
        update_sos_obs_request_status.execute();
        update_sos_obs_request_status.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
    }



    /**
     * Check if a transformation request has already been submitted
     * 
     * @param requestId
     * @param userId
     * @param transformationName
     * @return
     * @throws SQLException
     */
    public synchronized boolean isTransformationSubmitted(String requestId, String userId , String transformationName ) throws SQLException{

        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_sos_trans_exists = dbConnection.prepareStatement(QUERY_SOS_TRANS_EXISTS);

        // Stays false if no row is read. The EXISTS query still returns one row.
        boolean response = false;

        query_sos_trans_exists.clearParameters();
        query_sos_trans_exists.setString(1, requestId);
        query_sos_trans_exists.setString(2, userId);
        query_sos_trans_exists.setString(3, transformationName);
        ResultSet resultSet = query_sos_trans_exists.executeQuery();
        // Reads the single boolean produced by EXISTS.
        while (resultSet.next()) {  
            response = resultSet.getBoolean(1);
        }
        resultSet.close();
        query_sos_trans_exists.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return response;
    }


    /**
     * Return the provider level status for the given request id
     * @param requestId
     * @param userid
     * @return list of arrays [0]  -> the provider name
     * [1] -> request status for this provider, 
     * [2] -> the status report / the actual message
     * [3] -> the timestamp of the last update
     * 
     * @throws SQLException
     */
    public List<Object[]> getRequestProviderStatus(String requestId, String userid) throws SQLException{
        // Returns an empty list when the request has no provider rows.
        List<Object[]> results  = new LinkedList<Object[]>();
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);

        PreparedStatement query_sos_request_provider_status = dbConnection.prepareStatement(QUERY_SOS_REQUEST_PROVIDER_STATUS); 
        Object[] response = null;
        query_sos_request_provider_status.clearParameters();
        query_sos_request_provider_status.setString(1, requestId);

        ResultSet resultSet = query_sos_request_provider_status.executeQuery();
        while (resultSet.next()) {  
            // The status column goes through RequestStatus.valueOf. A stored string that is not an
            // enum constant name throws IllegalArgumentException.
            results.add(new Object[]{resultSet.getString(1), RequestStatus.valueOf(resultSet.getString(2)),resultSet.getString(3), resultSet.getTimestamp(4)});
        }
        resultSet.close();
        query_sos_request_provider_status.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return results;
    }
    
    
    /**
     * Each array holds the transformation name, the status string, the report, the last update and
     * the expiry. An empty list means the user has no transformations for the request.
     */
    public synchronized  List<Object[]>  getSOSTranformationStatus(String requestId, String userId) throws SQLException{
        List<Object[]> results = new LinkedList<Object[]>();
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_sos_trans_status = dbConnection.prepareStatement(QUERY_SOS_TRANS_STATUS); 
        Object[] response = null;

        query_sos_trans_status.clearParameters();
        query_sos_trans_status.setString(1, requestId);
        query_sos_trans_status.setString(2, userId);

        ResultSet resultSet = query_sos_trans_status.executeQuery();
        while (resultSet.next()) {  
            results.add(new Object[]{
                    resultSet.getString(1), resultSet.getString(2), resultSet.getString(3),
                    resultSet.getTimestamp(4),  resultSet.getTimestamp(5) });
        }
        resultSet.close();
        query_sos_trans_status.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        
        return results;
    }


    /**
     * Return the status of the given request id
     * @param requestId
     * @return array with the status, the status report, the last update and the expiration date
     * @throws SQLException
     */
    public synchronized  Object[]  getSOSRequestStatus(String requestId) throws SQLException{
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_sos_request_status = dbConnection.prepareStatement(QUERY_SOS_REQUEST_STATUS); 

        // Default answer when the request id is unknown: status UNKNOWN as a string, a fixed
        // message, and null timestamps.
        Object[] response = new Object[] {RequestStatus.UNKNOWN.name() , "Failed to retrieve status information about this request", null, null};

        query_sos_request_status.clearParameters();
        query_sos_request_status.setString(1, requestId);
        ResultSet resultSet = query_sos_request_status.executeQuery();
        while (resultSet.next()) {  
            // The status stays a raw string here, whereas getRequestProviderStatus converts it to
            // the enum.
            response = new Object[]{resultSet.getString(1), resultSet.getString(2), resultSet.getTimestamp(3), resultSet.getTimestamp(4)};
        }
        resultSet.close();
        query_sos_request_status.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return response;        
    }



    /**
     * Adds expirationOffsetValue units of the expirationOffsetType field to the current time.
     * Calendar.add carries across months and years, so with the defaults a request made near the
     * end of a year expires 30 days later in the next year.
     */
    public synchronized Date getExpirationDate(){
        //Calculates an expitation date for this request
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        calendar.add(expirationOffsetType, expirationOffsetValue);

        return calendar.getTime();    
    }

    //Get the provider name from id
    public synchronized String  getProviderName( String providerId) throws SQLException{
        // Returns null when no provider has that namespace.
        String response = null;
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_provider_details = dbConnection.prepareStatement(QUERY_PROVIDER_DETAILS); 
        query_provider_details.clearParameters();
        query_provider_details.setString(1,providerId );
        ResultSet results = query_provider_details.executeQuery();
        // Only the first matching row is read.
        if (results!=null && results.next()){
            response=results.getString(1);
        }
        results.close();
        query_provider_details.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return response;
    }

    //Gather the ids of expired requests


    public synchronized Collection<String> getExpiredSOSRequests() throws SQLException{
        // Returns every request ID found by QUERY_SOS_EXPIRED_REQUESTS. This method only reads; it
        // does not change their rows.
        List<String> results = new LinkedList<String>();

        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_sos_expired = dbConnection.prepareStatement(QUERY_SOS_EXPIRED_REQUESTS); 

        query_sos_expired.clearParameters();
        ResultSet resultSet = query_sos_expired.executeQuery();
        while (resultSet.next()) {  
            results.add(resultSet.getString(1));
        }
        resultSet.close();
        query_sos_expired.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return results;
    }

    /**
     * Return the user related to a request. Object array with the first element being 
     * email address of the user and the second their name if available.
     * 
     * @param requestId
     * @return
     * @throws SQLException
     */
    public synchronized  Object[]  getUserForRequest(String requestId) throws SQLException{
        // Returns null when no user matches.
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_sos_user_details = dbConnection.prepareStatement(QUERY_SOS_USER_DETAILS); 
        Object[] response = null;

        query_sos_user_details.clearParameters();
        query_sos_user_details.setString(1, requestId);
        ResultSet resultSet = query_sos_user_details.executeQuery();
        // Only the first row is used: index 0 is the email and index 1 is the name.
        if (resultSet.next()) {  
            response = new Object[]{resultSet.getString(1), resultSet.getString(2)};            
        }
        resultSet.close();
        query_sos_user_details.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return  response;     
    }


    /**
     * Retreives the Name and data of a request
     * 
     * @param requestId
     * @return
     * @throws SQLException
     */
    public synchronized Object[] getRequestDetails(String requestId) throws SQLException{
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_sos_request_details = dbConnection.prepareStatement(QUERY_SOS_REQUEST_DETAILS); 
        // Returns null when no 'data' download request has this id.
        Object[] response = null;

        query_sos_request_details.clearParameters();
        query_sos_request_details.setString(1, requestId);
        ResultSet resultSet = query_sos_request_details.executeQuery();
        if (resultSet.next()) {  
            // The Timestamp is converted to a plain java.util.Date holding the same millisecond
            // value.
            response = new Object[] {resultSet.getString(1), new Date(resultSet.getTimestamp(2).getTime()) };
        }
        resultSet.close();
        query_sos_request_details.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return  response;
    }




    /**
     * Each array holds the request id, the report, the status, the submitted time and the expiry.
     * The report comes before the status here, which is the reverse of the status queries.
     */
    public synchronized Collection<Object[]>  getFinalizedUnnotifiedRequests() throws SQLException{
        List<Object[]> results = new LinkedList<Object[]>();

        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_sos_trans_status = dbConnection.prepareStatement(QUERY_SOS_FINALIZED_REQUESTS);

        ResultSet resultSet = query_sos_trans_status.executeQuery();
        while (resultSet.next()) {  
            results.add(new Object[]{
                    resultSet.getString(1), resultSet.getString(2), resultSet.getString(3),
                    resultSet.getTimestamp(4),  resultSet.getTimestamp(5) });
        }
        resultSet.close();
        query_sos_trans_status.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return results;              
    }


    /**
     * Updates the notification status on a request
     * @param requestId
     * @throws SQLException
     */
    public synchronized void updateRequestNotification(String requestId, boolean notified ) throws SQLException{
        // After this is set to true, the request no longer appears in
        // getFinalizedUnnotifiedRequests. updateforResubmission sets it back to false.
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);

        PreparedStatement update_sos_request_notification = dbConnection.prepareStatement(UPDATE_SOS_REQ_NOTIFICATION);
        update_sos_request_notification.clearParameters();
        update_sos_request_notification.setBoolean(1, notified);
        update_sos_request_notification.setString(2,requestId);
        update_sos_request_notification.execute();
        update_sos_request_notification.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
    }


    /**
     * Calls the stored function that cleans up expired provider requests
     * 
     * @throws SQLException
     */
    public synchronized void processExpiredProviderRequests() throws SQLException{

        // The function is run through a plain Statement because it takes no parameters. Any result
        // it returns is not read.
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        Statement statement = dbConnection.createStatement();
        statement.execute(CALL_SOS_EXPIRED_PROVIDER_UPDATE);
        statement.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
    }

    


    /**
     * Retrieves the list of observation IDs for a request
     * 
     * @param uniqueRequestID
     * @param userId
     * @return
     * @throws SQLException
     */
    public List<String> getSOSRequestObservationIds(String uniqueRequestID, String userId) throws SQLException{

        // The ids are rebuilt through the stored provider and offering, not read from a stored
        // list. The result can therefore include any observation of that provider whose procedure
        // has one of the stored capabilities.
        List<String> results = new LinkedList<String>();
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_sos_request_obsids = dbConnection.prepareStatement(QUERY_SOS_REQUEST_OBSERVATIONIDS); 

        query_sos_request_obsids.clearParameters();
        query_sos_request_obsids.setString(1, uniqueRequestID);
        ResultSet resultSet = query_sos_request_obsids.executeQuery();
        while (resultSet.next()) {  
            results.add(resultSet.getString(1));
        }
        resultSet.close();
        query_sos_request_obsids.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return results;


    }


    /**
     * Retrieves the list of observed property IDs for a request
     * 
     * @param uniqueRequestID
     * @param userId
     * @return
     * @throws SQLException
     */
    public List<String> getSOSRequestPropertyIds(String uniqueRequestID, String userId) throws SQLException{

        // Returns each observed property of the request once, across all providers.
        List<String> results = new LinkedList<String>();
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_sos_request_propids = dbConnection.prepareStatement(QUERY_SOS_REQUEST_PROPERTIES); 

        query_sos_request_propids.clearParameters();
        query_sos_request_propids.setString(1, uniqueRequestID);
        ResultSet resultSet = query_sos_request_propids.executeQuery();
        while (resultSet.next()) {  
            results.add(resultSet.getString(1));
        }
        resultSet.close();
        query_sos_request_propids.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return results;
    }


    /**
     * Retrieves the list of time constraint encodings for a request
     * 
     * @param uniqueRequestID
     * @param userId
     * @return
     * @throws SQLException
     */
    public List<String> getSOSRequestTimeConstraints(String uniqueRequestID, String userId) throws SQLException{

        // Returns each time range encoding of the request once, in whatever order the database
        // gives.
        List<String> results = new LinkedList<String>();
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_sos_request_timecons = dbConnection.prepareStatement(QUERY_SOS_REQUEST_TIMECONSTRAINTS); 

        query_sos_request_timecons.clearParameters();
        query_sos_request_timecons.setString(1, uniqueRequestID);
        ResultSet resultSet = query_sos_request_timecons.executeQuery();
        while (resultSet.next()) {  
            results.add(resultSet.getString(1));
        }
        resultSet.close();
        query_sos_request_timecons.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return results;
    }


    /**
     * Update request items in order to necessitate resubmission
     * 
     * @param uniqueRequestID
     * @param userId
     * @throws SQLException
     */
    public void updateforResubmission(String uniqueRequestID, String userId) throws SQLException{

        // Four updates run in order on one connection: request, providers, observations,
        // transformations. Whether they commit together depends on the surrounding transaction
        // that DataSourceUtils joins.
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);

        //Update sos_request
        PreparedStatement sos_req_resub_statement = dbConnection.prepareStatement(UPDATE_SOS_REQ_RESUB);  
        // Gives the request a new expiry and a SUBMITTING status, and clears emailnotified. Once
        // the request finishes again, getFinalizedUnnotifiedRequests returns it once more.
        sos_req_resub_statement.clearParameters();        
        sos_req_resub_statement.setTimestamp(1, new java.sql.Timestamp(getExpirationDate().getTime()));
        sos_req_resub_statement.setBoolean(2, false);
        sos_req_resub_statement.setString(3,RequestStatus.SUBMITTING.name());
        sos_req_resub_statement.setString(4,"");
        sos_req_resub_statement.setString(5,uniqueRequestID);
        sos_req_resub_statement.execute();
        sos_req_resub_statement.close();


        //Update sos_request_providers
        PreparedStatement sos_req_prov_resub_statement = dbConnection.prepareStatement(UPDATE_SOS_PROVIDER_REQ_RESUB); 
        // Puts every provider row of the request back to SUBMITTING with an empty report.
        sos_req_prov_resub_statement.clearParameters();  
        sos_req_prov_resub_statement.setString(1,RequestStatus.SUBMITTING.name());
        sos_req_prov_resub_statement.setString(2,"");
        sos_req_prov_resub_statement.setString(3,uniqueRequestID);
        sos_req_prov_resub_statement.execute();
        sos_req_prov_resub_statement.close();

        //Update sos_request_observations
        PreparedStatement sos_req_prov_obs_resub_statement = dbConnection.prepareStatement(UPDATE_SOS_PROVIDER_OBS_REQ_RESUB);
        // Puts every observation row of the request back to SUBMITTING, so all observations are
        // handled again.
        sos_req_prov_obs_resub_statement.clearParameters();  
        sos_req_prov_obs_resub_statement.setString(1,RequestStatus.SUBMITTING.name());
        sos_req_prov_obs_resub_statement.setString(2,"");
        sos_req_prov_obs_resub_statement.setString(3,uniqueRequestID);
        sos_req_prov_obs_resub_statement.execute();
        sos_req_prov_obs_resub_statement.close();

        // Resets the request's transformations as well, for every user.
        PreparedStatement sos_req_tran_resub_statement = dbConnection.prepareStatement(UPDATE_SOS_TRAN_RESUB);      
        sos_req_tran_resub_statement.clearParameters();        
        sos_req_tran_resub_statement.setString(1,RequestStatus.SUBMITTING.name());
        sos_req_tran_resub_statement.setString(2,"");
        sos_req_tran_resub_statement.setString(3,uniqueRequestID);
        sos_req_tran_resub_statement.execute();
        sos_req_tran_resub_statement.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
    }


    /**
     * Retrieve a map of units short header gven the header list
     * 
     * @param headers
     * @return
     */
    public Map<String,String> getUnitShortHeader(Map<String, String> headers) throws SQLException{
        // headers maps a column header to a unit id. The result maps each header to "(shortlabel)"
        // when the unit is found, or to the trimmed unit id otherwise. For example, {h1: u1, h2:
        // u2}, with only u1 found and labelled m/s, gives {h1: "(m/s)", h2: "u2"}.
        Map<String,String> results = new HashMap<String, String>();
        Map<String,String> normalizedHeaders = new HashMap<String, String>();
        // An empty map returns an empty result without querying. Going on would make substring(1)
        // produce an empty IN list.
        if (headers.isEmpty()) return normalizedHeaders;
        
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        String listItems = "";
        for (String header : headers.values()){
            // Every value is added as ", 'v'" with single quotes doubled.
            listItems += (", \'" + String.valueOf(header).replace("'", "''") + "\'");
        }
        // Removes only the leading comma. Two values a and b give " 'a', 'b'", and the leftover
        // space does not affect the SQL.
        listItems = listItems.substring(1);

        // The placeholder is replaced textually, so the query is prepared without bind parameters.
        String preparedQuery = QUERY_UNIT_SHORTHEADERS.replace("--listItems--", listItems);
        PreparedStatement query_sos_trans_status = dbConnection.prepareStatement(preparedQuery);
        ResultSet resultSet = query_sos_trans_status.executeQuery();
        while (resultSet.next()) {  
            results.put(resultSet.getString(1), resultSet.getString(2));
        }
        resultSet.close();
        query_sos_trans_status.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);        
        
        // The lookup uses the untrimmed unit id. Trimming applies only to the fallback value, so
        // an id with surrounding spaces is not matched to its unit.
        for (String pHeader : headers.keySet()){
            normalizedHeaders.put(pHeader, results.get(headers.get(pHeader))!=null ? "(" + results.get(headers.get(pHeader)) + ")" : headers.get(pHeader).trim());
        }
                
        return normalizedHeaders;
    }


    /**
     * Returns the title (column 1) of the observed property, or null if the id is unknown.
     */
    public String getPropertyTitle(String observationProperty) throws SQLException{
        String response = null;
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_provider_details = dbConnection.prepareStatement(QUERY_PROPERTY_DETAILS); 
        query_provider_details.clearParameters();
        query_provider_details.setString(1,observationProperty );
        ResultSet results = query_provider_details.executeQuery();
        if (results!=null && results.next()){
            response=results.getString(1);
        }
        results.close();
        query_provider_details.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return response;
    }
    
    

    /**
     * Runs the same query as getPropertyTitle and returns the definition (column 2), or null if
     * the id is unknown.
     */
    public String getPropertyDescription(String observationProperty) throws SQLException{
        String response = null;
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_provider_details = dbConnection.prepareStatement(QUERY_PROPERTY_DETAILS); 
        query_provider_details.clearParameters();
        query_provider_details.setString(1,observationProperty );
        ResultSet results = query_provider_details.executeQuery();
        if (results!=null && results.next()){
            response=results.getString(2);
        }
        results.close();
        query_provider_details.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return response;
    }
    

    /**
     * Runs the same query and returns the short label (column 3), or null if the id is unknown.
     */
    public String getPropertyShortLabel(String observationProperty) throws SQLException{
        String response = null;
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_provider_details = dbConnection.prepareStatement(QUERY_PROPERTY_DETAILS); 
        query_provider_details.clearParameters();
        query_provider_details.setString(1,observationProperty );
        ResultSet results = query_provider_details.executeQuery();
        if (results!=null && results.next()){
            response=results.getString(3);
        }
        results.close();
        query_provider_details.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return response;
    }
    

    
    /**
     * Returns only the unit's short label (column 1), although the query also selects the title
     * and definition. Returns null if the id is unknown.
     */
    public String getPropertyUnits(String observationPropertyUnit) throws SQLException{
        String response = null;
        Connection dbConnection = DataSourceUtils.getConnection(sosDBSource);
        PreparedStatement query_provider_details = dbConnection.prepareStatement(QUERY_PROPERTY_UNITS); 
        query_provider_details.clearParameters();
        query_provider_details.setString(1,observationPropertyUnit );
        ResultSet results = query_provider_details.executeQuery();
        if (results!=null && results.next()){
            response=results.getString(1);
        }
        results.close();
        query_provider_details.close();
        DataSourceUtils.releaseConnection(dbConnection, sosDBSource);
        return response;
    }
    

    
    
    

    public DataSource getSosDBSource() {
        return sosDBSource;
    }


    /**
     * Must be called before any query method, since every method draws its connections from this
     * source.
     */
    public void setSosDBSource(DataSource sosDBSource) {
        this.sosDBSource = sosDBSource;
    }


    /**
     * Takes a java.util.Calendar field constant, such as Calendar.DAY_OF_YEAR or Calendar.HOUR,
     * used as the unit of the expiration offset.
     */
    public void setExpirationOffsetType(int expirationOffsetType) {
        this.expirationOffsetType = expirationOffsetType;
    }


    public int getExpirationOffsetType() {
        return expirationOffsetType;
    }


    public int getExpirationOffsetValue() {
        return expirationOffsetValue;
    }


    /**
     * The count of expirationOffsetType units that getExpirationDate adds. A negative value would
     * give an expiry in the past.
     */
    public void setExpirationOffsetValue(int expirationOffsetValue) {
        this.expirationOffsetValue = expirationOffsetValue;
    }



}
