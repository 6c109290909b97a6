/*
 * Reads and writes data provider records, their administrator links, their latest status and
 * per-type identifier counts through plain JDBC on a Spring-supplied DataSource. Each public
 * method borrows a connection through DataSourceUtils and runs one or more prepared statements. It
 * maps the rows onto DataProvider or DataProviderStatus objects, releases the connection, and
 * wraps any SQLException in a UserAccessException with the SQL_ERROR code. The database keys each
 * provider by a full namespace made of a fixed prefix plus a short ID: the save, update and
 * ID-based delete methods add that prefix to the client's ID, while the two list methods strip
 * everything up to the last slash when reading back. The datasource field is the only instance
 * state and must be set before any call.
 */
package eu.bratavex.espas.gui.server.user;

import eu.bratavex.espas.gui.shared.DataProvider;
import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.UserAccessException;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Core business logic implementation of the data provider access service.
 */
@Transactional(readOnly = false)
public class DataProviderAccessServiceCore {

    /**
     * Only instance state; it stays null until setDatasource runs, and every method passes it to
     * DataSourceUtils, so it must be injected before the first query.
     */
    private DataSource datasource = null;

    /**
     * Shared class-wide logger; each catch block logs the SQLException here before rethrowing it
     * wrapped.
     */
    private static Logger logger = Logger
            .getLogger(DataProviderAccessServiceCore.class);

    /**
     * Aggregates every administrator email of each provider into an admins array, then keeps only
     * the providers whose array contains the one-element array built from the user id. Because of
     * the inner join, a provider with no admin rows never appears, and a matched provider still
     * carries all of its admins, not just the caller.
     */
    private static final String GET_DATAPROVIDER_BY_USER = "select * from (select namespace, name, url, terms, sosserviceurl, latitude, longitude, shortname, array_agg(dpe.provideradmin) as admins from dataprovider as dp join dataprovider_espasuser as dpe on dp.namespace=dpe.dataprovider group by namespace, name, url, terms, sosserviceurl, latitude, longitude ) as foo where ARRAY[?]::text[] <@ foo.admins ;";
    
    /**
     * Column order fixes parameter indexes 1 to 8 as set in saveDataProvider; the namespace is
     * stored in full, prefix included.
     */
    private static final String SAVE_DATAPROVIDER = "insert into dataprovider (namespace, name, url, terms, sosserviceurl, latitude, longitude, shortname) values (?, ?, ?, ?, ?, ?, ?, ?) ;";
    
    /**
     * One link row per administrator; the provider column holds the full namespace, which is why
     * every lookup on this table uses the unstripped value.
     */
    private static final String SAVE_DATAPROVIDER_ADMIN = "insert into dataprovider_espasuser (dataprovider, provideradmin) values (?, ?) ;";
    
    /**
     * Removes every admin link of one provider; updateDataProvider runs it before re-inserting the
     * current list.
     */
    private static final String DELETE_DATAPROVIDER_ADMINS = "delete from dataprovider_espasuser as dpe where dpe.dataprovider = ? ;";
    
    /**
     * The namespace is the last parameter (8) because it only selects the row in the where clause;
     * the seven fields before it are overwritten.
     */
    private static final String UPDATE_DATAPROVIDER = "update dataprovider set url=?, name=?, terms=?, sosserviceurl=?, latitude=?, longitude=?, shortname=? where namespace=? ;";
    
    /**
     * Removes only the provider row; link rows in dataprovider_espasuser are not touched by this
     * statement.
     */
    private static final String DELETE_DATAPROVIDER = "delete from dataprovider as dp where dp.namespace = ? ;";
    
    private static final String GET_DATAPROVIDER = "select * from dataprovider as dp where dp.namespace = ? ;";
    
    /**
     * Matched on the full namespace; used for a single provider and once per provider in the full
     * listing.
     */
    private static final String GET_DATAPROVIDER_ADMINS = "select * from dataprovider_espasuser where dataprovider = ? ;";
    
