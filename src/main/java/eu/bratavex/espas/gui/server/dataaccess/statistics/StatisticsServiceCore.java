/*
 * Reads precomputed aggregate counts from database views and turns each row into a label and count
 * pair, or for the map a name, coordinates and count triple. Every query method takes the same
 * steps: borrow a connection through Spring's DataSourceUtils, run one fixed query, copy the rows
 * into a new list, close the result set and statement, and release the connection. setDatasource
 * must be called before any query method, since all of them read the datasource field. Each query
 * method carries a read-only transaction and the Ehcache annotation naming the
 * "espas.gui.statistics" cache.
 */
package eu.bratavex.espas.gui.server.dataaccess.statistics;

import com.googlecode.ehcache.annotations.Cacheable;

import eu.bratavex.espas.gui.shared.Coordinates;
import eu.bratavex.espas.gui.shared.Triplet;
import eu.bratavex.espas.gui.shared.Tuple;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

public class StatisticsServiceCore {

    /**
     * Null until setDatasource is called; every query method borrows its connection from it.
     */
    private DataSource datasource;

    /**
     * Five constants read views.statistics and differ only in the type filter; the aliases count
     * and title are the column names the row-mapping code reads, so renaming an alias means
     * changing the matching getString or getInt call.
     */
    private static final String GET_OBSERVATIONS_PER_INSTRUMENTTYPE = "select total as count, title as title from views.statistics where type='GET_OBSERVATIONS_PER_INSTRUMENTTYPE'";

    private static final String GET_OBSERVATIONS_PER_COMPUTATIONTYPE = "select total as count, title as title from views.statistics where type='GET_OBSERVATIONS_PER_COMPUTATIONTYPE'";

    private static final String GET_INSTRUMENTS_PER_INSTRUMENTTYPE = "select total as count, title as title from views.statistics where type='GET_INSTRUMENTS_PER_INSTRUMENTTYPE'";

    private static final String GET_COMPUTATIONS_PER_COMPUTATIONTYPE = "select total as count, title as title from views.statistics where type='GET_COMPUTATIONS_PER_COMPUTATIONTYPE'";

    /**
     * Aliases title as year, which getObservationsPerYear reads by that name; the order by fixes
     * list order here, while the other statistics queries return rows in whatever order the
     * database gives.
     */
    private static final String GET_OBSERVATIONS_PER_YEAR = "select total as count, title as year from views.statistics where type='GET_OBSERVATIONS_PER_YEAR' order by title";

    /**
     * Reads a different view and is shared by two methods: getObservationsPerDataProvider uses
     * only name and count, while the map method also reads latitude and longitude.
     */
    private static final String GET_OBSERVATIONS_PER_DATAPROVIDER = "select name, total as count, latitude, longitude from views.mapstatistics;";

    @Transactional(readOnly = true)
    @Cacheable(cacheName = "espas.gui.statistics")
    public List<Tuple<String, Integer>> getObservationsPerInstrumentType() throws SQLException {
	// Inside a Spring-managed transaction this returns the connection bound to that transaction,
	// which is why it is paired with DataSourceUtils.releaseConnection rather than con.close().
	Connection con = DataSourceUtils.getConnection(datasource);
	PreparedStatement stmt = con.prepareStatement(GET_OBSERVATIONS_PER_INSTRUMENTTYPE);
	ResultSet rs = stmt.executeQuery();

	List<Tuple<String, Integer>> observationsPerInstrumentType = new ArrayList<Tuple<String, Integer>>();
	Tuple<String, Integer> tuple;
	while (rs.next()) {
	    tuple = new Tuple<String, Integer>();
	    // A row whose title is "A" and total is 7 becomes a tuple with first "A" and second 7.
	    tuple.setFirst(rs.getString("title"));
	    // getInt returns 0 when count is SQL NULL, so such a row yields a zero count rather than
	    // null.
	    tuple.setSecond(rs.getInt("count"));
	    observationsPerInstrumentType.add(tuple);
	}
	rs.close();
	stmt.close();
	// For a transaction-bound connection this leaves it open for the transaction to finish;
	// otherwise the connection is closed.
	DataSourceUtils.releaseConnection(con, datasource);
	return observationsPerInstrumentType;
    }

    @Transactional(readOnly = true)
    @Cacheable(cacheName = "espas.gui.statistics")
    public List<Tuple<String, Integer>> getObservationsPerComputationType() throws SQLException {
	Connection con = DataSourceUtils.getConnection(datasource);
	PreparedStatement stmt = con.prepareStatement(GET_OBSERVATIONS_PER_COMPUTATIONTYPE);
	ResultSet rs = stmt.executeQuery();

	List<Tuple<String, Integer>> observationsPerComputationType = new ArrayList<Tuple<String, Integer>>();
	Tuple<String, Integer> tuple;
	while (rs.next()) {
	    tuple = new Tuple<String, Integer>();
	    tuple.setFirst(rs.getString("title"));
	    tuple.setSecond(rs.getInt("count"));
	    observationsPerComputationType.add(tuple);
	}
	rs.close();
	stmt.close();
	DataSourceUtils.releaseConnection(con, datasource);
	return observationsPerComputationType;
    }

