/*
 * Answers SOS GetResult requests from a relational database and builds result templates through a
 * Velocity engine. getResult splits the offering parameter into process, namespace, local ID,
 * version and an optional capability name. It reads select/from/where fragments for the observed
 * property from the configuration properties, fills the where clause's date placeholders from the
 * temporal filter, and hands the query to jdbcCreateXml. jdbcCreateXml runs the query on a pooled
 * DataSource and wraps the rows in a GetResultResponse document. The configuration and time zone
 * must be set, and init called, before requests; the pool is built on the first query and shared
 * by all later calls.
 */
package eu.bratavex.espas.sosservice.jdbc;

import eu.bratavex.espas.exception.OwsException;
import eu.bratavex.espas.exception.OwsExceptionCode;
import eu.bratavex.espas.jdbc.configuration.Database;
import eu.bratavex.espas.sosservice.Capability;
import eu.bratavex.espas.sosservice.SOSConfiguration;
import eu.bratavex.espas.sosservice.SOSDataProvider;
import eu.bratavex.espas.sosservice.SOSHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.sql.DataSource;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.apache.velocity.util.introspection.SecureUberspector;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

@Transactional
public class JdbcSOSDataProvider implements SOSDataProvider{

	/**
	 * Also names the log4j logger that Velocity writes to, as set in init.
	 */
	private static Logger logger = Logger
			.getLogger(JdbcSOSDataProvider.class);
	
	//Time zone parse parameter the form of "GMT+01:00"
	private String timeZone = null;
	/**
	 * Source of every property read here: service, separators, db.* settings and the
	 * select/from/where fragments.
	 */
	private SOSConfiguration jdbcSOSConfiguration = null;
	/**
	 * Prepended to each property key, so the database URL is read from "jdbc.sos.db.url".
	 */
	private String prefix = "jdbc.sos.";
    /**
     * Created only in init; getResultTemplate passes it to the helper, so init must run first.
     */
    private VelocityEngine velocityEngine = null;
    /**
     * Cached pool; once set, getDatasource returns it whatever Database it is given.
     */
    private DataSource datasource = null;

    /**
     * Sends Velocity's logging through log4j, loads templates from the classpath, and installs the
     * secure uberspector, which restricts what templates can reach through reflection.
     */
    public void init() {
        velocityEngine =  new VelocityEngine();
        velocityEngine.addProperty("runtime.log.logsystem.class","org.apache.velocity.runtime.log.Log4JLogChute");
        velocityEngine.addProperty("runtime.log.logsystem.log4j.logger",logger.getName());
        velocityEngine.addProperty("resource.loader","classpath");
        velocityEngine.addProperty("classpath.resource.loader.class",ClasspathResourceLoader.class.getName());
        velocityEngine.addProperty("runtime.introspector.uberspect",SecureUberspector.class.getName());
        velocityEngine.init();
    }

    @Override
    public String getResultTemplate(Map<String, String> parameters)
            throws OwsException {
        Properties properties = jdbcSOSConfiguration.getProperties();
        SOSHelper helper = new SOSHelper();
        String resourceTemplate = null;
        boolean hasErrors = false;
        String observedProperty = null;
        String offering = null;
        String localID = null;
        String version = null;
        String namespace = null;
        String process = null;
        String capabilityName = "";
        observedProperty = parameters.get("observedProperty");
        offering = parameters.get("offering");
        // Splits on "/": "proc/ns/id/1.0/cap" gives process "proc", namespace "ns", localID "id",
        // version "1.0" and capabilityName "cap". With four segments capabilityName stays "". A
        // missing offering makes this split throw outside the try, so it is not turned into an
        // OwsException.
        String[] processInfo = offering.split("\\/");
        try {

            // An offering with one to three segments fails on the array access below; the
            // catch-all Exception block then turns it into the generic OwsException.
            if(processInfo.length > 0) {
                process = processInfo[0];
                namespace = processInfo[1];
                localID = processInfo[2];
                version = processInfo[3];
                if(processInfo.length > 4)
                    capabilityName = processInfo[4];
            }
            else {
                throw new Exception("No parameters available. Check servlet for the parsed parameters.");
            }
            resourceTemplate = helper.getResourceTemplate(velocityEngine, properties, prefix, jdbcSOSConfiguration, process,namespace,localID, version, observedProperty, capabilityName);
        } catch (XPathExpressionException e) {
            logger.error("XPathExpressionException in getResult", e);
            hasErrors = true;
        } catch (ParserConfigurationException e) {
            logger.error("ParserConfigurationException in getResult", e);
            hasErrors = true;
        } catch (IOException e) {
            logger.error("IOException in getResult", e);
            hasErrors = true;
        } catch (SAXException e) {
            logger.error("SAXException in getResult", e);
            hasErrors = true;
        } catch (Exception e) {
            logger.error("Exception in getResult", e);
            hasErrors = true;
        } finally {
            // Every caught error is logged with its type, then replaced by one OwsException with
            // NO_APPLICABLE_CODE, so the cause is visible only in the log.
            if(hasErrors) {
                hasErrors = false;
                throw new OwsException("Check Log file for errors", OwsExceptionCode.NO_APPLICABLE_CODE);
            }
        }

        return resourceTemplate;
    }

