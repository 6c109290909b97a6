/*
 * Records spatial queries in a PostgreSQL database and builds a working table and a result table
 * for each one. registerSpatialQuery inserts a SUBMITTED row into spatial_query.squery and creates
 * a table named after the query id. The observation lookups return rows as Object arrays.
 * registerFilteredObservations bulk-loads rows into the working table with COPY, removes duplicate
 * rows and turns GML text into geometry, and performLocationQuery then copies the rows matching a
 * spatial condition into a "<id>_result" table. Status, notification and expiry are read and
 * written on the squery row, and cleanupExpiredRequest removes old temp files and calls a database
 * cleanup function. Most methods borrow connections from spDBSource; COPY uses its own
 * DriverManager connection, and init publishes the instance through a static field.
 */
package eu.bratavex.espas.spatial.utils;

import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.spatial.QShape;
import eu.bratavex.espas.spatial.QueryCRS;
import eu.bratavex.espas.spatial.TimePeriodConstraint;
import eu.bratavex.espas.spatial.shared.SpatialQueryStatus;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Class QueryDBUtils.
 */
@Transactional(readOnly = false)
public class QueryDBUtils {

	/** The _logger. */
	private static final Logger _logger = Logger.getLogger(QueryDBUtils.class);
	
	/**
	 * Rows per sublist in the List overload of registerFilteredObservations. With 2500 rows,
	 * indexSize is 2 and the loop covers [0,1000), [1000,2000) and [2000,2500). With exactly 2000
	 * rows, index 2 gives from=2000 and end=2000, which the continue skips.
	 */
	private static final int LIST_BATCH=1000;

	/**
	 * Selects observations that have no context role containing "satellite", have a non-null
	 * temporalresolution, and whose start/end span overlaps the two timestamp parameters. The
	 * columns are id, start, end, temporalresolution, instrument location as GML 3, its srs name,
	 * extent geometry as GML and the extent srs name. The inner join on geovertextent drops
	 * observations that have no extent row.
	 */
	private static final String PERIODIC_STATIC_INSTRUMENT_OBSERVATION_Q="select distinct (views.observation.id) , views.observation.startdate , views.observation.enddate , views.observation.temporalresolution, ST_AsGML(3,views.location.location) as instrumentlocation, "
			+ "views.location.srsname as instrumentsrsname,ST_AsGML(3,public.geovertextent.geometryextent) as observationlocation,public.geovertextent.srsname as observationsrsname "
			+ "from views.observation left join views.observation_location on (views.observation.id=views.observation_location.observation) " + 
			"left outer join public.observation_extent on (public.observation_extent.observation=views.observation.id)" + 
			" left join views.location on (views.observation_location.location=views.location.id)  join public.geovertextent on (public.observation_extent.geovertextent=public.geovertextent.id) " + 
			" where not exists (select observation_context.observation "
			+ "from observation_context where views.observation.id = observation_context.observation " + 
			" and observation_context.role like '%satellite%') " + 
			" and views.observation.temporalresolution is NOT NULL " + 
			" and (views.observation.startdate, views.observation.enddate) OVERLAPS (? ::TIMESTAMP WITH TIME ZONE, ? ::TIMESTAMP WITH TIME ZONE )";

	/**
	 * Same selection and columns as the periodic query, but it keeps only observations whose
	 * temporalresolution is NULL, so the fourth column is always null here.
	 */
	private static final String NON_PERIODIC_STATIC_INSTRUMENT_OBSERVATION_Q="select distinct (views.observation.id) , views.observation.startdate , views.observation.enddate , views.observation.temporalresolution, ST_AsGML(3,views.location.location) as instrumentlocation, " + 
			"views.location.srsname as instrumentsrsname,ST_AsGML(3,public.geovertextent.geometryextent) as observationlocation,public.geovertextent.srsname as observationsrsname from views.observation " + 
			"left join views.observation_location on (views.observation.id=views.observation_location.observation)  " + 
			"left outer join public.observation_extent on (public.observation_extent.observation=views.observation.id) " + 
			"left join views.location on (views.observation_location.location=views.location.id) " + 
			" join public.geovertextent on (public.observation_extent.geovertextent=public.geovertextent.id) " + 
			" where not exists (select observation_context.observation from observation_context where views.observation.id = observation_context.observation " + 
			" and observation_context.role like '%satellite%') " + 
			" and views.observation.temporalresolution is NULL " + 
			" and (views.observation.startdate, views.observation.enddate) OVERLAPS " + 
			"(?::TIMESTAMP WITH TIME ZONE , ?::TIMESTAMP WITH TIME ZONE )";
	
	/**
	 * Satellite-platform observations overlapping the time window, returned as id, start, end,
	 * platform title and shortlabel. There is no DISTINCT, so an observation linked to two
	 * satellite platforms yields two rows.
	 */
	private static final String MOVING_INSTRUMENT_OBSERVATION_Q="select views.observation.id, views.observation.startdate, views.observation.enddate, views.platform.title, views.platform.shortlabel from views.observation " + 
			"join views.observation_platform on (views.observation.id=views.observation_platform.observation) join views.platform on (views.observation_platform.platform=views.platform.id)  " + 
			"where views.platform.type like '%Satellite%' and " + 
			"(views.observation.startdate, views.observation.enddate) OVERLAPS " + 
			"(?::TIMESTAMP WITH TIME ZONE , ?::TIMESTAMP WITH TIME ZONE )";
	
