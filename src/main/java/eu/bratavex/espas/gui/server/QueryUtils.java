package eu.bratavex.espas.gui.server;

import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.TimePeriodQueryOption;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds the observation queries of the portal's searches from the search form's query options,
 * and narrows them by the refine options (facets) and the selected date range.
 * 
 * The SQL query selects from views.observation (aliased obs) the columns id, startdate, enddate,
 * temporalresolution, resolution (seconds), results and observedproperties, with one where clause
 * followed by the one group by: callers wrap it, append "order by obs.startdate ..." to it, or
 * insert conditions before its group by. The values are written into the SQL text (quotes
 * doubled), since the callers run it as it is. The CQL variants are the same queries for the
 * outside search service of IndexSearchClient.
 */
public class QueryUtils {

	/**
	 * Refine category (display name) → facet: views.observation_&lt;facet&gt; (observation, &lt;facet&gt;).
	 */
	private static final Map<String, String> CATEGORY_FACETS = new LinkedHashMap<String, String>();
	static {
		CATEGORY_FACETS.put("Instrument", "instrument");
		CATEGORY_FACETS.put("Model", "computation");
		CATEGORY_FACETS.put("Observation Collection", "observationcollection");
		CATEGORY_FACETS.put("Platform", "platform");
		CATEGORY_FACETS.put("Region of Space", "regionofspace");
		CATEGORY_FACETS.put("Dimensionality Timeline", "dimensionalitytimeline");
		CATEGORY_FACETS.put("Dimensionality Instance", "dimensionalityinstance");
		CATEGORY_FACETS.put("Project", "project");
		CATEGORY_FACETS.put("Observation Year", "year");
	}

	private static final String SQL_SELECT = "select obs.id, obs.startdate, obs.enddate, obs.temporalresolution, extract('epoch' from obs.temporalresolution) as resolution, obs.results, array_agg(obs.observedproperty) as observedproperties from views.observation as obs";

	private static final String SQL_GROUP_BY = " group by obs.id, obs.startdate, obs.enddate, obs.temporalresolution, obs.results";

	/**
	 * The SQL query of the observations that match the query options (each given facet, and one of
	 * the time periods), narrowed to the date range when one is given.
	 */
	public static String createSQLQueryString(QueryOptions queryOptions, DateRange dateRange) {
		List<String> conditions = new ArrayList<String>();
		// an asset is an instrument or a computation
		List<String> assets = new ArrayList<String>();
		addFacetCondition(assets, "obs.id", "instrument", queryOptions.getInstruments());
		addFacetCondition(assets, "obs.id", "computation", queryOptions.getComputations());
		if (!assets.isEmpty()) {
			conditions.add("(" + join(assets, " or ") + ")");
		}
		if (!queryOptions.getObservedProperties().isEmpty()) {
			conditions.add("obs.observedproperty in (" + quotedIds(queryOptions.getObservedProperties()) + ")");
		}
		addFacetCondition(conditions, "obs.id", "observationcollection", queryOptions.getObservationCollections());
		addFacetCondition(conditions, "obs.id", "platform", queryOptions.getPlatforms());
		addFacetCondition(conditions, "obs.id", "regionofspace", queryOptions.getRegionsOfSpace());
		addFacetCondition(conditions, "obs.id", "dimensionalitytimeline", queryOptions.getDimensionalityTimelines());
		addFacetCondition(conditions, "obs.id", "dimensionalityinstance", queryOptions.getDimensionalityInstances());
		addFacetCondition(conditions, "obs.id", "project", queryOptions.getProjects());
		addFacetCondition(conditions, "obs.id", "year", queryOptions.getYears());
		List<String> periods = new ArrayList<String>();
		for (TimePeriodQueryOption timePeriod : queryOptions.getTimePeriods()) {
			periods.add(timePeriodCondition(timePeriod));
		}
		if (!periods.isEmpty()) {
			conditions.add("(" + join(periods, " or ") + ")");
		}
		if (dateRange != null) {
			conditions.add(dateRangeCondition("obs.startdate", "obs.enddate", dateRange));
		}
		conditions.add(0, "true");
		return SQL_SELECT + " where " + join(conditions, " and ") + SQL_GROUP_BY;
	}

	/**
	 * The SQL of the query's options (createSQLQueryString; its query text, which may come back
	 * from the browser, is not run) narrowed to the refine options (an option of each category)
	 * and to the selected date range (may be null).
	 */
	public static String refineSQLQuery(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange) {
		return addConditions(createSQLQueryString(query.getQueryOptions(), null), refineConditions("obs.id", refineOptions, "obs.startdate", "obs.enddate", selectedDateRange));
	}

