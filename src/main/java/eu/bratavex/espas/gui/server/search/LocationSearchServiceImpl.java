/*
 * Turns the time-location form into a spatial query, saves it as a search, and serves that query's
 * results for browsing and paging. submitLocationQuery builds the time constraint, reference
 * system and shape, starts the query and writes the returned query id into the Query. Later calls
 * pass that Query back, so getLocationQueryStatus, getBrowseResults and getSearchResults can reach
 * the results table through resultsQuery. The three collaborators are looked up once in init and
 * shared by all requests. Each result query is SQL text built from resultsQuery and then narrowed
 * by QueryUtils.
 */
package eu.bratavex.espas.gui.server.search;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.search.results.LocationSearchService;
import eu.bratavex.espas.gui.server.QueryUtils;
import eu.bratavex.espas.gui.server.SearchOptionsServiceCore;
import eu.bratavex.espas.gui.shared.BrowseCategory;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.CartesianCoordinatesFormValues;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DoubleDateRange;
import eu.bratavex.espas.gui.shared.LocationFormValues;
import eu.bratavex.espas.gui.shared.LocationQueryStatus;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.ResultObservation;
import eu.bratavex.espas.gui.shared.SearchOptions;
import eu.bratavex.espas.gui.shared.SearchResults;
import eu.bratavex.espas.gui.shared.SphericalCoordinatesFormValues;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.spatial.QBoundingBox;
import eu.bratavex.espas.spatial.QBoundingSphere;
import eu.bratavex.espas.spatial.QCircularArea;
import eu.bratavex.espas.spatial.QRectangularArea;
import eu.bratavex.espas.spatial.QShape;
import eu.bratavex.espas.spatial.QueryCRS;
import eu.bratavex.espas.spatial.SpatialQueryIF;
import eu.bratavex.espas.spatial.TimePeriodConstraint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The location (spatio-temporal) search of the search page: submits the time-location form to the
 * location query engine, reports the query's status, and browses and pages its results
 * (spatial_query."&lt;query id&gt;_result") like the metadata search.
 */
public class LocationSearchServiceImpl extends RemoteServiceServlet implements LocationSearchService {

	/**
	 * One logger for all instances; it records failed saves of a location search.
	 */
	private static Logger logger = Logger.getLogger(LocationSearchServiceImpl.class);

	/**
	 * Starts, cancels and reports on location queries; every public method except the paging ones
	 * uses it.
	 */
	private SpatialQueryIF spatialQueryIF = null;

	private LocationSearchServiceCore locationSearchServiceCore = null;

	private SearchOptionsServiceCore searchOptionsServiceCore = null;

	/**
	 * The fields stay null until this runs, so no RPC method works before the servlet is
	 * initialised.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// The Spring root context of the web application provides all three beans by name.
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		spatialQueryIF = (SpatialQueryIF) context.getBean("espas.spatial.queryEngine");
		locationSearchServiceCore = (LocationSearchServiceCore) context.getBean("espas.gui.locationSearchServiceCore");
		searchOptionsServiceCore = (SearchOptionsServiceCore) context.getBean("espas.gui.searchOptionsServiceCore");
	}

	/**
	 * Submits the query of the time-location form for the user (userId) and saves it as the user's
	 * location search; the status holds the query with its query id and the saved search's id.
	 */
	@Override
	public LocationQueryStatus submitLocationQuery(Query query, String userId) {
		// The query's options must hold both the location form and its time period; a missing one
		// fails here with a NullPointerException.
		LocationFormValues locationFormValues = query.getQueryOptions().getLocationFormValues();
		TimePeriodElementValues timePeriod = query.getQueryOptions().getLocationTimePeriod();
		// Dates and seconds are copied across field by field.
		TimePeriodConstraint timeConstraint = new TimePeriodConstraint();
		timeConstraint.setFromDate(timePeriod.getFromDate());
		timeConstraint.setToDate(timePeriod.getToDate());
		timeConstraint.setFromSecs(timePeriod.getFromSecs());
		timeConstraint.setToSecs(timePeriod.getToSecs());
		QueryCRS crs;
		// The coordinate-system name is checked before the cartesian flag, so a GSE form gets GSE
		// whether or not it is cartesian.
		if ("GSE".equals(locationFormValues.getCoordinateSystem())) {
			crs = QueryCRS.GSE;
		} else if (locationFormValues.isCartesian()) {
			crs = QueryCRS.GEOCartesian;
		} else {
			crs = QueryCRS.GEOSpherical;
		}
		// The engine hands back the id that names the query's results table, which resultsQuery
		// builds on later.
		String queryId = spatialQueryIF.findObservationsByLocation(createShape(locationFormValues), crs, timeConstraint, userId);
		query.setQueryId(queryId);

		LocationQueryStatus locationQueryStatus = new LocationQueryStatus();
		locationQueryStatus.setQuery(query);
		// A failed save is only logged: the status is still returned, with no results id set.
		try {
			SearchOptions searchOptions = new SearchOptions();
			searchOptions.setUserId(userId);
			searchOptions.setQueryId(queryId);
			searchOptions.setDate(new Date());
			searchOptions.setType("locationResults");
			searchOptions.setInitialLocationSubmit(true);
			// The saved search starts with no refine options, no date range, no categories and a
			// count of 0.
			searchOptions.setBrowseResults(new BrowseResults(null, query, new ArrayList<RefineOption>(), null, new ArrayList<BrowseCategory>(), 0));
			locationQueryStatus.setResultsId(searchOptionsServiceCore.saveSearchOptions(searchOptions));
		} catch (Exception e) {
			logger.error("Error saving the location search " + queryId, e);
		}
		// The status is read once the save has been attempted, so it reflects the query's state at
		// that point.
		locationQueryStatus.setSpatialQueryStatus(spatialQueryIF.getQueryStatus(queryId, userId));
		return locationQueryStatus;
	}