	/**
	 * Distinct (title, shortlabel) pairs of satellite platforms that have at least one observation
	 * overlapping the window.
	 */
	private static final String UNIQUE_MOVING_INSTRUMENT_Q="select distinct views.platform.title, views.platform.shortlabel from views.observation" + 
		" join views.observation_platform on (views.observation.id=views.observation_platform.observation)" + 
		" join views.platform on (views.observation_platform.platform=views.platform.id)  where views.platform.type like '%Satellite%' and " + 
		"(views.observation.startdate, views.observation.enddate) OVERLAPS " + 
		"(?::TIMESTAMP WITH TIME ZONE , ?::TIMESTAMP WITH TIME ZONE )";

	/**
	 * Both query id and user id must match, so one user cannot read another user's query status
	 * through this lookup.
	 */
	private static final String SPATIAL_QUERY_STATUS="select status, statusreport, lastupdatedon, expirationdate from spatial_query.squery where queryid=? and userid=?";

	/**
	 * Query ids whose expiration time has passed and whose status is not yet EXPIRED; a row stays
	 * in this result until some update changes its status.
	 */
	private static final String SPATIAL_QUERY_EXPIRED_REQUESTS="select queryid from spatial_query.squery where expirationdate<=current_timestamp and status!='EXPIRED'";

	/**
	 * Eight placeholders; creationdate and lastupdatedon are filled by the database clock rather
	 * than by the caller.
	 */
	private static final String SPATIAL_QUERY_I="insert into spatial_query.squery(queryid, userid, crs, squery, timeconstraint,status,statusreport,expirationdate,creationdate,lastupdatedon) values(?, "
			+ "?, ?, ?, ?,?,?,?,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
	
	/**
	 * Template where -1- becomes the schema-qualified table name and -2- the constraint name
	 * prefix. location starts NULL and is filled later from locationtxt by
	 * SPATIAL_QUERY_MASS_UPDATE. IF NOT EXISTS lets both registerSpatialQuery and
	 * registerFilteredObservations run it for the same id.
	 */
	private static final String SPATIAL_QUERY_CREATE_TABLE="create table  IF NOT EXISTS -1- (id SERIAL, queryid TEXT NOT NULL,"
			+ "observationid TEXT NOT NULL, type TEXT NOT NULL,starttimepoint TIMESTAMP WITH TIME ZONE NOT NULL,"
			+ " endtimepoint TIMESTAMP WITH TIME ZONE NOT NULL,locationtxt TEXT NOT NULL, location GEOMETRY, constraint -2-_pm_key PRIMARY KEY (id))";
	
	private static final String SPATIAL_QUERY_MASS_INSERT="insert into -tname- (id, queryid,"
			+ " observationid, type, starttimepoint, endtimepoint, location, locationtxt) VALUES ";
	
	/**
	 * Self-join delete that keeps, for each group of rows equal on every column except id and
	 * location, only the row with the largest id. Example: identical rows with ids 3, 7 and 9 lose
	 * 3 (beaten by 7 and 9) and 7 (beaten by 9).
	 */
	private static final String SPATIAL_QUERY_MASS_ELIMINATE_DOUBLES="delete FROM -tname- as sp_original USING -tname- as sp_table WHERE sp_original.queryid = sp_table.queryid "
			+ " AND sp_original.observationid = sp_table.observationid "
			+ " AND sp_original.type = sp_table.type "
			+ " AND sp_original.starttimepoint = sp_table.starttimepoint "
			+ " AND sp_original.endtimepoint = sp_table.endtimepoint "
			+ " AND sp_original.locationtxt = sp_table.locationtxt "
			+ " AND sp_original.id < sp_table.id";
	
	/**
	 * Parses GML text into geometry only for rows whose srsName starts with EPSG and whose text
	 * contains no NaN; other rows keep a NULL location.
	 */
	private static final String SPATIAL_QUERY_MASS_UPDATE="update -tname- set location=ST_GeomFromGML(locationtxt)"
			+ " where locationtxt not like '%NaN%' and locationtxt like '%srsName=\"EPSG%'";
	
	/**
	 * The spatial condition text is appended after WHERE by performLocationQuery. -tname- is the
	 * result table and -qtname- the working table it reads distinct rows from.
	 */
	private static final String SPATIAL_QUERY_MASS_INSERT_RESULT="insert into -tname- (queryid,"
			+ " observationid, type, starttimepoint, endtimepoint, location)"
			+ " select distinct queryid, observationid, type, starttimepoint, endtimepoint, location from -qtname- where ";
	
	/**
	 * The primary key spans all six columns, so two rows can share an observation only if they
	 * differ in type, times or geometry.
	 */
	private static final String SPATIAL_QUERY_CREATE_RESULT_TABLE="create table IF NOT EXISTS -tname- (queryid TEXT NOT NULL,"
			+ "observationid TEXT NOT NULL, type TEXT NOT NULL,starttimepoint TIMESTAMP WITH TIME ZONE NOT NULL,"
			+ " endtimepoint TIMESTAMP WITH TIME ZONE NOT NULL, location GEOMETRY NOT NULL, constraint -tname2-_pm_key PRIMARY KEY (queryid,observationid,type,starttimepoint,endtimepoint,location))";
	
	//The used solution is based on the CopyManager
	private static final String SPATIAL_COPY_MASS_INSERT="COPY -tname- (queryid, observationid, type, starttimepoint, endtimepoint, locationtxt) "
			+ "from stdin with delimiter ';'";

	/**
	 * Sets the status and report and refreshes lastupdatedon; the row is found by query id only.
	 */
	private static final String UPDATE_SPATIAL_QUERY_STATUS="update spatial_query.squery set status=? ,statusreport=? ,lastupdatedon=CURRENT_TIMESTAMP where queryid=?";
	
	/**
	 * Runs a database-side function with the query id; what it removes is defined in the database.
	 */
	private static final String CLEANUP_SPATIAL_QUERIES="select spatial_query.cleanupexpiredquery(?)";
	