    private static final String GET_DATAPROVIDERS = "select * from dataprovider order by name ;";
    
    /**
     * Picks each provider's most recent status: the first subquery finds the max date per
     * provider, and the second joins back on provider and that date to fetch the status. Left
     * joins keep providers with no status rows, giving them a null status and date. If two status
     * rows share the newest date with different statuses, both come back as separate rows.
     */
    private static final String GET_ALL_DATAPROVIDER_STATUSES = "select namespace, name, status, bar.date \n"
            + "from dataprovider dp \n"
            + "left join (\n"
            + "	select dataprovider, max(date) as date \n"
            + "	from dataprovider_status \n"
            + "	group by dataprovider) foo on dp.namespace= foo.dataprovider\n"
            + "left join (\n"
            + "	select dataprovider as provider, status, date\n"
            + "	from dataprovider_status dps) bar on bar.provider=foo.dataprovider and bar.date=foo.date\n" 
            + "group by bar.date, namespace, name, status \n"
            + "order by name";
    
    /**
     * Same shape as the all-providers query plus a filter: the provider column from the max-date
     * subquery, wrapped in a one-element text array, must be contained in the bound array, so
     * callers must pass full stored namespaces.
     */
    private static final String GET_DATAPROVIDER_STATUSES = "select namespace, name, status, bar.date \n"
            + "from dataprovider dp \n"
            + "left join (\n"
            + "	select dataprovider, max(date) as date \n"
            + "	from dataprovider_status \n"
            + "	group by dataprovider) foo on dp.namespace= foo.dataprovider \n"
            + "left join (\n"
            + "	select dataprovider as provider, status, date\n"
            + "	from dataprovider_status dps) bar on bar.provider=foo.dataprovider and bar.date=foo.date\n"
            + "where ARRAY[dataprovider]::text[] <@ ?::text[] \n"
            + "group by bar.date, namespace, name, status \n" + "order by name";
    
    /**
     * Counts every identifier row in a namespace regardless of type; each typed query below adds
     * one type value, and the namespace is compared exactly as the caller passes it.
     */
    private static final String GET_ALL_COUNT = "select count(*) from identifier where namespace=? ;";
    
    private static final String GET_OBSERVATION_COUNT = "select count(*) from identifier where type='observation' and namespace=? ;";
    
    private static final String GET_INDIVIDUAL_COUNT = "select count(*) from identifier where type='individual' and namespace=? ;";
    
    /**
     * The stored type value is spelled organisation, while getEntriesCount reports this count
     * under the key organization.
     */
    private static final String GET_ORGANIZATION_COUNT = "select count(*) from identifier where type='organisation' and namespace=? ;";
    
    private static final String GET_PLATFORM_COUNT = "select count(*) from identifier where type='platform' and namespace=? ;";
    
    private static final String GET_PROJECT_COUNT = "select count(*) from identifier where type='project' and namespace=? ;";
    
    private static final String GET_INSTRUMENT_COUNT = "select count(*) from identifier where type='instrument' and namespace=? ;";
    
    private static final String GET_COMPUTATION_COUNT = "select count(*) from identifier where type='computation' and namespace=? ;";
    
    private static final String GET_OPERATION_COUNT = "select count(*) from identifier where type='operation' and namespace=? ;";
    
    private static final String GET_ACQUISITION_COUNT = "select count(*) from identifier where type='acquisition' and namespace=? ;";
    
    private static final String GET_COMPOSITE_PROCESS_COUNT = "select count(*) from identifier where type='compositeProcess' and namespace=? ;";
    
