/*
 * Runs paged observation searches and builds refinement facets against a SQL database reached
 * through a DataSource. search and refine both first store a SQL string into the Query through
 * createQueryString. They then ask QueryUtils.refineSQLQuery for that SQL narrowed by the chosen
 * refine options and date range. The narrowed SQL is nested as a subquery inside each page, count,
 * facet and date-bounds query. search reads one page of ten observations and splits each row's
 * "results" array into segments. refine counts the matches, builds one browse category per facet
 * key, and finds the overall date span of the matches without the selected range.
 */
package eu.bratavex.espas.gui.server.search;

import eu.bratavex.espas.gui.server.QueryUtils;
import eu.bratavex.espas.gui.shared.BrowseCategory;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DoubleDateRange;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.ResultObservation;
import eu.bratavex.espas.gui.shared.SearchResults;
import eu.bratavex.espas.gui.shared.Segment;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a read-only transaction. Connections taken through DataSourceUtils
 * join the transaction bound to the thread when there is one.
 */
@Transactional(readOnly = true)
public class DBSearchClient implements SearchClient {

	/**
	 * Logs under the SearchClient interface's name, not this class's name.
	 */
	private static Logger logger = Logger.getLogger(SearchClient.class);

	private DataSource datasource = null;

	/**
	 * One formatter is shared by all calls on this instance. SimpleDateFormat keeps mutable state,
	 * so search forces the UTC zone and formats under a lock on this object.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public SearchResults search(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, int page) {

		// the query string is always built here from the query options
		createQueryString(query, null);

		// Gets the SQL narrowed by the refine options and selected date range, working from the
		// query object whose SQL string was just stored.
		String searchQuery = QueryUtils.refineSQLQuery(query, refineOptions, selectedDateRange);
		// Pages start at 1 and hold ten rows. For example, page 3 gives offset 20, limit 10.
		// Sorting by start date and then end date fixes the order wherever those dates differ.
		searchQuery = searchQuery + " order by obs.startdate, obs.enddate offset " + ((page - 1) * 10) + " limit " + 10;
		logger.debug("searchQuery ==> " + searchQuery);
		try {
			List<ResultObservation> results = new ArrayList<ResultObservation>();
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
				// getInt gives 0 for SQL NULL, so wasNull is needed to tell a missing resolution
				// from a real 0.
				int temporalResolution = rs.getInt("resolution");
				if (rs.wasNull()) {
					temporalResolution = -1; // this will mean that there is no associated temporal resolution
				}
				observation.setTemporalResolution(temporalResolution);
				// The lock keeps concurrent searches from interleaving setTimeZone and format
				// calls on the shared formatter. Both strings come out in UTC.
				synchronized (sdf) {
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					observation.setFromDateAsString(sdf.format(startDate));
					observation.setToDateAsString(sdf.format(enddate));
				}
				List<Segment> segments = new ArrayList<Segment>();
				// Each array element encodes one segment as id||url||name||type. The pipes are
				// escaped because split takes a regex. Every element must have at least four
				// parts, or indexing throws ArrayIndexOutOfBoundsException.
				Array segmentsSQLArray = rs.getArray("results");
				String[] segmentsArray = (String[])segmentsSQLArray.getArray();
				for (int i=0;i<segmentsArray.length;i++) {
					Segment segment = new Segment();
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
			// These releases run only when no SQLException is thrown. Releasing through
			// DataSourceUtils leaves a transaction-bound connection open for the rest of the
			// transaction.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
   
			// The total count is read from the last refine option, so refineOptions must not be
			// empty. For example, a count of 25 gives ceil(25 / 10.0) = 3 pages.
			int totalPages = (int) Math.ceil((refineOptions.get(refineOptions.size()-1).getOptionCount()) * 1.0 / 10.0);
			return new SearchResults(query, refineOptions, selectedDateRange, page, totalPages, results);
		} catch (SQLException e) {
			logger.error("Error performing search", e);
			throw new RuntimeException("Error performing search", e);
		}
	}

	/**
	 * Unlike search, refine logs failures and swallows them. The result then carries whatever was
	 * filled in before the error: a count of 0 or the real count, possibly no categories, and
	 * possibly a null date range.
	 */
	@Override
	public BrowseResults refine(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange) {
		DoubleDateRange doubleDateRange = null;
		createQueryString(query, null);
		String searchQuery = QueryUtils.refineSQLQuery(query, refineOptions, selectedDateRange);
		// The second query leaves the selected range out, so the maximum range it yields covers
		// all matches and not only the chosen window.
		String searchQueryWithoutDateRange = QueryUtils.refineSQLQuery(query, refineOptions, null);

		List<BrowseCategory> browseCategories = new ArrayList<BrowseCategory>();
		int noOfObservations = 0;
		try {
			Connection con = DataSourceUtils.getConnection(datasource);

			// Wraps the refined query so that only its row count comes back, in column "known".
			String obsCountQuery = "select count(id) as known from ("+searchQuery+") as foo";

			PreparedStatement stmt = con.prepareStatement(obsCountQuery);
			// The start time is used only for the elapsed milliseconds in the debug log below.
			long time = (new Date()).getTime();
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				noOfObservations = rs.getInt(1);
			}
			logger.debug("OBSERVATION_COUNT => " + stmt.toString() + "  in " + ((new Date()).getTime() - time) + " miliseconds");
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);