	/**
	 * Reports the current state of a query that was submitted earlier, using the query id stored
	 * in the Query.
	 */
	@Override
	public LocationQueryStatus getLocationQueryStatus(Query query, String userId) {
		LocationQueryStatus locationQueryStatus = new LocationQueryStatus();
		locationQueryStatus.setQuery(query);
		locationQueryStatus.setSpatialQueryStatus(spatialQueryIF.getQueryStatus(query.getQueryId(), userId));
		return locationQueryStatus;
	}

	/**
	 * Counts the narrowed observations and lists their categories. The date range is filled in
	 * only when at least one observation matches.
	 */
	@Override
	public BrowseResults getBrowseResults(Query query, List<RefineOption> refineOptions, DateRange customDateRange) {
		String resultsQuery = resultsQuery(query.getQueryId());
		String searchQuery = QueryUtils.refineLocationResultsQuery(resultsQuery, refineOptions, customDateRange);
		int noOfObservations = locationSearchServiceCore.getNoOfObservations(searchQuery);
		List<BrowseCategory> browseCategories = locationSearchServiceCore.getBrowseCategories(query, searchQuery);
		DoubleDateRange doubleDateRange = null;
		if (noOfObservations > 0) {
			// The custom date range is left out here, so the bounds cover every refined
			// observation rather than only those in the selected range.
			doubleDateRange = locationSearchServiceCore.getDoubleDateRange(customDateRange,
					QueryUtils.refineLocationResultsQuery(resultsQuery, refineOptions, null));
		}
		return new BrowseResults(null, query, refineOptions, doubleDateRange, browseCategories, noOfObservations);
	}

	/**
	 * The last refine option (the observation collection) gives the number of pages.
	 */
	@Override
	public SearchResults getSearchResults(Query query, List<RefineOption> refineOptions, DateRange customDateRange, int page) {
		// Each page holds 10 observations ordered by start and end date. For page 3 the offset is
		// (3 - 1) * 10 = 20 and the limit is 10.
		String searchQuery = QueryUtils.refineLocationResultsQuery(resultsQuery(query.getQueryId()), refineOptions, customDateRange);
		searchQuery = "select obs.id as id, obs.startdate as startdate, obs.enddate as enddate, vo.results as results, extract('epoch' from vo.temporalresolution) as resolution from ("
				+ searchQuery + ") as obs join views.observation vo on vo.id = obs.id order by obs.startdate, obs.enddate offset " + ((page - 1) * 10) + " limit " + 10;
		List<ResultObservation> results = locationSearchServiceCore.getLocationSearchResults(searchQuery);
		// The last refine option must exist, since its count drives the page total. For example, a
		// count of 25 gives ceil(2.5) = 3 pages, and a count of 0 gives 0.
		int totalPages = (int) Math.ceil((refineOptions.get(refineOptions.size() - 1).getOptionCount()) * 1.0 / 10.0);
		return new SearchResults(query, refineOptions, customDateRange, page, totalPages, results);
	}

	/**
	 * Cancels the location query with this id.
	 */
	@Override
	public void cancelLocationSearch(String queryId) {
		spatialQueryIF.cancelLocationQuery(queryId);
	}

	/**
	 * The shape of the form: a bounding box or sphere (cartesian, km), or a rectangular or circular
	 * area (spherical, degrees, with a height range in km); a blank field counts as 0.
	 */
	private static QShape createShape(LocationFormValues locationFormValues) {
		// The cartesian form is also used whenever no spherical values are present, even if the
		// form is not marked cartesian.
		if (locationFormValues.isCartesian() || locationFormValues.getSphericalCoordinatesFormValues() == null) {
			CartesianCoordinatesFormValues c = locationFormValues.getCartesianCoordinatesFormValues();
			if (c.isBoundingBox()) {
				return new QBoundingBox(number(c.getXLower()), number(c.getYLower()), number(c.getZLower()),
						number(c.getXUpper()), number(c.getYUpper()), number(c.getZUpper()));
			}
			return new QBoundingSphere(number(c.getXCenter()), number(c.getYCenter()), number(c.getZCenter()), number(c.getRadius()));
		}
		SphericalCoordinatesFormValues s = locationFormValues.getSphericalCoordinatesFormValues();
		if (s.isRectangularArea()) {
			return new QRectangularArea(number(s.getLowerLeftLatitude()), number(s.getLowerLeftLongitude()),
					number(s.getUpperRightLatitude()), number(s.getUpperRightLongitude()), number(s.getMinHeight()), number(s.getMaxHeight()));
		}
		return new QCircularArea(number(s.getCenterLatitude()), number(s.getCenterLongitude()), number(s.getRadius()),
				number(s.getMinHeight()), number(s.getMaxHeight()));
	}

	/**
	 * Turns null or blank text into 0 and otherwise parses the trimmed text, so " 12.5 " gives
	 * 12.5. Text that is not a number throws NumberFormatException.
	 */
	private static double number(String value) {
		return value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
	}

	/**
	 * The observations found by the location query, each with its first and last time in the shape.
	 */
	private static String resultsQuery(String queryId) {
		// Turns id "Q1" into "q1_result". Locale.ROOT keeps the lowercasing independent of the
		// server's locale, and any double quote is doubled because the name is written inside
		// double quotes.
		String tableName = (queryId + "_result").toLowerCase(Locale.ROOT).replace("\"", "\"\"");
		return "select observationid as id, min(starttimepoint) as startdate, max(endtimepoint) as enddate from spatial_query.\""
				+ tableName + "\" as obs group by observationid";
	}
}