    /**
     * Returns null when the request has no temporalFilter, since resource is only assigned inside
     * that branch.
     */
    @Override
	public String getResult(Map<String, String> parameters) throws OwsException {

		Properties properties = jdbcSOSConfiguration.getProperties();
		SOSHelper helper = new SOSHelper();
        String observedProperty = null;
        String offering = null;
        String localID = null;
        String version = null;
        String namespace = null;
        String process = null;
		String resource = null;
		boolean hasErrors = false;
        String select = null;
        String from = null;
        String where = null;

		try {
			observedProperty = parameters.get("observedProperty");
			offering = parameters.get("offering");	
			String[] processInfo = offering.split("\\/");
            String capabilityName = "";
			// Unlike getResultTemplate, fewer than four segments raise MISSING_PARAMETER directly.
			// That OwsException is not caught below and passes through the finally unchanged.
			if(processInfo.length > 3) {
				process = processInfo[0];
				namespace = processInfo[1];
				localID = processInfo[2];
				version = processInfo[3];
				if(processInfo.length > 4)
                    capabilityName = processInfo[4];
			}
			else {
				throw new OwsException("No parameters available. Check servlet for the parsed parameters.", OwsExceptionCode.MISSING_PARAMETER);
			}

			String sosName = properties.getProperty(prefix + "service");
			// tokenSeparator goes between the columns of a row and blockSeparator between rows;
			// jdbcCreateXml uses both.
			String blockSeparator = properties.getProperty(prefix + "blockseparator");
			String tokenSeparator = properties.getProperty(prefix + "tokenseparator");
            String observedName;
            String fillValue = "";

            // A capability name in the offering takes precedence over the name derived from the
            // observed property. That name chooses which select/from/where keys are read.
            if(capabilityName.isEmpty()){
                observedName = helper.getObservedProperty(observedProperty);
            }else{
                observedName = capabilityName;
            }


			String dbName = properties.getProperty(prefix + "db.name");
			String dbType = properties.getProperty(prefix + "db.type");
			String dbClassname = properties.getProperty(prefix + "db.classname");
			String dbUrl = properties.getProperty(prefix + "db.url");
			String dbUsername = properties.getProperty(prefix + "db.username");
			String dbPassword = properties.getProperty(prefix + "db.password");

			// Matters only on the first call, because the pool built from it is cached.
			Database database = new Database(dbName, dbType, 
					dbClassname, dbUrl, 
					dbUsername, dbPassword);

            // If a caught error occurs while select is still null, the finally reports
            // INVALID_PROPERTY_OFFERING_COMBINATION instead of the generic code.
            select = helper.retrieveProperty(observedName, localID, prefix, "select", properties);
            from = helper.retrieveProperty(observedName, localID, prefix, "from", properties);
            where = helper.retrieveProperty(observedName, localID, prefix, "where", properties);

            //Only requests with a temporal filter are answered
			if(parameters.get("temporalFilter") != null){
				
				//Parse the temporal filter
				Set<Map<String,String>> temporalQueryParsedSet = helper.temporalQueryParser(parameters.get("temporalFilter"));

				// These match the literal placeholders ${startdate} and ${enddate}. replaceFirst
				// substitutes only the first occurrence of each.
				String startRegex = "(\\$\\{startdate\\})";
				String endRegex = "(\\$\\{enddate\\})";
				//Filter dates come in UTC and are written to the query in the configured time zone
				DateFormat dbdfmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				dbdfmt.setTimeZone(TimeZone.getTimeZone("UTC"));
				DateFormat sqldfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");                                  
                // Example: "2012-01-01T00:00:00Z" with timeZone "GMT+01:00" is written into the
                // query as "2012-01-01 01:00:00".
                TimeZone currentTimeZone = TimeZone.getTimeZone(timeZone);
                sqldfmt.setTimeZone(currentTimeZone);
				
				Iterator<Map<String, String>> iterator = temporalQueryParsedSet.iterator();
				//if there is a where clause. The where clause needs to contain startdate and enddate for the times for now
				String query = "";
				if(where != null){
					// A key containing "from" fills the start placeholder, a key containing "to"
					// fills the end one, and "instant" fills both with the same time.
					while(iterator.hasNext()) {
						Map<String, String> temporalQueryParsed = iterator.next();
						for (String key : temporalQueryParsed.keySet()){
							// A value not in the UTC pattern throws ParseException, which is
							// logged below as a time zone parse error.
							Date time = dbdfmt.parse(temporalQueryParsed.get(key));
							if(key.contains("from"))where = where.replaceFirst(startRegex, sqldfmt.format(time));
							if(key.contains("to"))where = where.replaceFirst(endRegex, sqldfmt.format(time));
							if(key.contains("instant")){
								where = where.replaceFirst(startRegex, sqldfmt.format(time));
								where = where.replaceFirst(endRegex, sqldfmt.format(time));
							}
						}
					}
					// Without a where fragment the temporal filter does not restrict the query.
					query = "select " + select + " from " + from + " where " + where;
				}else{
					query = "select " + select + " from " + from;
				}

                // The fill value comes from the process's capability record, fetched through the
                // catalogue's GetRecordById URL. It replaces empty cells in the result.
                String getRecordByIdUrl = helper.CSWGetRecordByIdUrl(properties, prefix, process,namespace, localID, version);
                Capability capability = helper.getProcessCapability(getRecordByIdUrl, observedProperty, capabilityName);
                logger.error(capability);
                fillValue = capability.getFillValue();

                //Send query to database
				resource  = jdbcCreateXml(database, temporalQueryParsedSet, query, tokenSeparator, blockSeparator, fillValue);
			}
		} catch (ParseException e) {
			logger.error("Timezone format parse exception in getResult", e);
			hasErrors = true;
		} catch (SAXException e) {
			logger.error("SAXException in getResult", e);
			hasErrors = true;
		} catch (ParserConfigurationException e) {
			logger.error("ParserConfigurationException in getResult", e);
			hasErrors = true;
		} catch (IOException e) {
			logger.error("IOException in getResult", e);
			hasErrors = true;
		} finally {
			if(hasErrors) {
				hasErrors = false;
                // A missing select fragment at error time is reported as a bad property/offering
                // pair; every other caught error gets the generic code.
                if(select==null){
                    throw new OwsException("No entry for requested Offering", OwsExceptionCode.INVALID_PROPERTY_OFFERING_COMBINATION);
                }

                throw new OwsException("Check Log file for errors", OwsExceptionCode.NO_APPLICABLE_CODE);
			} 
		}

		return resource;
	}
	