    private static final String GET_OBSERVATION_COLLECTION_COUNT = "select count(*) from identifier where type='observationCollection' and namespace=? ;";
    
    
    /**
     * Get the list of data providers for the particular user.
     * 
     * @param userId Current logged in user.
     * @return List of dataproviders.
     * @throws UserAccessException Thrown when SQL error occurs.
     */
    public List<DataProvider> getDataProvidersByUser(String userId) throws UserAccessException {

        List<DataProvider> dataProviders = new ArrayList<DataProvider>();
        // Declared outside the try so the catch block can still close the statement and release
        // the connection.
        Connection con = null;
        PreparedStatement stmt = null;

        try {
            // DataSourceUtils hands out the connection bound to the current Spring transaction
            // when one is active, and in that case releaseConnection leaves it open for the
            // transaction to finish.
            con = DataSourceUtils.getConnection(datasource);
            stmt = con.prepareStatement(GET_DATAPROVIDER_BY_USER);
            // The user id fills the ARRAY[?] placeholder, so the match is an exact string
            // comparison against each stored admin email.
            stmt.setString(1, userId);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {

                DataProvider dataProvider = new DataProvider();
                dataProvider.setName(rs.getString("name"));
                dataProvider.setShortName(rs.getString("shortname"));
                String fullNamespace = rs.getString("namespace");
                // The stored namespace is the prefix plus the short ID, so the last
                // slash-separated segment is the ID the client knows; for a namespace ending in
                // provider/abc the segment is abc. A trailing slash would make split drop the
                // empty piece and return the segment before it.
                String[] namespaceParts = fullNamespace.split("/");
                dataProvider.setNamespace(namespaceParts[namespaceParts.length -1]);
                dataProvider.setWrapperURL(rs.getString("url"));
                dataProvider.setSosServiceURL(rs.getString("sosserviceurl"));
                dataProvider.setLatitude(rs.getDouble("latitude"));
                dataProvider.setLongitude(rs.getDouble("longitude"));
                dataProvider.setTerms(rs.getString("terms"));
                java.sql.Array admins = rs.getArray("admins");
                // The aggregated admins come back as a JDBC array; the cast expects the driver to
                // map text elements to String[].
                String[] adminsArray = (String[]) admins.getArray();
                // Arrays.asList gives a fixed-size list backed by that array, so callers cannot
                // add or remove administrators on the returned object.
                List<String> administrators = Arrays.asList(adminsArray);
                dataProvider.setAdministratorEmails(administrators);
                dataProviders.add(dataProvider);
                
            }
            rs.close();
            stmt.close();
            
            DataSourceUtils.releaseConnection(con, datasource);
            
            return dataProviders;
            
        } catch (SQLException e) {
            logger.error("Failed to get data providers by user", e);
            // On failure the statement is closed if it was prepared, with any close error ignored,
            // then the connection is released and the original SQLException is wrapped with
            // SQL_ERROR.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException ex) {
            }
            DataSourceUtils.releaseConnection(con, datasource);
            throw new UserAccessException(e, UserAccessException.ErrorCode.SQL_ERROR);
        }

    }
    
    /**
     * Save/persist data provider.
     * 
     * @param dataProvider
     *            Data provider to persist.
     * @throws UserAccessException
     *             Thrown when SQL error occurs.
     */
    public void saveDataProvider(DataProvider dataProvider) throws UserAccessException {

        try {
        		
        	// Namespace (just IDs from the client - the namespace prefix is added here to the IDs before persisting).
            String namespace = "http://ns.registry.example/provider/" + dataProvider.getNamespace();
            
            // The namespace built just above is the fixed prefix plus the client's short ID, so
            // the existence check and both inserts all use the full stored form.
            Connection con = DataSourceUtils.getConnection(datasource);
            PreparedStatement stmt = con.prepareStatement(GET_DATAPROVIDER);
            stmt.setString(1, namespace);
            ResultSet rs = stmt.executeQuery();
            
            // An existing row with this namespace aborts the save before anything is written. That
            // exception is not an SQLException, so it leaves the method directly instead of being
            // logged and rewrapped.
            if (rs.next()) {
                rs.close();
                stmt.close();
                DataSourceUtils.releaseConnection(con, datasource);
                throw new UserAccessException(UserAccessException.ErrorCode.USER_ALREADY_EXISTS);
            }
            
            rs.close();
            stmt.close();
            // Inserts the provider row first, then one link row per administrator email.
            stmt = con.prepareStatement(SAVE_DATAPROVIDER);
            stmt.setString(1, namespace);
            stmt.setString(2, dataProvider.getName());
            stmt.setString(3, dataProvider.getWrapperURL());
            stmt.setString(4, dataProvider.getTerms());
            stmt.setString(5, dataProvider.getSosServiceURL());
            stmt.setDouble(6, dataProvider.getLatitude());
            stmt.setDouble(7, dataProvider.getLongitude());
            stmt.setString(8, dataProvider.getShortName());
            
            stmt.executeUpdate();
            
            // The statement is closed and re-prepared for each admin. With an empty list only the
            // provider row is written, so the provider will not appear in getDataProvidersByUser
            // for anyone. A null list throws a NullPointerException, which is not wrapped.
            for (String admin : dataProvider.getAdministratorEmails()) {
                stmt.close();
                stmt = con.prepareStatement(SAVE_DATAPROVIDER_ADMIN);
                stmt.setString(1, namespace);
                stmt.setString(2, admin);
                
                stmt.executeUpdate();
            }
            
            // Closes whichever statement ran last, which is the provider insert when there were no
            // admins.
            stmt.close();
            
            DataSourceUtils.releaseConnection(con, datasource);
            
        } catch (SQLException e) {
            logger.error("Failed to save data provider", e);
            throw new UserAccessException(e, UserAccessException.ErrorCode.SQL_ERROR);
        }
    }
    
    /**
     * Updates data provider's information.
     * 
     * @param dataProvider
     *            Provider to be updated.
     * @throws UserAccessException
     */
    public void updateDataProvider(DataProvider dataProvider) throws UserAccessException {
    	
    	try {
    		
    		Connection con = DataSourceUtils.getConnection(datasource);
    		
    		// Namespace (just IDs from the client - the namespace prefix should be attached here when persisting).
            String namespace = "http://ns.registry.example/provider/" + dataProvider.getNamespace();
            
            // Admins are replaced wholesale: all link rows for the namespace are deleted first and
            // the current list is inserted again after the update, so an email missing from the
            // list loses its link to the provider.
            PreparedStatement stmt = con.prepareStatement(DELETE_DATAPROVIDER_ADMINS);
            stmt.setString(1, namespace);
            
            stmt.executeUpdate();
    		
    		stmt.close();
    		// Every field is overwritten from the passed object. A namespace that matches no row
    		// updates nothing and raises no error, yet the admin rows below are still inserted for
    		// it.
    		stmt = con.prepareStatement(UPDATE_DATAPROVIDER);
    		stmt.setString(1, dataProvider.getWrapperURL());
    		stmt.setString(2, dataProvider.getName());
    		stmt.setString(3, dataProvider.getTerms());
    		stmt.setString(4, dataProvider.getSosServiceURL());
    		stmt.setDouble(5, dataProvider.getLatitude());
    		stmt.setDouble(6, dataProvider.getLongitude());
    		stmt.setString(7, dataProvider.getShortName());
    		stmt.setString(8, namespace);
    		
    		stmt.executeUpdate();
    		
    		for (String admin : dataProvider.getAdministratorEmails()) {
                stmt.close();
                stmt = con.prepareStatement(SAVE_DATAPROVIDER_ADMIN);
                stmt.setString(1, namespace);
                stmt.setString(2, admin);
                
                stmt.executeUpdate();
            }
    		
    		stmt.close();    		
    		
    		DataSourceUtils.releaseConnection(con, datasource);
    		
    	} catch (SQLException e) {
    		logger.error("Failed to update data provider", e);
            throw new UserAccessException(e, UserAccessException.ErrorCode.SQL_ERROR);
    	}
    	
    }
    
    /**
     * Delete data provider from database.
     * 
     * @param dataProvider
     *            Data provider to delete.
     * @throws UserAccessException
     */
    public void deleteDataProvider(DataProvider dataProvider) throws UserAccessException {
    	
    	try {
    	
    		Connection con = DataSourceUtils.getConnection(datasource);
            
            // Deletes only from the dataprovider table, using the prefixed namespace built below;
            // an unknown ID affects no rows and returns normally.
            PreparedStatement stmt = con.prepareStatement(DELETE_DATAPROVIDER);
            
            // Namespace (just IDs from the client - the namespace prefix should be attached here when persisting).
            String namespace = "http://ns.registry.example/provider/" + dataProvider.getNamespace();
            stmt.setString(1, namespace);
            stmt.executeUpdate();
            
            stmt.close();
            
            DataSourceUtils.releaseConnection(con, datasource);
    		
    	} catch (SQLException e) {
    		logger.error("Failed to delete data provider", e);
            throw new UserAccessException(e, UserAccessException.ErrorCode.SQL_ERROR);
    	}
    	
    }
    
    /**
     * Gets DataProvider by his namespace.
     * 
     * @param namespace
     *            Namespace of data provider.
     * @return DataProvider entity.
     * @throws UserAccessException
     */
    public DataProvider getDataProviderByNamespace(String namespace) throws UserAccessException {
    	
    	// Created up front so that an unknown namespace returns an empty DataProvider rather than
    	// null; callers must check a field such as the namespace to tell the two cases apart.
    	DataProvider dataProvider = new DataProvider();
    	
    	try {
    		
    		Connection con = DataSourceUtils.getConnection(datasource);
    		PreparedStatement stmt = con.prepareStatement(GET_DATAPROVIDER);
    		// Unlike the save and delete methods, no prefix is added here: the argument must be
    		// the full stored namespace, and it is set on the result unchanged rather than cut to
    		// its last segment.
    		stmt.setString(1, namespace);
    		ResultSet rs = stmt.executeQuery();
    		
    		if (rs.next()) {
    			dataProvider.setNamespace(rs.getString("namespace"));
    			dataProvider.setWrapperURL(rs.getString("url"));
    			dataProvider.setName(rs.getString("name"));
    			dataProvider.setShortName(rs.getString("shortname"));
    			dataProvider.setTerms(rs.getString("terms"));
    			dataProvider.setSosServiceURL(rs.getString("sosserviceurl"));
    			dataProvider.setLatitude(rs.getDouble("latitude"));
    			dataProvider.setLongitude(rs.getDouble("longitude"));
    			
    			List<String> administrators = new ArrayList<String>();
    			
    			// The first result set and statement are closed before these variables are reused
    			// for the admin query.
    			rs.close();
    			stmt.close();
    			stmt = con.prepareStatement(GET_DATAPROVIDER_ADMINS);
    			stmt.setString(1, namespace);
    			rs = stmt.executeQuery();
    			while (rs.next()) {
    				administrators.add(rs.getString("provideradmin"));
    			}
    			
    			dataProvider.setAdministratorEmails(administrators);
    		}
    		// Closes the admin query's objects when a row was found, or the original lookup's
    		// objects when none was.
    		rs.close();
    		stmt.close();
    
    		DataSourceUtils.releaseConnection(con, datasource);
    		
    	} catch (SQLException e) {
    		logger.error("Failed to get data provider by namespace", e);
            throw new UserAccessException(e, UserAccessException.ErrorCode.SQL_ERROR);
    	}
    	
    	return dataProvider;
    }

    /**
     * Get the list of all existing data providers. The list is sorted by name.
     * 
     * @return List of existing data providers.
     * @throws UserAccessException
     */
    public List<DataProvider> getDataProviders() throws UserAccessException {

        List<DataProvider> dataProviders = new ArrayList<DataProvider>();

        try {
            Connection con = DataSourceUtils.getConnection(datasource);
            PreparedStatement stmt = con.prepareStatement(GET_DATAPROVIDERS);
            ResultSet rs = stmt.executeQuery();
            
            while (rs.next()) {
                DataProvider dataProvider = new DataProvider();
                
                dataProvider.setName(rs.getString("name"));
                dataProvider.setShortName(rs.getString("shortname"));
                String fullNamespace = rs.getString("namespace");
                String[] namespaceParts = fullNamespace.split("/");
                dataProvider.setNamespace(namespaceParts[namespaceParts.length -1]);
                dataProvider.setWrapperURL(rs.getString("url"));
                dataProvider.setSosServiceURL(rs.getString("sosserviceurl"));
                dataProvider.setLatitude(rs.getDouble("latitude"));
                dataProvider.setLongitude(rs.getDouble("longitude"));
                dataProvider.setTerms(rs.getString("terms"));
                
                List<String> administrators = new ArrayList<String>();
                
                // A separate admin query runs for each provider while the outer result set is
                // still open on the same connection, so N providers cost N+1 queries. It binds the
                // full namespace because the link table stores that form, not the stripped ID set
                // on the entity.
                PreparedStatement statement = con.prepareStatement(GET_DATAPROVIDER_ADMINS);
                statement.setString(1, fullNamespace);
                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    administrators.add(resultSet.getString("provideradmin"));
                }
                resultSet.close();
                statement.close();
                
                dataProvider.setAdministratorEmails(administrators);
                dataProviders.add(dataProvider);
            }
            
            rs.close();
            stmt.close();
            
            DataSourceUtils.releaseConnection(con, datasource);

        } catch (SQLException e) {
            logger.error("Failed to get the list of data providers", e);
            throw new UserAccessException(e, UserAccessException.ErrorCode.SQL_ERROR);
        }

        return dataProviders;
    }

    /**
     * Gets the list of all data providers and their statuses.
     * 
     * @return The list of all data providers and their statuses.
     * @throws UserAccessException
     *             Thrown when SQL error occurs.
     */
    public List<DataProviderStatus> getAllDataProviderStatuses() throws UserAccessException {

        List<DataProviderStatus> dataProviderStatuses = new ArrayList<DataProviderStatus>();

        try {
            Connection con = DataSourceUtils.getConnection(datasource);
            PreparedStatement stmt = con.prepareStatement(GET_ALL_DATAPROVIDER_STATUSES);
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                DataProviderStatus dataProviderStatus = new DataProviderStatus();
                dataProviderStatus.setNamespace(rs.getString("namespace"));
                dataProviderStatus.setName(rs.getString("name"));
                // For a provider with no status rows the left-joined status is SQL null, which
                // getBoolean reports as false, and getTimestamp returns null for the date.
                dataProviderStatus.setStatus(rs.getBoolean("status"));
                dataProviderStatus.setLastUpdateDate(rs.getTimestamp("date"));
                dataProviderStatuses.add(dataProviderStatus);
            }
            rs.close();
            stmt.close();

            DataSourceUtils.releaseConnection(con, datasource);

        } catch (SQLException e) {
            logger.error("Failed to get the data providers' statuses", e);
            throw new UserAccessException(e, UserAccessException.ErrorCode.SQL_ERROR);
        }

        return dataProviderStatuses;
    }

    /**
     * Gets the list of statuses for all provided data providers.
     * 
     * @param namespaces
     *            Namespaces of data providers.
     * @return The list of statuses for all provided data providers.
     * @throws UserAccessException
     *             Thrown when SQL error occurs.
     */
    public List<DataProviderStatus> getDataProviderStatuses(List<String> namespaces)
            throws UserAccessException {

        List<DataProviderStatus> dataProviderStatuses = new ArrayList<DataProviderStatus>();

        try {
            Connection con = DataSourceUtils.getConnection(datasource);
            PreparedStatement stmt = con.prepareStatement(GET_DATAPROVIDER_STATUSES);

            // Copies the list into an array for createArrayOf; the varchar array is cast to text[]
            // in the query. A null list throws before any query runs.
            String[] ids = new String[namespaces.size()];
            for (int i = 0; i < namespaces.size(); i++) {
                ids[i] = namespaces.get(i);
            }
            Array idArray = con.createArrayOf("varchar", ids);
            stmt.setArray(1, idArray);

            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                DataProviderStatus dataProviderStatus = new DataProviderStatus();
                dataProviderStatus.setNamespace(rs.getString("namespace"));
                dataProviderStatus.setName(rs.getString("name"));
                dataProviderStatus.setStatus(rs.getBoolean("status"));
                dataProviderStatus.setLastUpdateDate(rs.getTimestamp("date"));
                dataProviderStatuses.add(dataProviderStatus);
            }
            rs.close();
            stmt.close();

            DataSourceUtils.releaseConnection(con, datasource);

        } catch (SQLException e) {
            logger.error("Failed to get the list of data providers' statuses", e);
            throw new UserAccessException(e, UserAccessException.ErrorCode.SQL_ERROR);
        }

        return dataProviderStatuses;

    }

    /**
     * Gets store statistics for a particular data provider id.
     * 
     * @param dataProviderId
     *            Data provider's id.
     * @return Map of total counts for all store entities.
     * @throws UserAccessException
     *             Thrown if SQL error occurs.
     */
    public Map<String, Integer> getEntriesCount(String dataProviderId) throws UserAccessException {

        // Each of the twelve counts runs as its own query on one connection and fills one map key.
        // A count(*) always returns a row, so after a normal return every key is present, holding
        // 0 when nothing matches.
        Map<String, Integer> entriesCount = new HashMap<String, Integer>();

        try {
            Connection con = DataSourceUtils.getConnection(datasource);
            PreparedStatement stmt = con.prepareStatement(GET_ALL_COUNT);
            // The id is compared as given, with no prefix added, so callers must pass the
            // namespace exactly as stored in the identifier table.
            stmt.setString(1, dataProviderId);
            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                // The all key counts every type, so it equals the sum of the eleven typed keys
                // only when every identifier has one of those eleven types; for example, all 10
                // with typed keys summing to 8 means two rows have some other type.
                entriesCount.put("all", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_OBSERVATION_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("observation", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_INDIVIDUAL_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("individual", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_ORGANIZATION_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("organization", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_PLATFORM_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("platform", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_PROJECT_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("project", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_INSTRUMENT_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("instrument", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_OPERATION_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("operation", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_COMPUTATION_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("computation", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_ACQUISITION_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("acquisition", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_COMPOSITE_PROCESS_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("compositeProcess", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            stmt = con.prepareStatement(GET_OBSERVATION_COLLECTION_COUNT);
            stmt.setString(1, dataProviderId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                entriesCount.put("observationCollection", rs.getInt(1));
            }

            rs.close();
            stmt.close();

            DataSourceUtils.releaseConnection(con, datasource);

        } catch (SQLException e) {
            logger.error("Failed to get the data providers' statuses", e);
            throw new UserAccessException(e, UserAccessException.ErrorCode.SQL_ERROR);
        }

        return entriesCount;
    }
    
    /**
     * Same delete as the DataProvider overload, but it takes the short ID directly. The prefix is
     * added here, so passing a full namespace would double the prefix and match nothing.
     */
    public void deleteDataProvider(String dataProviderId) throws UserAccessException {
    	
    	try {
    	
    		Connection con = DataSourceUtils.getConnection(datasource);
            
            PreparedStatement stmt = con.prepareStatement(DELETE_DATAPROVIDER);
            
            // Namespace (just IDs from the client - the namespace prefix should be attached here when persisting).
            String namespace = "http://ns.registry.example/provider/" + dataProviderId;
            stmt.setString(1, namespace);
            stmt.executeUpdate();
            
            stmt.close();
            
            DataSourceUtils.releaseConnection(con, datasource);
    		
    	} catch (SQLException e) {
    		logger.error("Failed to delete data provider", e);
            throw new UserAccessException(e, UserAccessException.ErrorCode.SQL_ERROR);
    	}
    	
    }

    public DataSource getDatasource() {
        return datasource;
    }

    /**
     * Injection point for the DataSource; a replacement affects only later calls, since each
     * method fetches its connection on entry.
     */
    public void setDatasource(DataSource datasource) {
        this.datasource = datasource;
    }


    
}
