/*
 * Stores and loads saved search options in a searchoptions table over JDBC, getting each
 * connection through Spring's DataSourceUtils so it joins any transaction already bound to the
 * thread. Save and update turn the BrowseResults object into bytes with Java serialization and
 * write the two date-range ends as nullable timestamps. The two read methods reverse this,
 * rebuilding a DateRange only when both ends are present. The datasource and the spatial query
 * interface come in through setters and must be set before any database method runs; the per-user
 * listing also asks the spatial interface for each query's status. The id returned by save is the
 * key that the other methods take.
 */
package eu.bratavex.espas.gui.server;

import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.SearchOptions;
import eu.bratavex.espas.spatial.SpatialQueryIF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.RandomStringUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Marks every public method of the class as read-write transactional when it is called through a
 * Spring transactional proxy.
 */
@Transactional(readOnly=false)
public class SearchOptionsServiceCore {
	
	/**
	 * Source of every connection used below; null until setDatasource is called.
	 */
	private DataSource datasource = null;
	/**
	 * Read only by getLocationSearchOptionsByUser, to fill in each record's status.
	 */
	private SpatialQueryIF spatialQueryIF = null;
	
	/**
	 * Inserting through SELECT ... WHERE NOT EXISTS makes an id that is already taken insert zero
	 * rows instead of failing; parameter 11 must repeat the id given as parameter 1.
	 */
	private static final String INSERT_SEARCH_OPTIONS = "INSERT INTO searchoptions (id, userid, queryid, date, searchtype, browseResults, datefrom, dateto, initiallocationsubmit, name) select ?, ?, ?, ?, ?, ?, ?, ?, ?, ? where not exists (select 1 from searchoptions where id = ?);";
	private static final String GET_SEARCH_OPTIONS_BY_ID = "select * from searchoptions where id = ? ;";
	/**
	 * Lists only the rows whose initiallocationsubmit flag is true.
	 */
	private static final String GET_SEARCH_OPTIONS_BY_USER = "select * from searchoptions where userid = ? and initiallocationsubmit = true ;";
	/**
	 * The id is the last parameter here (10), while in the insert it is the first; the other
	 * columns also shift down by one.
	 */
	private static final String UPDATE_SEARCH_OPTIONS = "UPDATE searchoptions SET userid=?, queryid=?, date=?, searchtype=?, browseresults=?, datefrom=?, dateto=?, initiallocationsubmit=?, name=? where id=? ;";
	private static final String DELETE_SEARCH_OPTION = "DELETE FROM searchoptions where id=? ;";
	