	/**
	 * A query of the results of a location query (table spatial_query."&lt;query id&gt;_result" aliased
	 * obs: observationid, starttimepoint, endtimepoint), narrowed to the refine options and to the
	 * selected date range (may be null); the conditions go before its group by, if any.
	 */
	public static String refineLocationResultsQuery(String baseQuery, List<RefineOption> refineOptions, DateRange selectedDateRange) {
		return addConditions(baseQuery, refineConditions("obs.observationid", refineOptions, "obs.starttimepoint", "obs.endtimepoint", selectedDateRange));
	}

	/**
	 * The CQL query of the observations that match the query options.
	 */
	public static String createCQLQueryString(QueryOptions queryOptions, DateRange dateRange) {
		List<String> clauses = new ArrayList<String>();
		List<String> assets = new ArrayList<String>();
		addCQLClause(assets, "instrument", queryOptions.getInstruments());
		addCQLClause(assets, "computation", queryOptions.getComputations());
		if (!assets.isEmpty()) {
			clauses.add("(" + join(assets, " or ") + ")");
		}
		addCQLClause(clauses, "observedproperty", queryOptions.getObservedProperties());
		addCQLClause(clauses, "observationcollection", queryOptions.getObservationCollections());
		addCQLClause(clauses, "platform", queryOptions.getPlatforms());
		addCQLClause(clauses, "regionofspace", queryOptions.getRegionsOfSpace());
		addCQLClause(clauses, "dimensionalitytimeline", queryOptions.getDimensionalityTimelines());
		addCQLClause(clauses, "dimensionalityinstance", queryOptions.getDimensionalityInstances());
		addCQLClause(clauses, "project", queryOptions.getProjects());
		addCQLClause(clauses, "year", queryOptions.getYears());
		List<String> periods = new ArrayList<String>();
		for (TimePeriodQueryOption timePeriod : queryOptions.getTimePeriods()) {
			periods.add("(startdate <= \"" + timePeriod.getEndDate() + "\" and enddate >= \"" + timePeriod.getStartDate() + "\")");
		}
		if (!periods.isEmpty()) {
			clauses.add("(" + join(periods, " or ") + ")");
		}
		if (dateRange != null) {
			clauses.add(cqlDateRange(dateRange));
		}
		return clauses.isEmpty() ? "cql.allRecords=1" : join(clauses, " and ");
	}

	/**
	 * The CQL of the query's options (createCQLQueryString; its query text is not used) narrowed
	 * to the refine options and the date range.
	 */
	public static String refineCQLQuery(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange) {
		List<String> clauses = new ArrayList<String>();
		clauses.add("(" + createCQLQueryString(query.getQueryOptions(), null) + ")");
		for (Map.Entry<String, List<String>> facet : facetValues(refineOptions).entrySet()) {
			List<String> values = new ArrayList<String>();
			for (String id : facet.getValue()) {
				values.add(facet.getKey() + " exact \"" + id.replace("\"", "\\\"") + "\"");
			}
			clauses.add("(" + join(values, " or ") + ")");
		}
		if (selectedDateRange != null) {
			clauses.add(cqlDateRange(selectedDateRange));
		}
		return join(clauses, " and ");
	}

	private static List<String> refineConditions(String idColumn, List<RefineOption> refineOptions, String startColumn, String endColumn, DateRange selectedDateRange) {
		List<String> conditions = new ArrayList<String>();
		for (Map.Entry<String, List<String>> facet : facetValues(refineOptions).entrySet()) {
			conditions.add(idColumn + " in (select observation from views.observation_" + facet.getKey() + " where " + facet.getKey() + " in (" + quoted(facet.getValue()) + "))");
		}
		if (selectedDateRange != null) {
			conditions.add(dateRangeCondition(startColumn, endColumn, selectedDateRange));
		}
		return conditions;
	}

	/**
	 * The refine options' ids by facet; options of unknown categories are left out.
	 */
	private static Map<String, List<String>> facetValues(List<RefineOption> refineOptions) {
		Map<String, List<String>> facets = new LinkedHashMap<String, List<String>>();
		if (refineOptions == null) {
			return facets;
		}
		for (RefineOption refineOption : refineOptions) {
			String facet = CATEGORY_FACETS.get(refineOption.getCategoryName());
			if (facet == null || refineOption.getOptionId() == null) {
				continue;
			}
			if (!facets.containsKey(facet)) {
				facets.put(facet, new ArrayList<String>());
			}
			facets.get(facet).add(refineOption.getOptionId());
		}
		return facets;
	}

