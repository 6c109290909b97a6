/*
 * Saves, lists and deletes users' download requests, and runs the result, licence, parameter,
 * date-range and provider-status queries behind them, against a database reached through a Spring
 * DataSource. Each method takes a connection from DataSourceUtils, so it joins any transaction
 * opened by the class-level @Transactional, runs one statement and releases the connection. A
 * saved request keeps its query, refine options and selected properties as Java-serialized blobs,
 * and getRequestsByUserAndType turns them back into objects. It also fills in the joined search
 * options and a status taken from the download job table or the SOS request table. The licence,
 * parameter and provider lookups wrap an observation query as a subselect, built by QueryUtils
 * either from a Query object or from a per-query location result table. Most query methods log SQL
 * errors and return what they had collected, while saveRequest, getRequest and both
 * provider-status methods let errors reach the caller.
 */
package eu.bratavex.espas.gui.server.download;

import eu.bratavex.espas.gui.server.QueryUtils;
import eu.bratavex.espas.gui.server.user.DataProviderAccessServiceCore;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.ResultObservation;
import eu.bratavex.espas.gui.shared.SearchOptions;
import eu.bratavex.espas.gui.shared.Segment;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.UserAccessException;
import eu.bratavex.espas.gui.shared.Vocabulary;
import eu.bratavex.espas.sos.client.SOSRequestServiceIF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Database request manager class. Used to execute save/load requests.
 * 
 */
@Transactional(readOnly = false)
public class DBRequestManagerImpl implements DBRequestManager {

    /**
     * The jdbc datasource
     */
    private DataSource datasource = null;
    /**
     * The download manager
     */
    private DownloadManagerIF downloadManager = null;
    /**
     * The sos request manager
     */
    private SOSRequestServiceIF sosRequestManager = null;
    /**
     * logger
     */
    private static Logger logger = Logger.getLogger(DBRequestManagerImpl.class);
    /**
     * date format
     */
    private final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"));
    /**
     * statement to insert download request
     */
    private static final String SAVE_REQUEST = "insert into downloadrequests ( userid, requestid, type, name, query, refineoptions, selectedobservedproperties, searchoptions ) values ( ?, ?, ?, ?, ?, ?, ?, ? ) ;";
    /**
     * statement to select download requests by user and type
     */    
    private static final String GET_REQUESTS_BY_USER = "select dr.userId as userId, dr.requestid as requestid, dr.date as downloadrequestdate, dr.type as downloadrequesttype, dr.name as downloadrequestname, dr.query as query, dr.refineoptions as refineoptions, dr.selectedobservedproperties as selectedobservedproperties, so.datefrom as datefrom, so.dateto as dateto, so.id as searchoptionid, so.queryid as queryid, so.date as searchoptionsdate, so.searchtype as searchoptionstype, so.browseresults as browseresults, so.initiallocationsubmit as initiallocationsubmit from downloadrequests as dr join searchoptions so on so.id=dr.searchoptions where dr.userid = ? and dr.type = ? order by dr.date ;";
    /**
     * statement to select data download requests by user and type
     */
    private static final String GET_DATA_REQUESTS_BY_USER = "select dr.userId as userId, dr.requestid as requestid, dr.date as downloadrequestdate, dr.type as downloadrequesttype, dr.name as downloadrequestname, dr.query as query, dr.refineoptions as refineoptions, dr.selectedobservedproperties as selectedobservedproperties, so.datefrom as datefrom, so.dateto as dateto, so.id as searchoptionid, so.queryid as queryid, so.date as searchoptionsdate, so.searchtype as searchoptionstype, so.browseresults as browseresults, so.initiallocationsubmit as initiallocationsubmit, sr.status as requeststatus from downloadrequests as dr join searchoptions so on so.id=dr.searchoptions join sos_requests.sos_request sr on dr.requestid=sr.requestid where dr.userid = ? and dr.type = ? order by dr.date ;";
    /**
     * statement to select file download requests by user and type
     */
    private static final String GET_FILE_REQUESTS_BY_USER = "select dr.userId as userId, dr.requestid as requestid, dr.date as downloadrequestdate, dr.type as downloadrequesttype, dr.name as downloadrequestname, dr.query as query, dr.refineoptions as refineoptions, dr.selectedobservedproperties as selectedobservedproperties, so.datefrom as datefrom, so.dateto as dateto, so.id as searchoptionid, so.queryid as queryid, so.date as searchoptionsdate, so.searchtype as searchoptionstype, so.browseresults as browseresults, so.initiallocationsubmit as initiallocationsubmit, dj.status as requeststatus from downloadrequests as dr join searchoptions so on so.id=dr.searchoptions join download.downloadjob dj on dr.requestid=dj.jobid where dr.userid = ? and dr.type = ? order by dr.date ;";
    /**
     * statement to select a download request
     */
    private static final String GET_REQUEST = "select dr.userId as userId, dr.requestid as requestid, dr.date as downloadrequestdate, dr.type as downloadrequesttype, dr.name as downloadrequestname, dr.query as query, dr.refineoptions as refineoptions, dr.selectedobservedproperties as selectedobservedproperties, so.datefrom as datefrom, so.dateto as dateto, so.id as searchoptionid, so.queryid as queryid, so.date as searchoptionsdate, so.searchtype as searchoptionstype, so.browseresults as browseresults, so.initiallocationsubmit as initiallocationsubmit from downloadrequests as dr join searchoptions so on so.id=dr.searchoptions where dr.userid = ? and dr.requestid = ? ;";
    /**
     * statement to delete a download request
     */
    private static final String DELETE_REQUEST = "delete from downloadrequests where requestid=? and userid=? and type=? ;";
    /**
     * data provider access core to retrieve provider access details
     */
    private DataProviderAccessServiceCore dataProviderAccessServiceCore=null;
    