	/**
	 * Saves the selected location search options in the database 
	 * 
	 * @return the unique id of the saved search options
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	public String saveSearchOptions(SearchOptions searchOptions) throws IOException, SQLException {
		// Within a transaction this returns the connection bound to it, and releaseConnection at
		// the end leaves that connection open for the transaction.
		Connection con = DataSourceUtils.getConnection(datasource);
		PreparedStatement stmt = con.prepareStatement(INSERT_SEARCH_OPTIONS);
		
		// Create a random alphanumeric string to be the id of the new search options
	    String randomId = RandomStringUtils.random(8, true, true);
	    // Eight characters drawn from letters and digits; the same value is also bound as
	    // parameter 11 below.
	    stmt.setString(1, randomId);
		stmt.setString(2, searchOptions.getUserId());
		stmt.setString(3, searchOptions.getQueryId());
		// getDate() must not be null, or getTime() throws a NullPointerException before anything
		// is inserted.
		stmt.setTimestamp(4, new Timestamp(searchOptions.getDate().getTime()));
		stmt.setString(5, searchOptions.getType());
		// The object is serialized into memory first so that the exact byte length is known for
		// setBinaryStream.
		ByteArrayOutputStream browseResultsBaos = new ByteArrayOutputStream();
		ObjectOutputStream browseResultsOos = new ObjectOutputStream(browseResultsBaos);
		browseResultsOos.writeObject(searchOptions.getBrowseResults());
		// Closing flushes the object stream's buffered data; toByteArray() called before this
		// could return incomplete bytes.
		browseResultsOos.close();
		byte browseResultsData[] = browseResultsBaos.toByteArray();
		ByteArrayInputStream browseResultsBais = new ByteArrayInputStream(browseResultsData);
		stmt.setBinaryStream(6, browseResultsBais, browseResultsData.length);
		// When a range is present, both its min and max dates must be non-null; a missing range
		// stores null in both columns.
		if (searchOptions.getSelectedDateRange() != null) {
			stmt.setTimestamp(7, new Timestamp(searchOptions.getSelectedDateRange().getMinDate().getTime()));
			stmt.setTimestamp(8, new Timestamp(searchOptions.getSelectedDateRange().getMaxDate().getTime()));
		} else {
			stmt.setTimestamp(7, null);
			stmt.setTimestamp(8, null);
		}
		stmt.setBoolean(9, searchOptions.isInitialLocationSubmit());
		// A null name is stored as an empty string here, whereas updateSearchOptions stores it as
		// null.
		stmt.setString(10, searchOptions.getName() == null ? "" : searchOptions.getName());
		stmt.setString(11, randomId);
		
		// If the random string already exists, regenerate it until it is unique
		while(stmt.executeUpdate() == 0) {
			randomId = RandomStringUtils.random(8, true, true);
			stmt.setString(1, randomId);
			stmt.setString(11, randomId);
		}
		
		stmt.close();
		DataSourceUtils.releaseConnection(con, datasource);
		// The id returned is the one whose insert finally wrote one row.
		return randomId;
	}
	
	/**
	 * Gets the selected location search options from the database
	 * 
	 * @param searchOptionsId : the id of the search options 
	 * 
	 * @return the saved search options
	 * 
	 * @throws SQLException 
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	public SearchOptions getSearchOptionsById(String searchOptionsId) throws SQLException, IOException, ClassNotFoundException {
		// Returns null when no row has the given id; if several rows matched, only the first would
		// be read.
		Connection con = DataSourceUtils.getConnection(datasource);
		PreparedStatement statement = con.prepareStatement(GET_SEARCH_OPTIONS_BY_ID);
		statement.setString(1, searchOptionsId);
		ResultSet resultSet = statement.executeQuery();
		SearchOptions searchOptions = null;
		if(resultSet.next()) {
			searchOptions = new SearchOptions();
			searchOptions.setId(resultSet.getString("id"));
			searchOptions.setUserId(resultSet.getString("userid"));
			searchOptions.setQueryId(resultSet.getString("queryid"));
			searchOptions.setDate(resultSet.getTimestamp("date"));
			searchOptions.setType(resultSet.getString("searchtype"));
			// Deserializes the stored bytes back into the object written by save or update; a
			// class that cannot be found surfaces as ClassNotFoundException.
			ObjectInputStream browseResultsOis = new ObjectInputStream(resultSet.getBinaryStream("browseresults"));
			BrowseResults browseResults = (BrowseResults)browseResultsOis.readObject();
			browseResultsOis.close();
			searchOptions.setBrowseResults(browseResults);
			// A range is rebuilt only when both ends are set; if only one end is set, the record
			// has no selected range.
			if(resultSet.getTimestamp("datefrom") != null && resultSet.getTimestamp("dateto") != null) {
				DateRange dateRange = new DateRange();
				dateRange.setMinDate(resultSet.getTimestamp("datefrom"));
				dateRange.setMaxDate(resultSet.getTimestamp("dateto"));
				searchOptions.setSelectedDateRange(dateRange);
			}
			searchOptions.setInitialLocationSubmit(resultSet.getBoolean("initiallocationsubmit"));
			// Records written by saveSearchOptions with a null name come back with an empty
			// string.
			searchOptions.setName(resultSet.getString("name"));
		}
		
		resultSet.close();
		statement.close();
		DataSourceUtils.releaseConnection(con, datasource);
		
		return searchOptions;
	}

	/**
	 * Get the location search options of the selected user from the database
	 * 
	 * @param userId : the id of the user 
	 * 
	 * @return the saved location search options of the user
	 * 
	 * @throws SQLException 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public List<SearchOptions> getLocationSearchOptionsByUser(String userId) throws SQLException, IOException, ClassNotFoundException {
		// Returns an empty list when the user has no matching rows, never null.
		Connection con = DataSourceUtils.getConnection(datasource);
		PreparedStatement statement = con.prepareStatement(GET_SEARCH_OPTIONS_BY_USER);
		statement.setString(1, userId);
		ResultSet resultSet = statement.executeQuery();
		
		List<SearchOptions> searchOptionsList = new ArrayList<SearchOptions>();
		while(resultSet.next()) {
			SearchOptions searchOptions = new SearchOptions();
			searchOptions.setId(resultSet.getString("id"));
			searchOptions.setUserId(resultSet.getString("userid"));
			searchOptions.setQueryId(resultSet.getString("queryid"));
			searchOptions.setDate(resultSet.getTimestamp("date"));
			searchOptions.setType(resultSet.getString("searchtype"));
			ObjectInputStream browseResultsOis = new ObjectInputStream(resultSet.getBinaryStream("browseresults"));
			BrowseResults browseResults = (BrowseResults)browseResultsOis.readObject();
			browseResultsOis.close();
			searchOptions.setBrowseResults(browseResults);
			if(resultSet.getTimestamp("datefrom") != null && resultSet.getTimestamp("dateto") != null) {
				DateRange dateRange = new DateRange();
				dateRange.setMinDate(resultSet.getTimestamp("datefrom"));
				dateRange.setMaxDate(resultSet.getTimestamp("dateto"));
				searchOptions.setSelectedDateRange(dateRange);
			}
			searchOptions.setInitialLocationSubmit(resultSet.getBoolean("initiallocationsubmit"));
			searchOptions.setName(resultSet.getString("name"));
			// Makes one spatial-interface call per row, keyed by the row's query id and the userId
			// argument, and stores the name of the returned status constant.
			searchOptions.setStatus(spatialQueryIF.getQueryStatus(searchOptions.getQueryId(), userId).getStatus().name());
			
			searchOptionsList.add(searchOptions);			
		}		
		
		resultSet.close();
		statement.close();
		DataSourceUtils.releaseConnection(con, datasource);
		
		return searchOptionsList;
	}
	
	/**
	 * Updates the selected location search options in the database 
	 * 
	 * @throws SQLException
	 * @throws IOException
	 */
	public void updateSearchOptions(SearchOptions searchOptions) throws SQLException, IOException {
		// Writes every column of the row with the given id. The update count is not checked, so an
		// unknown id changes nothing and raises no error.
		Connection con = DataSourceUtils.getConnection(datasource);
		PreparedStatement stmt = con.prepareStatement(UPDATE_SEARCH_OPTIONS);
		stmt.setString(1, searchOptions.getUserId());
		stmt.setString(2, searchOptions.getQueryId());
		// getDate() must not be null, as in save.
		stmt.setTimestamp(3, new Timestamp(searchOptions.getDate().getTime()));
		stmt.setString(4, searchOptions.getType());
		ByteArrayOutputStream browseResultsBaos = new ByteArrayOutputStream();
		ObjectOutputStream browseResultsOos = new ObjectOutputStream(browseResultsBaos);
		browseResultsOos.writeObject(searchOptions.getBrowseResults());
		browseResultsOos.close();
		byte browseResultsData[] = browseResultsBaos.toByteArray();
		ByteArrayInputStream browseResultsBais = new ByteArrayInputStream(browseResultsData);
		stmt.setBinaryStream(5, browseResultsBais, browseResultsData.length);
		if (searchOptions.getSelectedDateRange() != null) {
			stmt.setTimestamp(6, new Timestamp(searchOptions.getSelectedDateRange().getMinDate().getTime()));
			stmt.setTimestamp(7, new Timestamp(searchOptions.getSelectedDateRange().getMaxDate().getTime()));			
		} else {
			stmt.setTimestamp(6, null);
			stmt.setTimestamp(7, null);
		}
		stmt.setBoolean(8, searchOptions.isInitialLocationSubmit());
		// Unlike save, a null name is written as null.
		stmt.setString(9, searchOptions.getName());
		stmt.setString(10, searchOptions.getId());
		stmt.executeUpdate();
		stmt.close();
		DataSourceUtils.releaseConnection(con, datasource);
	}
	