	private String jdbcCreateXml(Database database, Set<Map<String, String>> temporalQueryParsedSet, String query, String tokenSeparator, String blockSeparator, String fillValue) throws OwsException {
		
		Connection conn = null;
		StringBuilder resourceBuilder = new StringBuilder();
        SOSHelper helper = new SOSHelper();

		try {			
			// The first call creates the pool from this Database; later calls reuse it.
			conn = getDatasource(database).getConnection();
			PreparedStatement stmt = conn.prepareStatement(query);
            String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    +"<sos:GetResultResponse xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:swe=\"http://www.opengis.net/swe/2.0\" xmlns:swes=\"http://www.opengis.net/swes/2.0\" xmlns:ows=\"http://www.opengis.net/ows/1.1\" xmlns:sos=\"http://www.opengis.net/sos/2.0\" xmlns:fes=\"http://www.opengis.net/fes/2.0\" xmlns:gml=\"http://www.opengis.net/gml/3.2\" xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:om=\"http://www.opengis.net/om/2.0\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xsi:schemaLocation=\"http://www.opengis.net/sos/2.0 http://schemas.opengis.net/sos/2.0/sos.xsd\">\n"
                    +"<sos:resultValues>";
            String xmlFooter = "</sos:resultValues>\n"
                    +"</sos:GetResultResponse>";
			ResultSet rs = stmt.executeQuery();

            int resultCount = 0;


			while(rs.next()){
				ResultSetMetaData metaData = rs.getMetaData();
				// Column indexes are 1-based, so the bound is the column count plus one and the
				// loop visits every column.
				int count = metaData.getColumnCount() + 1;
				StringBuilder resultBuilder = new StringBuilder();
                String value = null;
				for (int i=1; i<count; i++) {
					Date time = null;
                    value = rs.getString(i);

                    //fill value if empty
                    if(value==null || value.equals("")){
                        value = fillValue;
                    }
                    // If appendValue throws NullPointerException, the rest of the row's columns
                    // are skipped and no separator follows that cell.
                    try{
                        helper.appendValue(timeZone, resultBuilder, value);
                    }catch(NullPointerException e){
                        break;
                    }
					resultBuilder.append(tokenSeparator);
				}
                //return result only if the last value is not null
                if(value!=null){
                    //return result count
                    resultCount = resultCount + 1;
                    // Strips only the trailing token separator, so with "," the row "1,2,3,"
                    // becomes "1,2,3". The separator is matched literally.
                    resourceBuilder.append(resultBuilder.toString().replaceAll(Pattern.quote(tokenSeparator) + "$",""));
                    resourceBuilder.append(blockSeparator);
                }
			}
            //insert result count in beginning and xmlHeader
            resourceBuilder.insert(0, resultCount + blockSeparator);
            resourceBuilder.insert(0, xmlHeader);
            resourceBuilder.append(xmlFooter);
			// On the success path the result set and statement are closed here; the connection is
			// closed in the finally either way.
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			logger.error("Error in database",e);
			// SQL errors, including pool creation failures, are logged and reported as a generic
			// OwsException.
			throw new OwsException("Error connecting to the database", OwsExceptionCode.NO_APPLICABLE_CODE);
		} finally {
			try { 
				// Closing a pooled connection hands it back to the pool for reuse.
				if (conn != null)conn.close();
			} catch (SQLException e) {
				logger.error("Error closing database", e);
				throw new OwsException("Error closing database", OwsExceptionCode.NO_APPLICABLE_CODE);
			}
		}
		return resourceBuilder.toString();
	}