    /**
     * Builds the quoted name of the location query result table.
     */
    private static String locationResultTable(String queryId) {
	// The id is lower-cased with Locale.ROOT so the name does not depend on the server's default
	// locale, and each embedded double quote is doubled so it stays inside the quoted identifier;
	// e.g. id Q1 gives q1_result, and a"b gives a""b_result.
	String tableName = (queryId + "_result").toLowerCase(Locale.ROOT)
		.replace("\"", "\"\"");
	// Only the table part is quoted, inside the spatial_query schema, so id Q1 yields
	// spatial_query."q1_result".
	return "spatial_query.\"" + tableName + "\"";
    }
    
    /**
     * Each of the three objects is written with its own ObjectOutputStream into its own byte
     * array, and the bytes are sent as binary parameters 5 to 7 with their exact lengths. The
     * search options are stored only by id, so a saved row is returned later only when a
     * searchoptions row with that id exists, because the read queries inner-join on it. The date
     * column is not set here, yet the read queries return it and sort by it.
     */
    @Override
    public void saveRequest(DownloadRequest downloadRequest)
	    throws SQLException, IOException {
	ByteArrayOutputStream queryBaos = new ByteArrayOutputStream();
	ObjectOutputStream queryOos = new ObjectOutputStream(queryBaos);
	queryOos.writeObject(downloadRequest.getQuery());
	// Closing flushes the object stream, so toByteArray below holds the complete serialized form,
	// including the stream header that a later ObjectInputStream expects.
	queryOos.close();
	byte[] queryData = queryBaos.toByteArray();
	// The byte array's length is passed with this stream to setBinaryStream, so the driver reads
	// exactly the serialized bytes.
	ByteArrayInputStream queryBais = new ByteArrayInputStream(queryData);

	ByteArrayOutputStream refineOptionsBaos = new ByteArrayOutputStream();
	ObjectOutputStream refineOptionsOos = new ObjectOutputStream(
		refineOptionsBaos);
	refineOptionsOos.writeObject(downloadRequest.getRefineOptions());
	refineOptionsOos.close();
	byte[] regineOptionsData = refineOptionsBaos.toByteArray();
	ByteArrayInputStream refineOptionsBais = new ByteArrayInputStream(
		regineOptionsData);

	ByteArrayOutputStream selectedObservedPropertiesBaos = new ByteArrayOutputStream();
	ObjectOutputStream selectedObservedPropertiesOos = new ObjectOutputStream(
		selectedObservedPropertiesBaos);
	selectedObservedPropertiesOos.writeObject(downloadRequest
		.getSelectedObservedProperties());
	selectedObservedPropertiesOos.close();
	byte[] selectedObservedPropertiesData = selectedObservedPropertiesBaos
		.toByteArray();
	ByteArrayInputStream selectedObservedPropertiesBais = new ByteArrayInputStream(
		selectedObservedPropertiesData);

	// DataSourceUtils hands back the connection bound to the current Spring transaction when one
	// is active, so this insert commits or rolls back together with it.
	Connection con = DataSourceUtils.getConnection(datasource);
	PreparedStatement statement = con.prepareStatement(SAVE_REQUEST);
	statement.setString(1, downloadRequest.getUserId());
	statement.setString(2, downloadRequest.getRequestId());
	statement.setString(3, downloadRequest.getType());
	statement.setString(4, downloadRequest.getRequestName());
	statement.setBinaryStream(5, queryBais, queryData.length);
	statement.setBinaryStream(6, refineOptionsBais,
		regineOptionsData.length);
	statement.setBinaryStream(7, selectedObservedPropertiesBais,
		selectedObservedPropertiesData.length);
	// Parameter 8 is only the id of an existing search options row; the SearchOptions object
	// itself is not stored here.
	statement.setString(8, downloadRequest.getSearchOptionsId());
	statement.executeUpdate();
	statement.close();
	// releaseConnection closes the connection only when it is not bound to a transaction; a
	// transactional one stays open for the transaction manager.
	DataSourceUtils.releaseConnection(con, datasource);
    }