	/**
	 * Deletes the selected location search options from the database
	 * 
	 * @param searchOptionsId : the id of the search options to be deleted
	 * 
	 * @throws SQLException
	 */
	public void deleteLocationSearchOptions(String searchOptionsId) throws SQLException {
		// Deleting an unknown id removes nothing and raises no error.
		Connection con = DataSourceUtils.getConnection(datasource);
		PreparedStatement stmt = con.prepareStatement(DELETE_SEARCH_OPTION);
		stmt.setString(1, searchOptionsId);
		stmt.executeUpdate();
		stmt.close();
		DataSourceUtils.releaseConnection(con, datasource);
	}	
	
    /**
     * Sets the datasource
     * 
     * @param datasource the datasource
     */
	public void setDatasource(DataSource datasource) {
		// Must be called before any database method, since each one obtains its connection from
		// this datasource.
		this.datasource = datasource;
	}
	
	/**
	 * Gets the datasource
	 * 
	 * @return the datasource
	 */
	public DataSource getDatasource() {
		return datasource;
	}

	/**
	 * Gets the interface for the spatial operations.
	 * 
	 * @return the interface of spatial operations
	 */
	public SpatialQueryIF getSpatialQueryIF() {
		return spatialQueryIF;
	}

	/**
	 * Sets the interface for the spatial operations.
	 * 
	 * @param spatialQueryIF the interface of the spatial operations
	 */
	public void setSpatialQueryIF(SpatialQueryIF spatialQueryIF) {
		// Must be set before getLocationSearchOptionsByUser is called, since that method calls it
		// for every row.
		this.spatialQueryIF = spatialQueryIF;
	}


}