    @Transactional(readOnly = true)
    @Cacheable(cacheName = "espas.gui.statistics")
    public List<Tuple<String, Integer>> getInstrumentsPerInstrumentType() throws SQLException {
	Connection con = DataSourceUtils.getConnection(datasource);
	PreparedStatement stmt = con.prepareStatement(GET_INSTRUMENTS_PER_INSTRUMENTTYPE);
	ResultSet rs = stmt.executeQuery();

	List<Tuple<String, Integer>> instrumentsPerInstrumentType = new ArrayList<Tuple<String, Integer>>();
	Tuple<String, Integer> tuple;
	while (rs.next()) {
	    tuple = new Tuple<String, Integer>();
	    tuple.setFirst(rs.getString("title"));
	    tuple.setSecond(rs.getInt("count"));
	    instrumentsPerInstrumentType.add(tuple);
	}
	rs.close();
	stmt.close();
	DataSourceUtils.releaseConnection(con, datasource);
	return instrumentsPerInstrumentType;
    }

    @Transactional(readOnly = true)
    @Cacheable(cacheName = "espas.gui.statistics")
    public List<Tuple<String, Integer>> getComputationsPerComputationType() throws SQLException {
	Connection con = DataSourceUtils.getConnection(datasource);
	PreparedStatement stmt = con.prepareStatement(GET_COMPUTATIONS_PER_COMPUTATIONTYPE);
	ResultSet rs = stmt.executeQuery();

	List<Tuple<String, Integer>> computationsPerComputationType = new ArrayList<Tuple<String, Integer>>();
	Tuple<String, Integer> tuple;
	while (rs.next()) {
	    tuple = new Tuple<String, Integer>();
	    tuple.setFirst(rs.getString("title"));
	    tuple.setSecond(rs.getInt("count"));
	    computationsPerComputationType.add(tuple);
	}
	rs.close();
	stmt.close();
	DataSourceUtils.releaseConnection(con, datasource);
	return computationsPerComputationType;
    }

    @Transactional(readOnly = true)
    @Cacheable(cacheName = "espas.gui.statistics")
    public List<Tuple<String, Integer>> getObservationsPerYear() throws SQLException {
	Connection con = DataSourceUtils.getConnection(datasource);
	PreparedStatement stmt = con.prepareStatement(GET_OBSERVATIONS_PER_YEAR);
	ResultSet rs = stmt.executeQuery();

	List<Tuple<String, Integer>> observationsPerYear = new ArrayList<Tuple<String, Integer>>();
	Tuple<String, Integer> tuple;
	while (rs.next()) {
	    tuple = new Tuple<String, Integer>();
	    // Reads the year alias, so the first element is the title value of each
	    // GET_OBSERVATIONS_PER_YEAR row.
	    tuple.setFirst(rs.getString("year"));
	    tuple.setSecond(rs.getInt("count"));
	    observationsPerYear.add(tuple);
	}
	rs.close();
	stmt.close();
	DataSourceUtils.releaseConnection(con, datasource);
	return observationsPerYear;
    }

    @Transactional(readOnly = true)
    @Cacheable(cacheName = "espas.gui.statistics")
    public List<Tuple<String, Integer>> getObservationsPerDataProvider() throws SQLException {
	Connection con = DataSourceUtils.getConnection(datasource);
	PreparedStatement stmt = con.prepareStatement(GET_OBSERVATIONS_PER_DATAPROVIDER);
	ResultSet rs = stmt.executeQuery();

	List<Tuple<String, Integer>> observationsPerDataProvider = new ArrayList<Tuple<String, Integer>>();
	Tuple<String, Integer> tuple;
	while (rs.next()) {
	    tuple = new Tuple<String, Integer>();
	    // The provider name becomes the label; latitude and longitude from the same query are
	    // ignored here.
	    tuple.setFirst(rs.getString("name"));
	    tuple.setSecond(rs.getInt("count"));
	    observationsPerDataProvider.add(tuple);
	}
	rs.close();
	stmt.close();
	DataSourceUtils.releaseConnection(con, datasource);
	return observationsPerDataProvider;
    }

    @Transactional(readOnly = true)
    @Cacheable(cacheName = "espas.gui.statistics")
    public List<Triplet<String, Coordinates, Integer>> getObservationsPerDataProviderMap() throws SQLException {
	Connection con = DataSourceUtils.getConnection(datasource);
	PreparedStatement stmt = con.prepareStatement(GET_OBSERVATIONS_PER_DATAPROVIDER);
	ResultSet rs = stmt.executeQuery();

	List<Triplet<String, Coordinates, Integer>> observationsPerDataProviderMap = new ArrayList<Triplet<String, Coordinates, Integer>>();
	Triplet<String, Coordinates, Integer> triplet;
	Coordinates coordinates;
	while (rs.next()) {
	    coordinates = new Coordinates();
	    // getDouble returns 0.0 for SQL NULL, so a provider with no stored latitude or longitude
	    // gets 0.0 in that coordinate.
	    coordinates.setLatitude(rs.getDouble("latitude"));
	    coordinates.setLongitude(rs.getDouble("longitude"));
	    triplet = new Triplet<String, Coordinates, Integer>();
	    triplet.setFirst(rs.getString("name"));
	    triplet.setSecond(coordinates);
	    // The count goes third, after the name and the coordinates built from the same row.
	    triplet.setThird(rs.getInt("count"));
	    observationsPerDataProviderMap.add(triplet);
	}
	rs.close();
	stmt.close();
	DataSourceUtils.releaseConnection(con, datasource);
	return observationsPerDataProviderMap;
    }

    public DataSource getDatasource() {
	return datasource;
    }

    public void setDatasource(DataSource datasource) {
	this.datasource = datasource;
    }

}