    /**
     * Only the first matching row is read, and only its date and name are used with the given id;
     * the serialized columns and search options that the query also selects are ignored. The
     * result is null when no row matches, which also happens when the row's search options are
     * missing, because of the inner join.
     */
    @Override
    public DownloadRequest getRequest(String userId, String requestId)
	    throws SQLException {
	Connection con = DataSourceUtils.getConnection(datasource);
	PreparedStatement statement = con.prepareStatement(GET_REQUEST);
	statement.setString(1, userId);
	statement.setString(2, requestId);
	ResultSet resultSet = statement.executeQuery();
	DownloadRequest request = null;
	if (resultSet.next()) {
	    Date requestDate = resultSet.getTimestamp("downloadrequestdate");
	    String name = resultSet.getString("downloadrequestname");
	    request = new DownloadRequest(requestId, requestDate, name);
	}
	resultSet.close();
	statement.close();
	DataSourceUtils.releaseConnection(con, datasource);
	return request;
    }

    /**
     * A type of "file" takes its status from download.downloadjob, matched by jobid; any other
     * type takes it from sos_requests.sos_request, matched by requestid. Because both joins are
     * inner joins, a request with no matching job or SOS row is left out. Type must not be null,
     * since equals is called on it. Rows come back in request-date order.
     */
    @Override
    public List<DownloadRequest> getRequestsByUserAndType(String userId,
	    String type) {
	List<DownloadRequest> userRequests = new ArrayList<DownloadRequest>();
	try {
	    // Both branches build identical objects and differ only in the SQL statement, so a change
	    // to the row mapping must be made in both.
	    if (type.equals("file")) {
		Connection con = DataSourceUtils.getConnection(datasource);
		PreparedStatement stmt = con
			.prepareStatement(GET_FILE_REQUESTS_BY_USER);
		stmt.setString(1, userId);
		stmt.setString(2, type);
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
		    DownloadRequest userRequest = new DownloadRequest();
		    userRequest.setRequestId(rs.getString("requestid"));
		    userRequest.setRequestDate(rs
			    .getTimestamp("downloadrequestdate"));
		    userRequest.setRequestName(rs
			    .getString("downloadrequestname"));
		    // A fresh ObjectInputStream is opened per blob because saveRequest wrote each object
		    // with its own stream, so each blob starts with its own stream header.
		    ObjectInputStream queryOis = new ObjectInputStream(
			    rs.getBinaryStream("query"));
		    Query query = (Query) queryOis.readObject();
		    queryOis.close();
		    userRequest.setQuery(query);
		    ObjectInputStream refineOptionsOis = new ObjectInputStream(
			    rs.getBinaryStream("refineoptions"));
		    // readObject returns Object; only the cast to List is checked at runtime, and the
		    // element type is assumed to be RefineOption.
		    List<RefineOption> refineOptions = (List<RefineOption>) refineOptionsOis
			    .readObject();
		    refineOptionsOis.close();
		    userRequest.setRefineOptions(refineOptions);
		    ObjectInputStream selectedObservedPropertiesOis = new ObjectInputStream(
			    rs.getBinaryStream("selectedobservedproperties"));
		    List<Vocabulary> selectedObservedProperties = (List<Vocabulary>) selectedObservedPropertiesOis
			    .readObject();
		    selectedObservedPropertiesOis.close();
		    userRequest
			    .setSelectedObservedProperties(selectedObservedProperties);
		    userRequest.setSearchOptionsId(rs
			    .getString("searchoptionid"));
		    SearchOptions searchOptions = new SearchOptions();
		    searchOptions.setId(rs.getString("searchoptionid"));
		    searchOptions.setUserId(userId);
		    searchOptions.setQueryId(rs.getString("queryid"));
		    searchOptions.setDate(rs.getTimestamp("searchoptionsdate"));
		    searchOptions.setType(rs.getString("searchoptionstype"));
		    // browseresults comes from the joined searchoptions row and is also a serialized
		    // object; a missing class surfaces as the ClassNotFoundException caught below.
		    ObjectInputStream browseResultsOis = new ObjectInputStream(
			    rs.getBinaryStream("browseresults"));
		    BrowseResults browseResults = (BrowseResults) browseResultsOis
			    .readObject();
		    browseResultsOis.close();
		    searchOptions.setBrowseResults(browseResults);
		    // The range is set only when both bounds are present; if either is SQL NULL,
		    // selectedDateRange keeps whatever new SearchOptions leaves it as.
		    if (rs.getTimestamp("datefrom") != null
			    && rs.getTimestamp("dateto") != null) {
			DateRange dateRange = new DateRange();
			dateRange.setMinDate(rs.getTimestamp("datefrom"));
			dateRange.setMaxDate(rs.getTimestamp("dateto"));
			searchOptions.setSelectedDateRange(dateRange);
		    }
		    // getBoolean returns false for SQL NULL, so a missing flag reads as false.
		    searchOptions.setInitialLocationSubmit(rs
			    .getBoolean("initiallocationsubmit"));
		    userRequest.setSearchOptions(searchOptions);
		    // In this branch the status is the download job's status column.
		    userRequest.setStatus(rs.getString("requeststatus"));
		    userRequests.add(userRequest);
		}
		rs.close();
		stmt.close();
		DataSourceUtils.releaseConnection(con, datasource);

	    } else {
		// Same mapping as the file branch, but the status comes from the SOS request joined on
		// requestid.
		Connection con = DataSourceUtils.getConnection(datasource);
		PreparedStatement stmt = con
			.prepareStatement(GET_DATA_REQUESTS_BY_USER);
		stmt.setString(1, userId);
		stmt.setString(2, type);
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
		    DownloadRequest userRequest = new DownloadRequest();
		    userRequest.setRequestId(rs.getString("requestid"));
		    userRequest.setRequestDate(rs
			    .getTimestamp("downloadrequestdate"));
		    userRequest.setRequestName(rs
			    .getString("downloadrequestname"));
		    ObjectInputStream queryOis = new ObjectInputStream(
			    rs.getBinaryStream("query"));
		    Query query = (Query) queryOis.readObject();
		    queryOis.close();
		    userRequest.setQuery(query);
		    ObjectInputStream refineOptionsOis = new ObjectInputStream(
			    rs.getBinaryStream("refineoptions"));
		    List<RefineOption> refineOptions = (List<RefineOption>) refineOptionsOis
			    .readObject();
		    refineOptionsOis.close();
		    userRequest.setRefineOptions(refineOptions);
		    ObjectInputStream selectedObservedPropertiesOis = new ObjectInputStream(
			    rs.getBinaryStream("selectedobservedproperties"));
		    List<Vocabulary> selectedObservedProperties = (List<Vocabulary>) selectedObservedPropertiesOis
			    .readObject();
		    selectedObservedPropertiesOis.close();
		    userRequest
			    .setSelectedObservedProperties(selectedObservedProperties);
		    userRequest.setSearchOptionsId(rs
			    .getString("searchoptionid"));
		    SearchOptions searchOptions = new SearchOptions();
		    searchOptions.setId(rs.getString("searchoptionid"));
		    searchOptions.setUserId(userId);
		    searchOptions.setQueryId(rs.getString("queryid"));
		    searchOptions.setDate(rs.getTimestamp("searchoptionsdate"));
		    searchOptions.setType(rs.getString("searchoptionstype"));
		    ObjectInputStream browseResultsOis = new ObjectInputStream(
			    rs.getBinaryStream("browseresults"));
		    BrowseResults browseResults = (BrowseResults) browseResultsOis
			    .readObject();
		    browseResultsOis.close();
		    searchOptions.setBrowseResults(browseResults);
		    if (rs.getTimestamp("datefrom") != null
			    && rs.getTimestamp("dateto") != null) {
			DateRange dateRange = new DateRange();
			dateRange.setMinDate(rs.getTimestamp("datefrom"));
			dateRange.setMaxDate(rs.getTimestamp("dateto"));
			searchOptions.setSelectedDateRange(dateRange);
		    }
		    searchOptions.setInitialLocationSubmit(rs
			    .getBoolean("initiallocationsubmit"));
		    userRequest.setSearchOptions(searchOptions);
		    // Here requeststatus is the sos_request status column.
		    userRequest.setStatus(rs.getString("requeststatus"));
		    userRequests.add(userRequest);
		}
		rs.close();
		stmt.close();
		DataSourceUtils.releaseConnection(con, datasource);
	    }
	} catch (SQLException e) {
	    // Errors are logged and not rethrown; the list then holds the requests already read before
	    // the failure.
	    logger.error("Error executing query getting user's requests", e);
	} catch (IOException e) {
	    logger.error("Error reading from input stream", e);
	} catch (ClassNotFoundException e) {
	    logger.error("Error casting object", e);
	}
	// The result is empty, never null, when nothing matches or the first statement fails.
	return userRequests;
    }

    /**
     * The caller's SQL is run as given and must return columns id, startdate, enddate, resolution,
     * provider and a text array named results. Each array element has to hold at least four parts
     * separated by "||" (id, URL, name, type), or the index reads below throw.
     */
    @Override
    public List<ResultObservation> getResults(String searchQuery)
	    throws SQLException {
	List<ResultObservation> results = new ArrayList<ResultObservation>();
	try {
	    Connection con = DataSourceUtils.getConnection(datasource);
	    PreparedStatement stmt = con.prepareStatement(searchQuery);
	    ResultSet rs = stmt.executeQuery();
	    while (rs.next()) {
		ResultObservation observation = new ResultObservation();
		observation.setId(rs.getString("id"));
		Date startDate = rs.getTimestamp("startdate");
		Date enddate = rs.getTimestamp("enddate");
		observation.setFromDate(startDate);
		observation.setToDate(enddate);
		if (startDate != null) {
		    // sdf formats in UTC with pattern yyyy-MM-dd HH:mm:ss, so the string form does not
		    // depend on the server time zone; a null date leaves the string unset.
		    observation.setFromDateAsString(sdf.format(startDate));
		}
		if (enddate != null) {
		    observation.setToDateAsString(sdf.format(enddate));
		}
		// getInt yields 0 for SQL NULL, so wasNull is what separates a real resolution of 0 from a
		// missing one; missing becomes -1.
		int temporalResolution = rs.getInt("resolution");
		if (!rs.wasNull()) {
		    observation.setTemporalResolution(temporalResolution);
		} else {
		    observation.setTemporalResolution(-1);
		}

		observation.setProvider(rs.getString("provider"));
		List<Segment> segments = new ArrayList<Segment>();
		// The SQL array is converted to String[], so the results column must be a text array.
		Array segmentsSQLArray = rs.getArray("results");
		String[] segmentsArray = (String[]) segmentsSQLArray
			.getArray();
		for (int i = 0; i < segmentsArray.length; i++) {
		    Segment segment = new Segment();
		    // split takes a regex, so the pipes are escaped; "a||b||c||d" gives id a, URL b, name
		    // c and type d, and parts past the fourth are ignored.
		    String[] segmentSplits = segmentsArray[i].split("\\|\\|");
		    segment.setSegmentId(segmentSplits[0]);
		    segment.setSegmentURL(segmentSplits[1]);
		    segment.setSegmentName(segmentSplits[2]);
		    segment.setSegmentType(segmentSplits[3]);
		    segments.add(segment);
		}
		observation.setSegments(segments);
		results.add(observation);
	    }
	    rs.close();
	    stmt.close();
	    DataSourceUtils.releaseConnection(con, datasource);
	} catch (SQLException e) {
	    logger.error("Error executing query getting results", e);
	}
	// On an SQL error the observations read so far are returned after logging.
	return results;
    }

    /**
     * When the Query has no SQL yet, it is built from its options and stored back on the Query, so
     * the caller's object is changed and later calls reuse the string.
     */
    @Override
    public List<Vocabulary> getLicences(Query query,
	    List<RefineOption> refineOptions, DateRange selectedDateRange,
	    boolean forData) throws SQLException {
	List<Vocabulary> licences = new ArrayList<Vocabulary>();
	String queryString = query.getQuery();
	if (queryString == null) {
	    queryString = QueryUtils.createSQLQueryString(
		    query.getQueryOptions(), null);
	    query.setQuery(queryString);
	}
	// refineSQLQuery receives the Query object rather than queryString, which is why setQuery must
	// run first.
	queryString = QueryUtils.refineSQLQuery(query, refineOptions,
		selectedDateRange);
	
	// The filter is spliced in just before the first lowercase "group by", so the part before it
	// must end in a WHERE clause for the AND to be valid. Only the first two split parts are
	// rejoined, and a query without "group by" throws an ArrayIndexOutOfBoundsException. For
	// example, "... where x group by obs.id" becomes "... where x AND (obs.extracted = true) group
	// by obs.id".
	if (forData) {
	    String[] queryParts = queryString.split("group by");
	    queryString = queryParts[0]
		    + " AND (obs.extracted = true) group by" + queryParts[1];
	}
	// The observation query becomes a subselect whose id column is mapped to licence ids through
	// views.observation_licence; distinct ensures each licence is joined to the licence table
	// once, however many observations share it.
	String searchQuery = "select l.id as id, l.title as title, l.shortlabel as shortlabel, l.definition as definition from (select distinct ol.licence as licenceid from ("
		+ queryString
		+ ") as obs "
		+ "join views.observation_licence ol on ol.observation=obs.id) as lic "
		+ "join licence l on l.id=lic.licenceid;";
	// Failures are logged and the licences read so far are returned.
	try {
	    Connection con = DataSourceUtils.getConnection(datasource);
	    PreparedStatement stmt = con.prepareStatement(searchQuery);
	    ResultSet rs = stmt.executeQuery();
	    while (rs.next()) {
		Vocabulary licence = new Vocabulary();
		licence.setId(rs.getString("id"));
		licence.setName(rs.getString("title"));
		licence.setShortname(rs.getString("shortlabel"));
		licence.setDefinition(rs.getString("definition"));
		licences.add(licence);
	    }
	    rs.close();
	    stmt.close();
	    DataSourceUtils.releaseConnection(con, datasource);
	} catch (SQLException e) {
	    logger.error("Error executing query getting licences", e);
	}
	return licences;
    }

    /**
     * Same result as the Query variant, but the observations come from the location query's result
     * table: one row per observation, with its earliest start and latest end.
     */
    @Override
    public List<Vocabulary> getLicences(String queryId,
	    List<RefineOption> refineOptions, DateRange selectedDateRange,
	    boolean forData) throws SQLException {
	List<Vocabulary> licences = new ArrayList<Vocabulary>();
	String queryString = "";
	// For data, the join with views.observation keeps only observations whose extracted flag is
	// true.
	if (forData) {
	    queryString = "select observationid as id, min(starttimepoint) as startdate, max(endtimepoint) as enddate from "
		    + locationResultTable(queryId)
		    + " as obs join views.observation as vobs on vobs.id = observationid where vobs.extracted=true group by observationid";
	} else {
	    queryString = "select observationid as id, min(starttimepoint) as startdate, max(endtimepoint) as enddate from "
		    + locationResultTable(queryId) + " as obs group by observationid";
	}
	// Refinement and date filtering go through the location-specific QueryUtils helper, because
	// this aggregated query has a different shape from the SQL that refineSQLQuery handles.
	String refinedQuery = QueryUtils.refineLocationResultsQuery(
		queryString, refineOptions, selectedDateRange);
	// Licence lookup identical to the Query variant, wrapping the refined location query.
	String searchQuery = "select l.id as id, l.title as title, l.shortlabel as shortlabel, l.definition as definition from (select distinct ol.licence as licenceid from ("
		+ refinedQuery
		+ ") as obs "
		+ "join views.observation_licence ol on ol.observation=obs.id) as lic "
		+ "join licence l on l.id=lic.licenceid;";

	try {
	    Connection con = DataSourceUtils.getConnection(datasource);
	    PreparedStatement stmt = con.prepareStatement(searchQuery);
	    ResultSet rs = stmt.executeQuery();
	    while (rs.next()) {
		Vocabulary licence = new Vocabulary();
		licence.setId(rs.getString("id"));
		licence.setName(rs.getString("title"));
		licence.setShortname(rs.getString("shortlabel"));
		licence.setDefinition(rs.getString("definition"));
		licences.add(licence);
	    }
	    rs.close();
	    stmt.close();
	    DataSourceUtils.releaseConnection(con, datasource);
	} catch (SQLException e) {
	    logger.error("Error executing query getting licences", e);
	}
	return licences;
    }
    
    /**
     * Always limited to extracted observations; the observation query is built lazily and stored
     * on the Query as in getLicences.
     */
    @Override
    public List<Vocabulary> getExtractedParameters(Query query,
	    List<RefineOption> refineOptions, DateRange selectedDateRange)
	    throws SQLException {
	List<Vocabulary> observedProperties = new ArrayList<Vocabulary>();
	String queryString = query.getQuery();
	if (queryString == null) {
	    queryString = QueryUtils.createSQLQueryString(
		    query.getQueryOptions(), null);
	    query.setQuery(queryString);
	}

	String observationsQuery = QueryUtils.refineSQLQuery(query,
		refineOptions, selectedDateRange);

	// The same "group by" splice as getLicences, with the same preconditions on the query text.
	String[] queryParts = observationsQuery.split("group by");
	observationsQuery = queryParts[0]
		+ " AND (obs.extracted = true) group by" + queryParts[1];
	// unnest expands each observation's observedproperties array into single ids; distinct then
	// leaves one row per property, whose title and short label come from views.observedproperty,
	// sorted by title.
	String observedPropertiesQuery = "select bar.id, title, shortlabel from (select distinct unnest(foo.observedproperties) as id from ("
		+ observationsQuery
		+ ") as foo) as bar JOIN views.observedproperty op on op.id = bar.id order by title";
	try {
	    Connection con = DataSourceUtils.getConnection(datasource);
	    PreparedStatement stmt = con.prepareStatement(observedPropertiesQuery);
	    ResultSet rs = stmt.executeQuery();
	    while (rs.next()) {
		Vocabulary observedProperty = new Vocabulary();
		observedProperty.setId(rs.getString("id"));
		observedProperty.setName(rs.getString("title"));
		observedProperty.setShortname(rs.getString("shortlabel"));
		observedProperties.add(observedProperty);
	    }
	    rs.close();
	    stmt.close();
	    DataSourceUtils.releaseConnection(con, datasource);
	} catch (SQLException e) {
	    logger.error("Error executing query getting extracted parameters", e);
	}
	return observedProperties;
    }

    /**
     * Joins the location query's observations to views.observation, keeps the extracted ones and
     * returns the distinct observed properties, sorted by title.
     */
    @Override
    public List<Vocabulary> getExtractedParameters(String queryId,
	    List<RefineOption> refineOptions, DateRange selectedDateRange)
	    throws SQLException {
	List<Vocabulary> observedProperties = new ArrayList<Vocabulary>();
	String queryString = "select observationid as id, min(starttimepoint) as startdate, max(endtimepoint) as enddate from "
		+ locationResultTable(queryId) + " as obs group by observationid";
	String refinedQuery = QueryUtils.refineLocationResultsQuery(
		queryString, refineOptions, selectedDateRange);
	// The inner select also computes results and resolution (the temporal resolution as epoch
	// seconds), but the outer query reads only observedproperties.
	String searchQuery = "select obs.id as id, obs.startdate as startdate, obs.enddate as enddate, vo.results as results, extract('epoch' from vo.temporalresolution) as resolution, vo.observedproperty as observedproperties from ("
		+ refinedQuery
		+ ") as obs "
		+ "join views.observation vo on vo.id = obs.id "
		+ "where vo.extracted = true ";

	// vo.observedproperty is selected as a single value per observation, so unlike the Query
	// variant no unnest is used before distinct.
	String observedPropertiesQuery = "select bar.id, title, shortlabel from (select distinct foo.observedproperties as id from ("
		+ searchQuery
		+ ") as foo) as bar JOIN views.observedproperty op on op.id = bar.id order by title";
	try {
	    Connection con = DataSourceUtils.getConnection(datasource);
	    PreparedStatement stmt = con.prepareStatement(observedPropertiesQuery);
	    ResultSet rs = stmt.executeQuery();
	    while (rs.next()) {
		Vocabulary observedProperty = new Vocabulary();
		observedProperty.setId(rs.getString("id"));
		observedProperty.setName(rs.getString("title"));
		observedProperty.setShortname(rs.getString("shortlabel"));
		observedProperties.add(observedProperty);
	    }
	    rs.close();
	    stmt.close();
	    DataSourceUtils.releaseConnection(con, datasource);
	} catch (SQLException e) {
	    logger.error("Error executing query getting extracted parameters", e);
	}
	return observedProperties;
    }
    
    /**
     * The caller's SQL must return an id column; ids come back in result order, with duplicates
     * kept if the query yields them.
     */
    @Override
    public List<String> getObservationIds(String query) throws SQLException {
	List<String> observationIds = new ArrayList<String>();
	try {
	    Connection con = DataSourceUtils.getConnection(datasource);
	    PreparedStatement stmt = con.prepareStatement(query);
	    ResultSet rs = stmt.executeQuery();
	    while (rs.next()) {
		observationIds.add(rs.getString("id"));
	    }
	    rs.close();
	    stmt.close();
	    DataSourceUtils.releaseConnection(con, datasource);
	} catch (SQLException e) {
	    logger.error("Error executing query getting observationIds", e);
	}
	return observationIds;
    }
    
    /**
     * The caller's query must return startdate and enddate columns. As a plain aggregate, the
     * wrapper yields exactly one row, so the list normally holds one element; when the inner query
     * returns no rows, minimum and maximum are null.
     */
    @Override
    public List<TimePeriodElementValues> getTemporalConstraints(String query)
	    throws SQLException {
	List<TimePeriodElementValues> temporalConstraints = new ArrayList<TimePeriodElementValues>();
	try {
	    String temporalConstraintQuery = "select min(foo.startdate) as minimum, max(foo.enddate) as maximum from (" + query + ") as foo";
	    Connection con = DataSourceUtils.getConnection(datasource);
	    PreparedStatement stmt = con.prepareStatement(temporalConstraintQuery);
	    ResultSet rs = stmt.executeQuery();
	    while (rs.next()) {
		TimePeriodElementValues timePeriodElementValues = new TimePeriodElementValues();
		timePeriodElementValues.setFromDate(rs.getTimestamp("minimum"));
		timePeriodElementValues.setToDate(rs.getTimestamp("maximum"));
		// The seconds bounds span a whole day, 0 to 86400 (24 × 60 × 60), leaving only the date
		// part to constrain.
		timePeriodElementValues.setFromSecs(0);
		timePeriodElementValues.setToSecs(86400);
		temporalConstraints.add(timePeriodElementValues);
	    }
	    rs.close();
	    stmt.close();
	    DataSourceUtils.releaseConnection(con, datasource);
	} catch (SQLException e) {
	    logger.error("Error executing query getting temporal constraints", e);
	}
	return temporalConstraints;
    }
    
    /**
     * Gets the statuses of the data providers involved in the query results
     */
    @Override
    public List<DataProviderStatus> getInvolvedDataProvidersStatus(Query query,
	    List<RefineOption> refineOptions, DateRange selectedDateRange)
	    throws SQLException {
	List<DataProviderStatus> dataProviderStatuses = new ArrayList<DataProviderStatus>();
	// Built lazily and stored back on the Query, as in getLicences.
	String queryString = query.getQuery();
	if (queryString == null) {
	    queryString = QueryUtils.createSQLQueryString(
		    query.getQueryOptions(), null);
	    query.setQuery(queryString);
	}
	queryString = QueryUtils.refineSQLQuery(query, refineOptions,
		selectedDateRange);
	// identifier links each observation id (espasid) to its provider; distinct gives each provider
	// id once.
	String searchQuery = "select distinct ident.provider as providerid from ("
		+ queryString
		+ ") as obs "
		+ "join identifier ident on ident.espasid=obs.id";
	try {
	    Connection con = DataSourceUtils.getConnection(datasource);
	    PreparedStatement stmt = con.prepareStatement(searchQuery);
	    ResultSet rs = stmt.executeQuery();
	    List<String> providerIds = new ArrayList<String>();
	    while (rs.next()) {
		providerIds.add(rs.getString("providerid"));
	    }
	    rs.close();
	    stmt.close();
	    DataSourceUtils.releaseConnection(con, datasource);
	    // The status lookup runs after the connection is released, and receives the provider ids
	    // in the order the query returned them.
	    dataProviderStatuses.addAll(dataProviderAccessServiceCore.getDataProviderStatuses(providerIds));
	} catch (SQLException e) {
	    logger.error("Error executing query getting data provider statuses", e);
	    // Unlike the other query methods, errors here are rethrown, and UserAccessException is
	    // wrapped so callers handle only SQLException.
	    throw e;
	} catch (UserAccessException ue) {
	    logger.error("Error executing query getting data provider statuses", ue);
	    throw new SQLException(ue);
	}
	return dataProviderStatuses;

    }
    
    /**
     * Gets the statuses of the data providers involved in the location query results
     */
    @Override
    public List<DataProviderStatus> getInvolvedDataProvidersStatus(
	    String queryId, List<RefineOption> refineOptions,
	    DateRange selectedDateRange) throws SQLException {
	// Same as the Query variant, but observations come from the location query's result table,
	// refined by the location-specific helper.
	List<DataProviderStatus> dataProviderStatuses = new ArrayList<DataProviderStatus>();
	String queryString = "select observationid as id, min(starttimepoint) as startdate, max(endtimepoint) as enddate from "
		+ locationResultTable(queryId) + " as obs group by observationid";
	String refinedQuery = QueryUtils.refineLocationResultsQuery(
		queryString, refineOptions, selectedDateRange);
	String searchQuery = "select distinct ident.provider as providerid from ("
		+ refinedQuery
		+ ") as obs "
		+ "join identifier ident on ident.espasid=obs.id";
	// The full SQL is logged at info level on each call.
	logger.info("Query to run: " + searchQuery);
	try {
	    Connection con = DataSourceUtils.getConnection(datasource);
	    PreparedStatement stmt = con.prepareStatement(searchQuery);
	    ResultSet rs = stmt.executeQuery();
	    List<String> providerIds = new ArrayList<String>();
	    while (rs.next()) {
		providerIds.add(rs.getString("providerid"));
	    }
	    rs.close();
	    stmt.close();
	    DataSourceUtils.releaseConnection(con, datasource);
	    // Providers with no involved observations are never passed to the status lookup.
	    dataProviderStatuses.addAll(dataProviderAccessServiceCore.getDataProviderStatuses(providerIds));
	} catch (SQLException e) {
	    logger.error("Error executing query getting data provider statuses", e);
	    throw e;
	} catch (UserAccessException ue) {
	    logger.error("Error executing query getting data provider statuses", ue);
	    throw new SQLException(ue);
	}
	return dataProviderStatuses;
    }
    
    /**
     * A row is deleted only when request id, user id and type all match, so a request cannot be
     * removed under another user's id; no match deletes nothing, and errors are only logged.
     */
    @Override
    public void deleteRequest(String requestId, String userId,
	    String type) {
	try {
	    Connection con = DataSourceUtils.getConnection(datasource);
	    PreparedStatement stmt = con.prepareStatement(DELETE_REQUEST);
	    stmt.setString(1, requestId);
	    stmt.setString(2, userId);
	    stmt.setString(3, type);
	    stmt.executeUpdate();
	    stmt.close();
	    DataSourceUtils.releaseConnection(con, datasource);
	} catch (SQLException e) {
	    logger.error("Error deleting download request", e);
	}
    }
    
    //Getters and Setters
    public DataSource getDatasource() {
        // Every database method calls DataSourceUtils with this datasource, so it must be set
        // before any of them run.
        return datasource;
    }
    
    public void setDatasource(DataSource datasource) {
        this.datasource = datasource;
    }

    public DataProviderAccessServiceCore getDataProviderAccessServiceCore() {
        return dataProviderAccessServiceCore;
    }
    
    public void setDataProviderAccessServiceCore(
	    DataProviderAccessServiceCore dataProviderAccessServiceCore) {
        // Needed only by the two getInvolvedDataProvidersStatus methods.
        this.dataProviderAccessServiceCore = dataProviderAccessServiceCore;
    }

    public DownloadManagerIF getDownloadManager() {
	return downloadManager;
    }

    public void setDownloadManager(DownloadManagerIF downloadManager) {
	this.downloadManager = downloadManager;
    }

	public SOSRequestServiceIF getSosRequestManager() {
		return sosRequestManager;
	}

	public void setSosRequestManager(SOSRequestServiceIF sosRequestManager) {
		this.sosRequestManager = sosRequestManager;
	}

    
    
}
