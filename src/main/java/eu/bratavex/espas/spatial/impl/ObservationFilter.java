package eu.bratavex.espas.spatial.impl;

import eu.bratavex.espas.spatial.QShape;
import eu.bratavex.espas.spatial.QueryCRS;
import eu.bratavex.espas.spatial.TimePeriodConstraint;
import eu.bratavex.espas.spatial.utils.QueryDBUtils;

import org.apache.log4j.Logger;

/**
 * One filtering pass of a spatial query: finds the observations of one kind in the query period,
 * computes their locations in the query CRS and registers them in the query's table. A
 * QueryWorker runs it on its own thread.
 */
abstract class ObservationFilter {

	static final Logger _logger = Logger.getLogger(ObservationFilter.class);

	protected QueryDBUtils dBUtils;
	protected TimePeriodConstraint timeConstraint;
	protected String userId;
	protected QueryCRS crs;
	protected String uniqQueryId;
	protected TimePeriodCalculator timeCalculator;
	protected QShape spaceConstraint;
	/**
	 * Set when the pass fails, so the query ends FAILED rather than COMPLETED.
	 */
	volatile boolean failed = false;

	ObservationFilter(QueryDBUtils dBUtils, TimePeriodConstraint timeConstraint, String userId, QueryCRS crs,
			String uniqQueryId, TimePeriodCalculator timeCalculator, QShape spaceConstraint) {
		this.dBUtils = dBUtils;
		this.timeConstraint = timeConstraint;
		this.userId = userId;
		this.crs = crs;
		this.uniqQueryId = uniqQueryId;
		this.timeCalculator = timeCalculator;
		this.spaceConstraint = spaceConstraint;
	}

	public abstract void cancel();

	public abstract void execute();

	protected abstract void performLocationQuery();
}