	/**
	 * Written by updateQueryNotification and read by SPATIAL_QUERY_GET_UNOTIFIED through the
	 * 'FALSE' test.
	 */
	private static final String UPDATE_SPATIAL_QUERY_NOTIFICATION="update spatial_query.squery set emailnotified=? where queryid=?";

	/**
	 * Finished queries (COMPLETED or FAILED) whose owner has not been notified, excluding the user
	 * id 'guest'.
	 */
	private static final String SPATIAL_QUERY_GET_UNOTIFIED="select queryid, userid, statusreport, status, expirationdate from spatial_query.squery where userid not like 'guest' and emailnotified='FALSE' and (status='COMPLETED' OR status='FAILED')";
	/** The download db source. */
	private DataSource spDBSource;

	/**
	 * Days added to the registration time to get a query's expiration date.
	 */
	private int expirationDateOffset=15;	
	
	/**
	 * Connection settings read only by getDbConnection, which opens a plain JDBC connection for
	 * COPY outside spDBSource.
	 */
	private String databaseURL="jdbc:postgresql://db-host.example:5432/dnet_espas";
	private String databaseUsername="dnet";
	private String databasePassword="CHANGE_ME";
	
	/**
	 * Directory for COPY input files; createTempDataFile creates it on demand and
	 * cleanupTempDataFile deletes files in it older than two days.
	 */
	private String tempDataFileStore ="/tmp/espas/data/";
	
	/**
	 * Looks a user up by email; getDownloadRequestUser passes its user id as that email.
	 */
	private static final String SPATIAL_REQUEST_USER="select espasuser.email, espasuser.name from espasuser where espasuser.email =?";
	
	/** The query db util. */
	private static QueryDBUtils queryDBUtil;

	/**
	 * Instantiates a new query db utils.
	 */
	public QueryDBUtils() {}

	/**
	 * Gets the single instance of QueryDBUtils.
	 *
	 * @return single instance of QueryDBUtils
	 */
	public static QueryDBUtils getQueryDBInstance() {
		// Returns null until init has been called on some instance; each later init call replaces
		// the shared instance.
		return queryDBUtil;
	}

	/**
	 * Inits the.
	 */
	public void init() {
	    // Publishes this instance for getQueryDBInstance; the container or caller must call it
	    // after the setters have run.
	    queryDBUtil = this;
	}

	/**
	 * Gets spDBSource.
	 *
	 * @return the spDBSource
	 */
	public DataSource getSpDBSource() {
		return spDBSource;
	}
	
	public String getTempDataFileStore() {
		return tempDataFileStore;
	}
	
	public void setTempDataFileStore(String tempDataFileStore) {
		this.tempDataFileStore = tempDataFileStore;
	}
	
	public int getExpirationDateOffset() {
		return expirationDateOffset;
	}

	public void setExpirationDateOffset(int expirationDateOffset) {
		this.expirationDateOffset = expirationDateOffset;
	}
	
	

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

	public void setSpDBSource(DataSource spDBSource) {
		this.spDBSource = spDBSource;
	}

	/**
	 * Registers a spatial query and creates its working table; throws IllegalStateException if
	 * either fails.
	 */
	