	private Map<String, Date> spatialQueryParser(String temporalFilter) throws OwsException {
		
		return null;
	}
	
	/**
	 * Builds the pool from the given configuration on the first call and keeps it. Connections are
	 * checked with the validation query on borrow and while idle. Waits at most 10 s for a
	 * connection. Eviction runs every 20 min and drops connections idle for 30 min, testing 5 per
	 * run. Auto-commit is off.
	 */
	public synchronized DataSource getDatasource(Database database) throws SQLException {
		// synchronized, so concurrent first requests create only one pool.
		if(this.datasource != null) {
			return this.datasource;
		}
		if(database!=null) {
			BasicDataSource datasource = new BasicDataSource();

			datasource.setUrl(database.getUrl());
			datasource.setDriverClassName(database.getClassName());
			datasource.setUsername(database.getUsername());
			datasource.setPassword(database.getPassword());

			// At most 100 connections open at once and 10 kept idle; the wait limit is in
			// milliseconds.
			datasource.setMaxIdle(10);
			datasource.setMaxActive(100);
			datasource.setMaxWait(10000);
			
			// The validation query comes from the Database object; it is what the borrow and idle
			// checks run.
			datasource.setValidationQuery(database.getValidationQuery());
			datasource.setTestOnBorrow(true);
			datasource.setTestWhileIdle(true);
			datasource.setTimeBetweenEvictionRunsMillis(1200000);
			datasource.setMinEvictableIdleTimeMillis(1800000);
			datasource.setNumTestsPerEvictionRun(5);
			datasource.setDefaultAutoCommit(false);
			this.datasource = datasource;
			return datasource;
		}
		else {
			// A null Database ends here as an SQLException, which jdbcCreateXml turns into an
			// OwsException.
			logger.error("Cannot find database configuration");
			throw new SQLException("Cannot find database configuration");
		}
	}
	
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * Expects an ID that TimeZone.getTimeZone accepts. It is used both to write filter dates into
	 * the SQL and by appendValue when formatting cells.
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public SOSConfiguration getJdbcSOSConfiguration() {
		return jdbcSOSConfiguration;
	}

	/**
	 * Must be set before any request, since both request methods read its properties first.
	 */
	public void setJdbcSOSConfiguration(SOSConfiguration jdbcSOSConfiguration) {
		this.jdbcSOSConfiguration = jdbcSOSConfiguration;
	}
}
