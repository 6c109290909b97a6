/*
 * Runs SQL against a configured DataSource to answer location searches, mapping rows into the
 * shared result types. Every public method takes a caller-built SQL string. The count, date-span
 * and per-facet methods wrap it as a subquery, while the search method runs it directly.
 * Connections come from Spring's DataSourceUtils, so inside a Spring-managed transaction the same
 * connection is reused. setDataSource must be called before any query.
 */
package eu.bratavex.espas.gui.server.search;

import eu.bratavex.espas.gui.shared.BrowseCategory;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DoubleDateRange;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.ResultObservation;
import eu.bratavex.espas.gui.shared.Segment;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring applies read-only transactions to calls made through a Spring proxy of this class, and
 * the DataSourceUtils calls then bind to that transaction's connection.
 */
@Transactional(readOnly = true)
public class LocationSearchServiceCore {

	private DataSource datasource = null;
	protected static Logger logger = Logger.getLogger(LocationSearchServiceCore.class);

	/**
	 * FastDateFormat is thread-safe, so this one shared instance formats every result date in UTC.
	 */
	private final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"));

	/**
	 * The supplied query must expose an id column. With no row the count stays 0, and any failure
	 * is logged and rethrown as RuntimeException.
	 */
	public int getNoOfObservations(final String searchQuery) {

		final String obsCountQuery = "select count(id) as known from ("
				+ searchQuery + ") as foo";

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int noOfObservations = 0;
		try {
			con = DataSourceUtils.getConnection(datasource);
			stmt = con.prepareStatement(obsCountQuery);
			rs = stmt.executeQuery();
			if (rs.next()) {
				noOfObservations = rs.getInt(1);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (final Exception e) {
			logger.error("Error getting number of observations", e);
			throw new RuntimeException("Error getting number of observations", e);
		}
		return noOfObservations;
	}

	/**
	 * Returns null when a statement fails with SQLException, when there is no row, or when either
	 * aggregate is null, which happens when the wrapped query matches nothing.
	 */
	public DoubleDateRange getDoubleDateRange(final DateRange selectedDateRange,
			final String searchQueryWithoutDateRange) {
		DoubleDateRange doubleDateRange = null;

		final String query = "select min(obs.startdate) as mindate, max(obs.enddate) as maxdate from ( "
				+ searchQueryWithoutDateRange + " ) as obs";
		Connection con;
		PreparedStatement stmt;
		ResultSet rs;
		try {
			con = DataSourceUtils.getConnection(datasource);
			stmt = con.prepareStatement(query);
			rs = stmt.executeQuery();
			if (rs.next() && rs.getTimestamp("mindate") != null
					&& rs.getTimestamp("maxdate") != null) {
				Date returnMinDate;
				Date returnMaxDate;

				final Date minDate = rs.getTimestamp("mindate");
				// Both bounds are truncated to midnight UTC. A minimum at 14:30 UTC becomes 00:00
				// of that day, and a maximum at 23:59 also becomes 00:00 of its day, dropping the
				// time part of the last day.
				final GregorianCalendar gc1 = new GregorianCalendar();
				gc1.setTimeZone(TimeZone.getTimeZone("UTC"));
				gc1.setTime(minDate);
				gc1.set(Calendar.HOUR_OF_DAY, 0);
				gc1.set(Calendar.MINUTE, 0);
				gc1.set(Calendar.SECOND, 0);
				gc1.set(Calendar.MILLISECOND, 0);
				returnMinDate = gc1.getTime();
				final Date maxDate = rs.getTimestamp("maxdate");
				final GregorianCalendar gc2 = new GregorianCalendar();
				gc2.setTimeZone(TimeZone.getTimeZone("UTC"));
				gc2.setTime(maxDate);
				gc2.set(Calendar.HOUR_OF_DAY, 0);
				gc2.set(Calendar.MINUTE, 0);
				gc2.set(Calendar.SECOND, 0);
				gc2.set(Calendar.MILLISECOND, 0);
				returnMaxDate = gc2.getTime();

				final DateRange maximumDateRange = new DateRange(returnMinDate, returnMaxDate);
				doubleDateRange = new DoubleDateRange();
				doubleDateRange.setMaximumRange(maximumDateRange);
				doubleDateRange.setSelectedDateRange(selectedDateRange);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (final SQLException e) {
			logger.error("Error getting double date range", e);
		}
		return doubleDateRange;

	}

	public List<BrowseCategory> getBrowseCategories(final Query query,
			final String queryString) {

		final List<BrowseCategory> browseCategories = new ArrayList<BrowseCategory>();
		// The keys serve both as column names and as suffixes of the views.observation_<key>
		// views, so each key must exist in both places; the values are display names.
		final Map<String, String> replaceMap = new HashMap<String, String>();

		replaceMap.put("instrument", "Instrument");
		replaceMap.put("computation", "Model");
		replaceMap.put("observationcollection", "Observation Collection");
		replaceMap.put("platform", "Platform");
		replaceMap.put("regionofspace", "Region of Space");
		replaceMap.put("dimensionalitytimeline", "Dimensionality Timeline");
		replaceMap.put("dimensionalityinstance", "Dimensionality Instance");
		replaceMap.put("project", "Project");

		// HashMap iteration order, not the order of the put calls, decides the order of the
		// returned categories. One query runs per key, and an SQLException drops only that key's
		// category.
		for (final String key : replaceMap.keySet()) {
			String searchQuery = "";
			// This query returns constant zeros for unknown and measurements, so the option count
			// set below equals known, the row count per resource.
			if (key.equals("observationcollection")) {
				searchQuery = "select 0 as unknown, count(*) as known, 0 as measurements, bar."
						+ key
						+ " as id, name, shortname, description from (select op."
						+ key
						+ ", obs.id "
						+ "from ("
						+ queryString
						+ ") as obs join views.observation_"
						+ key
						+ " as op on obs.id=op.observation ) as bar join views.resource on bar."
						+ key
						+ " = resource.id "
						+ "group by bar."
						+ key
						+ ", name, shortname, description order by name";
			} else {
				// Joins the matched observations to the per-key link view, then to views.resource
				// for name, short name and description. It counts matches per resource and orders
				// by name.
				searchQuery = "select count(bar.id) as count, bar."
						+ key
						+ " as id, name, shortname, description from (select op."
						+ key
						+ ", obs.id "
						+ "from ("
						+ queryString
						+ ") as obs join views.observation_"
						+ key
						+ " as op on obs.id=op.observation ) as bar join views.resource on bar."
						+ key
						+ " = resource.id "
						+ "group by bar."
						+ key
						+ ", name, shortname, description order by name";
			}
			Connection con;
			try {
				con = DataSourceUtils.getConnection(datasource);
				final PreparedStatement stmt = con.prepareStatement(searchQuery);
				final ResultSet rs = stmt.executeQuery();

				final BrowseCategory browseCategory = new BrowseCategory();
				browseCategory.setCategoryName(replaceMap.get(key));

				final List<RefineOption> availableOptions = new ArrayList<RefineOption>();
				while (rs.next()) {
					final RefineOption refineOption = new RefineOption();
					refineOption.setCategoryName(replaceMap.get(key));
					if (key.equals("observationcollection")) {
						refineOption.setNoOfObservationsWithUnknownMeasurements(rs
								.getInt("unknown"));
						refineOption.setNoOfObservationsWithKnownMeasurements(rs
								.getInt("known"));
						refineOption.setNoOfMeasurements(rs.getInt("measurements"));
						refineOption.setOptionCount(rs.getInt("unknown")
								+ rs.getInt("known"));
					}
					else {
						refineOption.setOptionCount(rs.getInt("count"));
					}
					refineOption.setOptionId(rs.getString("id"));
					refineOption.setOptionValue(rs.getString("name"));
					refineOption.setOptionShortName(rs.getString("shortname"));
					refineOption.setOptionDescription(rs.getString("description"));
					availableOptions.add(refineOption);
				}
				browseCategory.setAvailableOptions(availableOptions);
				// A category with no matching resources is left out of the result.
				if (browseCategory.getAvailableOptions().size() > 0) {
					browseCategories.add(browseCategory);
				}
				rs.close();
				stmt.close();
				DataSourceUtils.releaseConnection(con, datasource);
			} catch (final SQLException e) {
				logger.error("Error getting browse categories", e);
			}

		}
		return browseCategories;
	}

	/**
	 * The query must return the columns id, startdate, enddate and resolution, plus a string array
	 * column named results.
	 */
	public List<ResultObservation> getLocationSearchResults(final String searchQuery) {
		final List<ResultObservation> results = new ArrayList<ResultObservation>();

		Connection con;
		PreparedStatement stmt;
		try {

			con = DataSourceUtils.getConnection(datasource);
			stmt = con.prepareStatement(searchQuery);
			final ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				final ResultObservation observation = new ResultObservation();
				observation.setId(rs.getString("id"));
				final Date startDate = rs.getTimestamp("startdate");
				final Date enddate = rs.getTimestamp("enddate");
				observation.setFromDate(startDate);
				observation.setToDate(enddate);
				// getInt returns 0 for SQL NULL, so wasNull tells a missing resolution apart from
				// a real 0; a missing one is stored as -1.
				int temporalResolution = rs.getInt("resolution");
				if (rs.wasNull()) {
					temporalResolution = -1;
				}
				observation.setTemporalResolution(temporalResolution);
				observation.setFromDateAsString(sdf.format(startDate));
				observation.setToDateAsString(sdf.format(enddate));
				final List<Segment> segments = new ArrayList<Segment>();

				final Array segmentsSQLArray = rs.getArray("results");
				// The cast requires the driver to return the array as String[]; any other element
				// type throws ClassCastException.
				final String[] segmentsArray = (String[]) segmentsSQLArray.getArray();

				for (int i = 0; i < segmentsArray.length; i++) {
					final Segment segment = new Segment();
					// Uses the same four-part layout as the index results: a||b||c||d gives id a,
					// URL b, name c and type d.
					final String[] segmentSplits = segmentsArray[i].split("\\|\\|");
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
		} catch (final SQLException e) {
			logger.error("Error performing search", e);
			// Failures here are rethrown, unlike getBrowseCategories and getDoubleDateRange, which
			// log the error and return what they have.
			throw new RuntimeException("Error performing search", e);
		}
		return results;
	}

	public DataSource getDataSource() {
		return datasource;
	}

	public void setDataSource(final DataSource datasource) {
		this.datasource = datasource;
	}

}