	public void registerSpatialQuery(String uniqQueryId, QShape querySpace, QueryCRS crs, TimePeriodConstraint timeConstraint, String userid) {
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		PreparedStatement createTableStatement = null;
		// Expiration is the current time plus expirationDateOffset days. For example, registering
		// at 10:00 on the 10th with offset 15 expires at 10:00 on the 25th.
		Calendar expiresOnCalendar=new GregorianCalendar();
		expiresOnCalendar.add(Calendar.DATE, getExpirationDateOffset());
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(SPATIAL_QUERY_I);
			prStatement.clearParameters();
			prStatement.setString(1, uniqQueryId);
			prStatement.setString(2, userid);
			// Stores the CRS enum name, the shape's query text and the time constraint's toString
			// form; none of these is parsed here.
			prStatement.setString(3, crs.name());
			prStatement.setString(4, querySpace.getQueryString());
			prStatement.setString(5, timeConstraint.toString());
			prStatement.setString(6, SpatialQueryStatus.QueryStatus.SUBMITTED.name());
			// The report starts empty; updateQueryStatus fills it later.
			prStatement.setString(7, "");
			prStatement.setTimestamp(8, new Timestamp(expiresOnCalendar.getTimeInMillis()));
			prStatement.execute();
			prStatement.close();
			
			// The query id is placed verbatim into the SQL text as table and constraint name, so
			// it must be usable as an unquoted PostgreSQL identifier.
			createTableStatement= downloadDBConnection.prepareStatement(SPATIAL_QUERY_CREATE_TABLE.replace("-1-", "spatial_query."+uniqQueryId).replace("-2-", uniqQueryId));
			createTableStatement.execute();
			createTableStatement.close();
			// On success the connection is released here; the catch block releases it on the
			// failure path.
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);			
		} catch (Exception ex) {			
			if (prStatement != null) {
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (createTableStatement!=null){
				try {
					createTableStatement.close();
				} catch (SQLException ex1) {
					_logger.error(null,ex1);
				}				
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while inserting result download request in db", ex);			
			// Unlike the lookup methods, a failure here propagates, so the caller does not proceed
			// with an unregistered query.
			throw new IllegalStateException("Failed to register spatial query "+uniqQueryId, ex);
		}
	}

	/**
	 * Returns one row per matching observation as [id, start Date, end Date, temporalresolution,
	 * instrument GML, srs name]. Any error is logged and the rows gathered so far are returned,
	 * possibly none.
	 */
	public List<Object[]> getPeriodicStaticInstrumentObs(Date qstartTime, Date qendTime) {
		List<Object[]> response=new LinkedList<Object[]>();
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		ResultSet result = null;
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(PERIODIC_STATIC_INSTRUMENT_OBSERVATION_Q);
			prStatement.clearParameters();
			prStatement.setTimestamp(1, new Timestamp(qstartTime.getTime()));
			prStatement.setTimestamp(2, new Timestamp(qendTime.getTime()));
			result = prStatement.executeQuery();
			while (result != null && result.next()) {
				String gmlXMLRes=result.getString(5);
				// Inserts a gml namespace declaration after the root tag name. The trimmed text is
				// split at its first whitespace, '>' or '/'; the first part ("<gml:Point") gets
				// the xmlns attribute, and the rest is re-appended from one character before the
				// second part, which restores the delimiter. For "<gml:Point srsName=...>", the
				// result is "<gml:Point xmlns:gml=... srsName=...>". A null GML gives an empty
				// string.
				String instrumentGmlXML=gmlXMLRes!=null?gmlXMLRes.trim().split("\\s|>|/",2)[0]+" xmlns:gml=\"http://www.opengis.net/gml/3.2\"" 
						+ gmlXMLRes.trim().substring(gmlXMLRes.trim()
								.indexOf(gmlXMLRes.trim().split("\\s|>|/",2)[1])-1):"";
				// Rewrites every srsName="..." whose value has no '>', '/' or whitespace so that
				// it carries the srs name from column 6. For example, srsName="EPSG:4326" becomes
				// srsName="<column 6 value>".
				instrumentGmlXML=instrumentGmlXML.replaceAll("srsName=\\\"[.[^>/\\s]]*\\\"", "srsName=\""+result.getString(6)+"\"");
				// If no srsName attribute is present, one is added right after the namespace
				// declaration; an empty string has no declaration, so it stays empty.
				instrumentGmlXML=instrumentGmlXML.contains("srsName=")?instrumentGmlXML:
					instrumentGmlXML.replaceFirst("xmlns:gml=\"http://www.opengis.net/gml/3.2\"", "xmlns:gml=\"http://www.opengis.net/gml/3.2\" srsName=\""+result.getString(6)+"\"");
				// Timestamps are converted to plain Dates, keeping null when the column is null.
				Object[] rowObjects=new Object[]{
						result.getString(1),
						result.getTimestamp(2)!=null ? new Date(result.getTimestamp(2).getTime()) : null,
						result.getTimestamp(3)!=null ? new Date(result.getTimestamp(3).getTime()) : null,
						result.getObject(4),
						instrumentGmlXML,
						result.getString(6)
				};
				response.add(rowObjects);
			}
			result.close();
			prStatement.close();
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
		} catch (Throwable ex) {
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (prStatement != null) {
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while inserting result download request in db", ex);
		}
		return response;		
	}	


	/**
	 * Same row layout and error handling as getPeriodicStaticInstrumentObs, but the fourth element
	 * is always null because the query requires temporalresolution to be NULL. synchronized
	 * serializes calls on the same instance.
	 */
	public synchronized List<Object[]> getNonPeriodicStaticInstrumentObs(Date qstartTime, Date qendTime) {
		List<Object[]> response=new LinkedList<Object[]>();
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		ResultSet result = null;
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(NON_PERIODIC_STATIC_INSTRUMENT_OBSERVATION_Q);
			prStatement.clearParameters();
			prStatement.setTimestamp(1, new Timestamp(qstartTime.getTime()));
			prStatement.setTimestamp(2, new Timestamp(qendTime.getTime()));
			result = prStatement.executeQuery();
			while (result != null && result.next()) {
				String gmlXMLRes=result.getString(5);
				String instrumentGmlXML=gmlXMLRes!=null?gmlXMLRes.trim().split("\\s|>|/",2)[0]+" xmlns:gml=\"http://www.opengis.net/gml/3.2\"" 
						+ gmlXMLRes.trim().substring(gmlXMLRes.trim()
								.indexOf(gmlXMLRes.trim().split("\\s|>|/",2)[1])-1):"";
				instrumentGmlXML=instrumentGmlXML.replaceAll("srsName=\\\"[.[^>/\\s]]*\\\"", "srsName=\""+result.getString(6)+"\"");
				instrumentGmlXML=instrumentGmlXML.contains("srsName=")?instrumentGmlXML:
					instrumentGmlXML.replaceFirst("xmlns:gml=\"http://www.opengis.net/gml/3.2\"", "xmlns:gml=\"http://www.opengis.net/gml/3.2\" srsName=\""+result.getString(6)+"\"");
				Object[] rowObjects=new Object[]{
						result.getString(1),
						result.getTimestamp(2)!=null ? new Date(result.getTimestamp(2).getTime()) : null,
						result.getTimestamp(3)!=null ? new Date(result.getTimestamp(3).getTime()) : null,
						result.getObject(4),
						instrumentGmlXML,
						result.getString(6)
				};
				response.add(rowObjects);
			}
			result.close();
			prStatement.close();
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
		} catch (Throwable ex) {
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (prStatement != null) {
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while inserting result download request in db", ex);
		}
		return response;		
	}
	
	/**
	 * Loads a file that is already in COPY format into the query's working table, then removes
	 * duplicate rows and fills geometries. Each line must be
	 * "queryid;observationid;type;start;end;gml" with no extra ';'. A failure at any step is
	 * rethrown as IllegalStateException.
	 */
	public synchronized void registerFilteredObservations(String queryId, String type, File multimassInputF) {
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		PreparedStatement mInsertStatemtn = null;
		PreparedStatement massUpdateStatementStmnt = null;
		PreparedStatement massEliminateStatementStmnt = null;
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(SPATIAL_QUERY_CREATE_TABLE.replace("-1-", "spatial_query."+queryId).replace("-2-", queryId));
			prStatement.execute();
			prStatement.close();
			Connection dbConnection=null;
			FileInputStream massInputStream=null;
			try {
				// COPY needs a PostgreSQL BaseConnection, so a fresh DriverManager connection is
				// opened and cast instead of using the pooled one. The id column is left to its
				// SERIAL default because the COPY column list omits it.
				dbConnection=getDbConnection();
				CopyManager cpManager=new CopyManager((BaseConnection) dbConnection);
			    String massCopyQuery=SPATIAL_COPY_MASS_INSERT.replaceAll("-tname-", "spatial_query."+queryId);
			    massInputStream=new FileInputStream(multimassInputF);
			    cpManager.copyIn(massCopyQuery, massInputStream);
			    massInputStream.close();
			    dbConnection.close();
			    // The input file is deleted only after a successful COPY; if COPY fails, the file
			    // stays in tempDataFileStore until cleanupTempDataFile removes it.
			    multimassInputF.delete();
			}catch (SQLException sqEx){
				_logger.error("Exception while preparing for mass insert.", sqEx);
				throw sqEx;
			}finally {
				if (massInputStream!=null){
					massInputStream.close();
				}
				if (dbConnection!=null){
					dbConnection.close();
				}
			}			
			
			// Duplicates are removed before geometry parsing, so ST_GeomFromGML runs once per
			// distinct row; the comparison uses locationtxt, so it does not depend on parsing.
			String massEliminateDoubleStatement=SPATIAL_QUERY_MASS_ELIMINATE_DOUBLES.replaceAll("-tname-", "spatial_query."+queryId);
			massEliminateStatementStmnt = downloadDBConnection.prepareStatement(massEliminateDoubleStatement);
			massEliminateStatementStmnt.execute();
			massEliminateStatementStmnt.close();				
			// The update runs after duplicate removal; rows it does not match keep a NULL
			// location.
			String massUpdateStatement=SPATIAL_QUERY_MASS_UPDATE.replace("-tname-", "spatial_query."+queryId);
			massUpdateStatementStmnt = downloadDBConnection.prepareStatement(massUpdateStatement);
			massUpdateStatementStmnt.execute();
			massUpdateStatementStmnt.close();				
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);			
		} catch (Exception ex) {			
			if (mInsertStatemtn!=null){
				try {
					mInsertStatemtn.close();
				} catch (SQLException ex1) {
					_logger.error("Failed to close mass insert statement", ex1);
				}				
			}
			if (massEliminateStatementStmnt!=null){
				try {
					massEliminateStatementStmnt.close();
				} catch (SQLException ex1) {
					_logger.error("Failed to close mass eliminate doubles statement", ex1);
				}				
			}
			if (massUpdateStatementStmnt!=null){
				try {
					massUpdateStatementStmnt.close();
				} catch (SQLException ex1) {
					_logger.error("Failed to close mass update statement", ex1);
				}				
			}
			if (prStatement!=null){
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error("Failed to close mass insert statement", ex1);
				}				
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while inserting result download request in db", ex);			
			// The cause is wrapped so the caller sees which query failed.
			throw new IllegalStateException("Failed to register filtered observations for query "+queryId, ex);
		}
		
	}	
	
	/**
	 * Expects rows shaped [queryid String, observationid String, start Date, end Date, GML
	 * String], as the casts and the COPY column order show. Rows without GML are dropped, and the
	 * rest are written to a temp file and loaded with COPY. Then duplicates are removed and
	 * geometries filled as in the File overload.
	 */
	public synchronized void registerFilteredObservations(String queryId, String type, List<Object[]> filteredObservations) {
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		PreparedStatement mInsertStatemtn = null;
		PreparedStatement massUpdateStatementStmnt = null;
		PreparedStatement massEliminateStatementStmnt = null;
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(SPATIAL_QUERY_CREATE_TABLE.replace("-1-", "spatial_query."+queryId).replace("-2-", queryId));
			prStatement.execute();
			prStatement.close();
			// The pattern here only feeds the trace log text; the COPY file uses
			// Timestamp.toString instead.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz");
			_logger.info("Mass insert statement size is:"+filteredObservations.size());
			// Creates a file such as "<queryId>_data12345.txt" in tempDataFileStore; this overload
			// does not delete it afterwards, so it waits for cleanupTempDataFile.
			File tempF=createTempDataFile(queryId);
			FileWriter tempFWriter=new FileWriter(tempF);				
			try {
			List<String> insertedRecords=new LinkedList<String>();
			// Integer division gives the last batch index; the loop runs one extra time to cover
			// the remainder (see LIST_BATCH).
			int indexSize=filteredObservations.size()/LIST_BATCH;
			for(int index=0; index<=indexSize;index++){
				String currentInsertStm=SPATIAL_QUERY_MASS_INSERT.replace("-tname-", "spatial_query."+queryId);
				int fromIndex=index*LIST_BATCH;
				// endIndex is capped at the list size so subList never goes past the end.
				int endIndex=(index+1)*LIST_BATCH>filteredObservations.size()?filteredObservations.size():(index+1)*LIST_BATCH;
				if (fromIndex>=endIndex){
					continue;
				}
				for (Object[] recordRow: filteredObservations.subList(fromIndex,endIndex)){
					// Only rows with non-empty GML are written. Timestamps are written via
					// Timestamp.toString (for example 2015-03-10 12:00:00.0) without a zone
					// offset, so PostgreSQL reads them in its session time zone. Whitespace inside
					// the GML becomes single spaces so that a multi-line GML stays on one COPY
					// line.
					if (recordRow[4]!=null && !((String)recordRow[4]).isEmpty()){
						String insertedRecord=new StringBuilder().append("('").append((String)recordRow[0]).append("';'")
							.append((String)recordRow[1]).append("';'").append(type).append("'").append(";to_timestamp('")
							.append(dateFormat.format((Date)recordRow[2])).append("','YYYY-MM-DD HH24:MI:SS')")
							.append(";to_timestamp('")
							.append(dateFormat.format((Date)recordRow[3])).append("','YYYY-MM-DD HH24:MI:SS')")
							.append(";'").append(((String)recordRow[4]).trim()).append("')").toString();
						// insertedRecord is built only for this trace message; the COPY line is
						// written separately below.
						_logger.trace("About to check record :"+insertedRecord);
						// one ';' separated line per record, loaded below through COPY
						tempFWriter.append(new StringBuilder().append("").append(((String)recordRow[0]).trim())
								.append(";").append(((String)recordRow[1]).trim()).append(";").append(type).append("")
								.append(";").append(new Timestamp(((Date)recordRow[2]).getTime()).toString().trim())
								.append(";").append(new Timestamp(((Date)recordRow[3]).getTime()).toString().trim())
								.append(";").append(((String)recordRow[4]).replaceAll("\\s", " ").trim()).append("\n").toString());						
					}else{
						// Rows with null or empty geometry never reach the table; the trace
						// message records the observation id and start time.
						_logger.trace("Record :"+(String)recordRow[1]+", "+dateFormat.format((Date)recordRow[2])+ " has "+" null "+" or empty geometry");
					}
				}
			}	
			
			// The writer is flushed and closed before COPY reads the file, so COPY sees the
			// complete content.
			tempFWriter.flush();
			} finally {
				tempFWriter.close();
			}
			
			// Same COPY step as in the File overload, reading the temp file written above.
			Connection dbConnection=null;
			FileInputStream massInputStream=null;
			try {
				dbConnection=getDbConnection();
				CopyManager cpManager=new CopyManager((BaseConnection) dbConnection);
			    String massCopyQuery=SPATIAL_COPY_MASS_INSERT.replaceAll("-tname-", "spatial_query."+queryId);
			    massInputStream=new FileInputStream(tempF);
			    cpManager.copyIn(massCopyQuery, massInputStream);
			    massInputStream.close();
			    dbConnection.close();
			}catch (SQLException sqEx){
				_logger.error("Exception while preparing for mass insert.", sqEx);
				throw sqEx;
			}finally {
				if (massInputStream!=null){
					massInputStream.close();
				}
				if (dbConnection!=null){
					dbConnection.close();
				}
			}			
			
			// Duplicates are removed before geometries are parsed, for the same reasons as in the
			// File overload.
			String massEliminateDoubleStatement=SPATIAL_QUERY_MASS_ELIMINATE_DOUBLES.replaceAll("-tname-", "spatial_query."+queryId);
			massEliminateStatementStmnt = downloadDBConnection.prepareStatement(massEliminateDoubleStatement);
			massEliminateStatementStmnt.execute();
			massEliminateStatementStmnt.close();				
			String massUpdateStatement=SPATIAL_QUERY_MASS_UPDATE.replace("-tname-", "spatial_query."+queryId);
			massUpdateStatementStmnt = downloadDBConnection.prepareStatement(massUpdateStatement);
			massUpdateStatementStmnt.execute();
			massUpdateStatementStmnt.close();				
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);			
		} catch (Exception ex) {			
			if (mInsertStatemtn!=null){
				try {
					mInsertStatemtn.close();
				} catch (SQLException ex1) {
					_logger.error("Failed to close mass insert statement", ex1);
				}				
			}
			if (massEliminateStatementStmnt!=null){
				try {
					massEliminateStatementStmnt.close();
				} catch (SQLException ex1) {
					_logger.error("Failed to close mass eliminate doubles statement", ex1);
				}				
			}
			if (massUpdateStatementStmnt!=null){
				try {
					massUpdateStatementStmnt.close();
				} catch (SQLException ex1) {
					_logger.error("Failed to close mass update statement", ex1);
				}				
			}
			if (prStatement!=null){
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error("Failed to close mass insert statement", ex1);
				}				
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while inserting result download request in db", ex);			
			// The cause is wrapped so the caller sees which query failed.
			throw new IllegalStateException("Failed to register filtered observations for query "+queryId, ex);
		}
		
	}

	/**
	 * Failures are only logged, so a caller cannot tell whether the status was stored. The
	 * statusReport is written as given, including null.
	 */
	public void updateQueryStatus(String uniqQueryId, SpatialQueryStatus.QueryStatus queryStatus, String statusReport) {
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(UPDATE_SPATIAL_QUERY_STATUS);			
			prStatement.setString(1, queryStatus.name());
			prStatement.setString(2, statusReport);
			prStatement.setString(3, uniqQueryId);
			prStatement.executeUpdate();
			prStatement.close();
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);			
		} catch (Exception ex) {			
			if (prStatement!=null){
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error("Failed to close mass update statement", ex1);
				}				
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while updating request status in db", ex);			
		}
	}
	
	/**
	 * Creates spatial_query.<queryId>_result if missing and fills it with distinct working-table
	 * rows that satisfy the shape's condition text. Any failure is rethrown as SQLException.
	 */
	public void performLocationQuery(String queryId, QShape spaceConstraint) throws SQLException {
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		PreparedStatement mInsertStatemtn = null;
		
		try {
			String tname=queryId+"_result";
			String tableCreateStm=SPATIAL_QUERY_CREATE_RESULT_TABLE.replace("-tname-", "spatial_query."+tname);
			tableCreateStm=tableCreateStm.replace("-tname2-", tname);
			// Placeholders are replaced after the condition is appended, so -tname- or -qtname-
			// inside the shape text are substituted as well.
			String queryResultStm=SPATIAL_QUERY_MASS_INSERT_RESULT+spaceConstraint.getQueryString();
			queryResultStm=queryResultStm.replace("-tname-", "spatial_query."+tname);
			queryResultStm=queryResultStm.replace("-qtname-", "spatial_query."+queryId);
			_logger.info("Executing spatial result query :\n"+queryResultStm+"\n");
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(tableCreateStm);
			prStatement.execute();
			prStatement.close();
				
			mInsertStatemtn=downloadDBConnection.prepareStatement(queryResultStm);
			mInsertStatemtn.execute();
			mInsertStatemtn.close();				
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);			
		} catch (Exception ex) {			
			if (mInsertStatemtn!=null){
				try {
					mInsertStatemtn.close();
				} catch (SQLException ex1) {
					_logger.error(null,ex1);
				}				
			}
			if (prStatement!=null){
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error(null,ex1);
				}				
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while inserting spatial query ["+queryId+"] result in db.", ex);			
			// SQLExceptions are rethrown unchanged; other exceptions are wrapped so the method
			// keeps its declared checked type.
			throw ex instanceof SQLException ? (SQLException) ex : new SQLException(ex);
		}
		
	}
	
	/**
	 * mkdirs creates any missing parents and its result is not checked. createTempFile inserts
	 * random digits between prefix and suffix, so repeated calls for one query never collide.
	 */
	public File createTempDataFile(String queryId) throws IOException{
		File parentLocation=new File(tempDataFileStore);
		parentLocation.mkdirs();
		return File.createTempFile(queryId+"_data", ".txt",parentLocation);		
	}
	
	/**
	 * The queryId is not used: every file in tempDataFileStore last modified more than two days
	 * ago is deleted, whichever query wrote it. Failed deletes are ignored.
	 */
	private void cleanupTempDataFile(String queryId) throws IOException{
		File parentLocation=new File(tempDataFileStore);
		File[] toBeRemoved= parentLocation.listFiles(new FileFilter(){
			// The reference time is taken once when the filter is created, so all files are judged
			// against the same instant.
			DateTime currentDate=new DateTime();
			@Override
			public boolean accept(File _file){
				try {
					// NOFOLLOW_LINKS reads a symbolic link's own timestamp, not its target's;
					// files whose time cannot be read are kept.
					Date fileDate=new Date(Files.getLastModifiedTime(_file.toPath(), LinkOption.NOFOLLOW_LINKS).toMillis());
					// only files older than two days are removed
					return fileDate.before(currentDate.minusDays(2).toDate());
				} catch (IOException ex){
					_logger.warn(null, ex);
					return false;
				}
				
			}
		});
		// listFiles returns null when the directory is missing or unreadable.
		if (toBeRemoved == null) {
			return;
		}
		for (File _f: toBeRemoved){
			_f.delete();
		}
	}
	
	/**
	 * Returns a SpatialQueryStatus with nothing set when no row matches both id and user, or when
	 * any error occurs. The error is only logged. An unknown status string makes valueOf throw,
	 * and that is handled the same way.
	 */
	public SpatialQueryStatus getQueryStatus(String queryId, String userid) throws SQLException{
		SpatialQueryStatus response=new SpatialQueryStatus();
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		ResultSet result = null;
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(SPATIAL_QUERY_STATUS);
			prStatement.clearParameters();
			prStatement.setString(1, queryId);
			prStatement.setString(2, userid);
			result=prStatement.executeQuery();
			if ((result.next())){
				response.setStatus(SpatialQueryStatus.QueryStatus.valueOf(result.getString(1)));
				response.setDescription(result.getString(2)); 
				response.setExpirationDate(result.getDate(4));
				response.setQueryId(queryId);
				response.setUserId(userid);
			}
			result.close();
			prStatement.close();
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
		} catch (Throwable ex){
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (prStatement!=null){
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}				
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while inserting result download request in db", ex);						
		}
		
		return response;
	}

	/**
	 * Opens a new connection on every call; the caller owns it and must close it.
	 */
	private Connection getDbConnection() throws SQLException {		
		return DriverManager.getConnection(databaseURL,databaseUsername,databasePassword);
	}

	/**
	 * Returns the ids from SPATIAL_QUERY_EXPIRED_REQUESTS; on error the ids read so far are
	 * returned and the error is logged.
	 */
	public List<String> getExpiredRequests() {
		List<String> response=new LinkedList<String>();
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		ResultSet result = null;
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(SPATIAL_QUERY_EXPIRED_REQUESTS);
			result=prStatement.executeQuery();
			while (result.next()){
				response.add(result.getString(1));
			}
			result.close();
			prStatement.close();
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
		} catch (Throwable ex){
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (prStatement!=null){
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}				
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while inserting result download request in db", ex);						
		}
		
		return response;
	}

	/**
	 * First deletes old temp files (all queries, see cleanupTempDataFile), then calls the database
	 * cleanup function for this query. A failure in the first step does not stop the second.
	 */
	public void cleanupExpiredRequest(String queryId) {
		try{
			cleanupTempDataFile(queryId);
		}catch(IOException ex){
			_logger.error("Failed to cleanup temporary data files from "+getTempDataFileStore(), ex);
		}
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(CLEANUP_SPATIAL_QUERIES);
			prStatement.clearParameters();
			prStatement.setString(1, queryId);
			// executeQuery is used because the function is called through a SELECT that returns a
			// row; the row is not read.
			prStatement.executeQuery();
			prStatement.close();
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
		} catch (Exception ex) {
			if (prStatement!=null){
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}				
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while cleaning up db from expired requests", ex);			
		}
	}
	
	/**
	 * Rows are [id, start Date, end Date, platform title, platform shortlabel], one per
	 * observation-platform pair. Errors are logged and the partial list is returned.
	 */
	public List<Object[]> getSatelliteObservations(TimePeriodConstraint timeConstraint) {
		List<Object[]> response=new LinkedList<Object[]>();
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		ResultSet result = null;
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(MOVING_INSTRUMENT_OBSERVATION_Q);
			prStatement.clearParameters();
			prStatement.setTimestamp(1, new Timestamp(timeConstraint.getFromDate().getTime()));
			prStatement.setTimestamp(2, new Timestamp(timeConstraint.getToDate().getTime()));
			result = prStatement.executeQuery();
			while (result != null && result.next()) {
				Object[] rowObjects=new Object[]{
						result.getString(1),
						result.getTimestamp(2)!=null ? new Date(result.getTimestamp(2).getTime()) : null,
						result.getTimestamp(3)!=null ? new Date(result.getTimestamp(3).getTime()) : null,
						result.getString(4),
						result.getString(5)
				};
				response.add(rowObjects);
			}
			result.close();
			prStatement.close();
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
		} catch (Throwable ex) {
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (prStatement != null) {
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while retrieving satellite observations from the  db", ex);
		}
		return response;		
	}

	/**
	 * Each element is [title, shortlabel]; errors are logged and the partial list is returned.
	 */
	public List<String[]> getUniqueSatellitesinTimeRange(TimePeriodConstraint timeConstraint) {
		List<String[]> response=new LinkedList<String[]>();
		Connection downloadDBConnection = null;
		PreparedStatement prStatement = null;
		ResultSet result = null;
		try {
			downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
			prStatement = downloadDBConnection.prepareStatement(UNIQUE_MOVING_INSTRUMENT_Q);
			prStatement.clearParameters();
			prStatement.setTimestamp(1, new Timestamp(timeConstraint.getFromDate().getTime()));
			prStatement.setTimestamp(2, new Timestamp(timeConstraint.getToDate().getTime()));
			result = prStatement.executeQuery();
			while (result != null && result.next()) {
				String[] rowObjects=new String[]{
						result.getString(1),
						result.getString(2)
						
				};
				response.add(rowObjects);
			}
			result.close();
			prStatement.close();
			DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
		} catch (Throwable ex) {
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (prStatement != null) {
				try {
					prStatement.close();
				} catch (SQLException ex1) {
					_logger.error(null, ex1);
				}
			}
			if (downloadDBConnection != null) {
				DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
			}
			_logger.error("Exception while retrieving satellite observations from the  db", ex);
		}
		return response;		
	}

	/**
	 * queryId is used only in the log message. A null userId becomes the string "null" through
	 * concatenation. Without a matching row, or on SQLException, an empty User is returned.
	 */
	public User getDownloadRequestUser(String queryId, String userId) {
		User user=new User();
		Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;		
        ResultSet resultSet=null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
            prStatement = downloadDBConnection.prepareStatement(SPATIAL_REQUEST_USER);
            prStatement.clearParameters();
            prStatement.setString(1, userId+"");
			resultSet=prStatement.executeQuery();
			if (resultSet.next()){
				user.setEmail(resultSet.getString(1));
				user.setName(resultSet.getString(2));
			}
			resultSet.close();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
        } catch (SQLException ex) {
        	if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
            }
            _logger.error("Failed to retrieve user details for download job "+queryId, ex);
        }
	    return user;
	}

			/**
			 * Only SQLException is handled; it is logged and not rethrown.
			 */
			public void updateQueryNotification(String queryId, boolean notificationFlag) {
				Connection downloadDBConnection = null;
				PreparedStatement prStatement = null;   
				try {
					downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
					prStatement = downloadDBConnection.prepareStatement(UPDATE_SPATIAL_QUERY_NOTIFICATION);
					prStatement.clearParameters();
					prStatement.setBoolean(1, notificationFlag);
					prStatement.setString(2, queryId);
					prStatement.executeUpdate();
					prStatement.close();
					DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
				} catch (SQLException ex) {
					if (prStatement!=null){
						try {
							prStatement.close();
						} catch (SQLException ex1) {
							_logger.error(null, ex1);
						}				
					}
					if (downloadDBConnection != null) {
						DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
					}
					_logger.error("Failed to update email notification flag for job"+queryId, ex);
				}
				
			}

	/**
	 * Builds one SpatialQueryStatus per finished, unnotified query. The SQL filter limits status
	 * to COMPLETED or FAILED, so valueOf receives only those names. On SQLException, the statuses
	 * gathered so far are returned.
	 */
	public Collection<SpatialQueryStatus> getUpdatedUnnotifiedQueries() {
		Collection<SpatialQueryStatus> updatedQueries= new LinkedList<SpatialQueryStatus>();
		Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;		
        ResultSet result=null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(spDBSource);
            prStatement = downloadDBConnection.prepareStatement(SPATIAL_QUERY_GET_UNOTIFIED);
            prStatement.clearParameters();
			result=prStatement.executeQuery();
			while (result.next()){
				SpatialQueryStatus qStatus =new SpatialQueryStatus();
				qStatus.setQueryId(result.getString(1));
				qStatus.setUserId(result.getString(2));
				qStatus.setDescription(result.getString(3));
				qStatus.setStatus(SpatialQueryStatus.QueryStatus.valueOf(result.getString(4)));
				qStatus.setExpirationDate(result.getDate(5));
				updatedQueries.add(qStatus);
			}
			result.close();
			prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
        } catch (SQLException ex) {
        	if (result != null) {
                try {
                    result.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, spDBSource);
            }
            _logger.error("Failed to retrieve unnotified completed or failed location queries ", ex);
        }
	    return updatedQueries;
	}
}