			browseCategories = getBrowseCategories(query, searchQuery);

			doubleDateRange = getDoubleDateRange(selectedDateRange, searchQueryWithoutDateRange);
		} catch (Exception e) {
			logger.error("Error getting refines", e);
		}
		return new BrowseResults(null, query, refineOptions, doubleDateRange, browseCategories, noOfObservations);
	}

	/**
	 * The selected range is always set. The maximum range is set only when a row comes back with
	 * both bounds non-null; with no matches both aggregates are null and it stays unset. Both
	 * bounds are cut to midnight UTC, so 17:42:09.500 UTC becomes 00:00:00.000 of the same UTC
	 * day.
	 */
	private DoubleDateRange getDoubleDateRange(DateRange selectedDateRange, String searchQueryWithoutDateRange) throws SQLException {
		DoubleDateRange doubleDateRange = new DoubleDateRange();
		String query = "select min(obs.startdate) as mindate, max(obs.enddate) as maxdate from ( " + searchQueryWithoutDateRange + " ) as obs";
		Connection con = DataSourceUtils.getConnection(datasource);
		PreparedStatement stmt = con.prepareStatement(query);
		ResultSet rs = stmt.executeQuery();
		doubleDateRange.setSelectedDateRange(selectedDateRange);
		try {
			if (rs.next() && rs.getTimestamp("mindate") != null && rs.getTimestamp("maxdate") != null) {
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date minDate = rs.getTimestamp("mindate");
				GregorianCalendar gc1 = new GregorianCalendar();
				gc1.setTimeZone(TimeZone.getTimeZone("UTC"));
				gc1.setTime(minDate);
				gc1.set(Calendar.HOUR_OF_DAY, 0);
				gc1.set(Calendar.MINUTE, 0);
				gc1.set(Calendar.SECOND, 0);
				gc1.set(Calendar.MILLISECOND, 0);
				Date returnMinDate = gc1.getTime();
				Date maxDate = rs.getTimestamp("maxdate");
				GregorianCalendar gc2 = new GregorianCalendar();
				gc2.setTimeZone(TimeZone.getTimeZone("UTC"));
				gc2.setTime(maxDate);
				gc2.set(Calendar.HOUR_OF_DAY, 0);
				gc2.set(Calendar.MINUTE, 0);
				gc2.set(Calendar.SECOND, 0);
				gc2.set(Calendar.MILLISECOND, 0);
				Date returnMaxDate = gc2.getTime();
				DateRange maximumDateRange = new DateRange(returnMinDate, returnMaxDate);
				doubleDateRange.setMaximumRange(maximumDateRange);
				doubleDateRange.setSelectedDateRange(selectedDateRange);
			}
		} finally {
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		}
		return doubleDateRange;
	}

	/**
	 * Binds parameters 1 to 5 of a statement: the period count, then arrays of start dates, end
	 * dates, from-seconds and to-seconds. When there are no periods the count is 0 and all four
	 * arrays are bound as null. Dates must match the formatter's pattern and are read as UTC.
	 * Seconds must parse as int and are sent typed as int8.
	 */
	private void insertTimePeriodsToStatement(Query query, Connection con, PreparedStatement stmt) throws ParseException, SQLException {
		int timePeriodCount = 0;
		Array tpStartDatesArray = null;
		Array tpEndDatesArray = null;
		Array tpFromSecsArray = null;
		Array tpToSecsArray = null;
		if (!query.getQueryOptions().getTimePeriods().isEmpty()) {
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			timePeriodCount = query.getQueryOptions().getTimePeriods().size();
			Date[] tpStartDates = new Date[timePeriodCount];
			Date[] tpEndDates = new Date[timePeriodCount];
			Integer[] tpFromSecs = new Integer[timePeriodCount];
			Integer[] tpToSecs = new Integer[timePeriodCount];
			for (int i = 0; i < query.getQueryOptions().getTimePeriods().size(); i++) {
				tpStartDates[i] = sdf.parse(query.getQueryOptions().getTimePeriods().get(i).getStartDate());
				tpEndDates[i] = sdf.parse(query.getQueryOptions().getTimePeriods().get(i).getEndDate());
				tpFromSecs[i] = Integer.parseInt(query.getQueryOptions().getTimePeriods().get(i).getFromSeconds());
				tpToSecs[i] = Integer.parseInt(query.getQueryOptions().getTimePeriods().get(i).getToSeconds());
			}
			tpStartDatesArray = con.createArrayOf("timestamptz", tpStartDates);
			tpEndDatesArray = con.createArrayOf("timestamptz", tpEndDates);
			tpFromSecsArray = con.createArrayOf("int8", tpFromSecs);
			tpToSecsArray = con.createArrayOf("int8", tpToSecs);
		}
		stmt.setInt(1, timePeriodCount);
		stmt.setArray(2, tpStartDatesArray);
		stmt.setArray(3, tpEndDatesArray);
		stmt.setArray(4, tpFromSecsArray);
		stmt.setArray(5, tpToSecsArray);
	}

	/**
	 * Runs one facet query per key of the map against the refined query. HashMap iteration order
	 * is unspecified, so the order of the categories is not fixed. A category with no rows is left
	 * out.
	 */
	private List<BrowseCategory> getBrowseCategories(Query query, String queryString) throws SQLException, ParseException {
		List<BrowseCategory> browseCategories = new ArrayList<BrowseCategory>();
		Map<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("instrument", "Instrument");
		replaceMap.put("computation", "Model");
		replaceMap.put("observationcollection", "Observation Collection");
		replaceMap.put("platform", "Platform");
		replaceMap.put("regionofspace", "Region of Space");
		replaceMap.put("dimensionalitytimeline", "Dimensionality Timeline");
		replaceMap.put("dimensionalityinstance", "Dimensionality Instance");
		replaceMap.put("project", "Project");
		replaceMap.put("year", "Observation Year");
		for (String key : replaceMap.keySet()) {
			String searchQuery = "";
			// For observation collections, the match count is returned as "known", while "unknown"
			// and "measurements" are constant 0.
			if(key.equals("observationcollection")){
				searchQuery = "select 0 as unknown, count(*) as known, 0 as measurements, bar." + key + " as id, name, shortname, description from (select op."
						+ key + ", obs.id, obs.startdate, obs.enddate, obs.temporalresolution "
						+ "from (" + queryString + ") as obs join views.observation_" + key + " as op on obs.id=op.observation ) as bar join views.resource on bar." + key + " = resource.id "
						+ "group by bar." + key + ", name, shortname, description order by name";
			}else if(key.equals("year")){
				// Years have no resource row, so the year itself serves as both id and name, and
				// shortname and description are null.
				searchQuery = "select count(bar.id) as count, bar.year as id, bar.year as name, null as shortname, null as description from (select op.year, obs.id, obs.startdate, obs.enddate, obs.temporalresolution from ("
						+ queryString + ") as obs join views.observation_year as op on obs.id=op.observation ) as bar group by bar.year order by bar.year";
			}else{
				// Joins views.observation_<key> to attach each match to its resource, then counts
				// matches per resource with the resource's name, short name and description.
				searchQuery = "select count(bar.id) as count, bar."
						+ key
						+ " as id, name, shortname, description from (select op."
						+ key
						+ ", obs.id, obs.startdate, obs.enddate, obs.temporalresolution "
						+ "from (" + queryString + ") as obs join views.observation_"
						+ key
						+ " as op on obs.id=op.observation ) as bar join views.resource on bar."
						+ key
						+ " = resource.id "
						+ "group by bar."
						+ key
						+ ", name, shortname, description order by name";
			}
			// Each key takes its own connection and releases it after reading. Inside a
			// transaction, DataSourceUtils hands back the same bound connection.
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(searchQuery);
			long time = (new Date()).getTime();
			ResultSet rs = stmt.executeQuery();
			BrowseCategory browseCategory = new BrowseCategory();
			browseCategory.setCategoryName(replaceMap.get(key));
			List<RefineOption> availableOptions = new ArrayList<RefineOption>();
			while (rs.next()) {
				RefineOption refineOption = new RefineOption();
				refineOption.setCategoryName(replaceMap.get(key));
				if(key.equals("observationcollection")){
					refineOption.setNoOfObservationsWithUnknownMeasurements(rs.getInt("unknown"));
					refineOption.setNoOfObservationsWithKnownMeasurements(rs.getInt("known"));
					refineOption.setNoOfMeasurements(rs.getInt("measurements"));
					// Because the query fixes "unknown" at 0, this sum equals the "known" count.
					refineOption.setOptionCount(rs.getInt("unknown") + rs.getInt("known"));
				}else{
					refineOption.setOptionCount(rs.getInt("count"));
				}
				refineOption.setOptionId(rs.getString("id"));
				refineOption.setOptionValue(rs.getString("name"));
				refineOption.setOptionShortName(rs.getString("shortname"));
				refineOption.setOptionDescription(rs.getString("description"));
				availableOptions.add(refineOption);
			}
			browseCategory.setAvailableOptions(availableOptions);
			logger.debug(key + ": got results for query => " + searchQuery + "  in " + ((new Date()).getTime() - time) + " miliseconds");
			if (browseCategory.getAvailableOptions().size() > 0) {
				browseCategories.add(browseCategory);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		}
		return browseCategories;
	}

	/**
	 * The selectedDateRange argument is not used; the SQL is always built from the query options
	 * alone. Storing it with setQuery is the side effect that search and refine depend on.
	 */
	private String createQueryString(Query query, DateRange selectedDateRange) {
		QueryOptions queryOptions = query.getQueryOptions();
		String queryString = QueryUtils.createSQLQueryString(queryOptions, null);
		query.setQuery(queryString);
		return queryString;
	}

	public DataSource getDatasource() {
		return datasource;
	}


	/**
	 * Must be set before any search or refine, since every query takes its connection from this
	 * DataSource.
	 */
	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}
}