	/**
	 * Adds the conditions to the query's where clause (before its group by), or as a where clause.
	 */
	private static String addConditions(String query, List<String> conditions) {
		if (conditions.isEmpty()) {
			return query;
		}
		int groupBy = query.lastIndexOf(" group by ");
		String head = groupBy < 0 ? query : query.substring(0, groupBy);
		String tail = groupBy < 0 ? "" : query.substring(groupBy);
		String keyword = head.toLowerCase().contains(" where ") ? " and " : " where ";
		return head + keyword + join(conditions, " and ") + tail;
	}

	private static void addFacetCondition(List<String> conditions, String idColumn, String facet, List<Vocabulary> values) {
		if (values != null && !values.isEmpty()) {
			conditions.add(idColumn + " in (select observation from views.observation_" + facet + " where " + facet + " in (" + quotedIds(values) + "))");
		}
	}

	private static void addCQLClause(List<String> clauses, String field, List<Vocabulary> values) {
		if (values != null && !values.isEmpty()) {
			List<String> terms = new ArrayList<String>();
			for (Vocabulary value : values) {
				terms.add(field + " exact \"" + value.getId().replace("\"", "\\\"") + "\"");
			}
			clauses.add("(" + join(terms, " or ") + ")");
		}
	}

	/**
	 * Observations that overlap the period; with a time of day window (seconds of the day, other
	 * than the whole day), also a measurement time in that window: an observation of a day or more
	 * has one, a shorter one when its start or end time of day falls on the right side of it.
	 */
	private static String timePeriodCondition(TimePeriodQueryOption timePeriod) {
		String condition = "obs.startdate <= " + timestamp(timePeriod.getEndDate()) + " and obs.enddate >= " + timestamp(timePeriod.getStartDate());
		int fromSecs = Integer.parseInt(timePeriod.getFromSeconds());
		int toSecs = Integer.parseInt(timePeriod.getToSeconds());
		if (fromSecs > 0 || toSecs < 86400) {
			String startSecs = "extract('epoch' from (obs.startdate at time zone 'UTC')::time)";
			String endSecs = "extract('epoch' from (obs.enddate at time zone 'UTC')::time)";
			condition += " and (obs.enddate - obs.startdate >= interval '1 day'"
					+ " or (date(obs.startdate at time zone 'UTC') = date(obs.enddate at time zone 'UTC') and " + startSecs + " <= " + toSecs + " and " + endSecs + " >= " + fromSecs + ")"
					+ " or (date(obs.startdate at time zone 'UTC') <> date(obs.enddate at time zone 'UTC') and (" + startSecs + " <= " + toSecs + " or " + endSecs + " >= " + fromSecs + ")))";
		}
		return "(" + condition + ")";
	}

	private static String dateRangeCondition(String startColumn, String endColumn, DateRange dateRange) {
		return startColumn + " <= " + timestamp(format(dateRange.getMaxDate())) + " and " + endColumn + " >= " + timestamp(format(dateRange.getMinDate()));
	}

	private static String cqlDateRange(DateRange dateRange) {
		return "(startdate <= \"" + format(dateRange.getMaxDate()) + "\" and enddate >= \"" + format(dateRange.getMinDate()) + "\")";
	}

	/**
	 * A UTC date "yyyy-MM-dd HH:mm:ss" as an SQL timestamp with time zone.
	 */
	private static String timestamp(String utcDate) {
		return "'" + utcDate.replace("'", "''") + "+00'::timestamptz";
	}

	private static String format(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

	private static String quotedIds(List<Vocabulary> values) {
		List<String> ids = new ArrayList<String>();
		for (Vocabulary value : values) {
			ids.add(value.getId());
		}
		return quoted(ids);
	}

	private static String quoted(List<String> values) {
		List<String> quoted = new ArrayList<String>();
		for (String value : values) {
			quoted.add("'" + value.replace("'", "''") + "'");
		}
		return join(quoted, ", ");
	}

	private static String join(List<String> parts, String separator) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			if (joined.length() > 0) {
				joined.append(separator);
			}
			joined.append(part);
		}
		return joined.toString();
	}
}
