package eu.bratavex.espas.spatial.impl;

import eu.bratavex.espas.spatial.QShape;
import eu.bratavex.espas.spatial.QueryCRS;
import eu.bratavex.espas.spatial.SpatialQueryIF;
import eu.bratavex.espas.spatial.TimePeriodConstraint;
import eu.bratavex.espas.spatial.shared.SpatialQueryStatus;
import eu.bratavex.espas.spatial.shared.SpatialQueryStatus.QueryStatus;
import eu.bratavex.espas.spatial.utils.QueryDBUtils;
import eu.bratavex.espas.spatial.utils.SQDiskMonitor;
import eu.bratavex.espas.util.GeometryMetadataHandler;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class QueryEngineImpl implements SpatialQueryIF {
	
	private final static Logger _logger = Logger.getLogger(QueryEngineImpl.class);

	private ExecutorService qExecutor;
	
	private int queryEnginePoolSize = 10;
	private QueryDBUtils dBUtils;
	private SQDiskMonitor diskMonitor;
	private Boolean enableSatellite = true;
	
	/**
	 * Handlers of queries started here, kept until a final status is read or the query is
	 * cancelled.
	 */
	private Map<String, QueryHandler> queryHandlerMap = new HashMap<String, QueryHandler>();
	
	public QueryEngineImpl() {
	}

	
	/*
	 * cancels a location query
	 */
	@Override
	public synchronized void cancelLocationQuery(String queryID) {
		
		// Both branches mark the query CANCELED in the DB, so unknown or finished ids still end up
		// canceled.
		if (queryHandlerMap.containsKey(queryID)){ //cancel the query handled in this engine
			dBUtils.updateQueryStatus(queryID, QueryStatus.CANCELED, "Query cancelled upon user request.");
			// The DB status is set before the handler is stopped.
			queryHandlerMap.get(queryID).cancelQuery();
			queryHandlerMap.remove(queryID);
		}else{ //if asked to cancel a query that is not alive, just make sure to set its status in the DB to CANCELED.
			dBUtils.updateQueryStatus(queryID, QueryStatus.CANCELED, "Query cancelled upon user request.");
		}
	}
	

	


	/*
	 * This is the starting method for the submission of a spatial query to the spatial module. The query is
	 * registered as pending and handed to the executor.
	 * 
	 */
	@Override
	public synchronized String findObservationsByLocation(QShape querySpace,
			QueryCRS crs, TimePeriodConstraint timeConstraint, String userid) {

		QueryHandler qHandler = new QueryHandler(querySpace, crs, timeConstraint, userid, dBUtils, diskMonitor);
		qHandler.setEnableSatelliteSearch(enableSatellite);
		String queryId = qHandler.getQueryId();
		// Registered and marked PENDING before execution, so status and cancel calls can find it
		// immediately.
		queryHandlerMap.put(queryId, qHandler);
		dBUtils.updateQueryStatus(queryId, QueryStatus.PENDING, "");

		qExecutor.execute(qHandler);
 		
		return queryId;
	}

	@Override
	public synchronized SpatialQueryStatus getQueryStatus(String queryID, String userId) {
		SpatialQueryStatus status = null;

		try {
			status = dBUtils.getQueryStatus(queryID, userId);
			// Any terminal status releases the handler from the map.
			if ((status.getStatus() == QueryStatus.COMPLETED || status.getStatus() == QueryStatus.CANCELED || 
					status.getStatus() == QueryStatus.FAILED  || status.getStatus() == QueryStatus.EXPIRED)
					&& queryHandlerMap.containsKey(queryID)){
						queryHandlerMap.remove(queryID); //remove the query associated with this query id if has been completed or canceled in order to free memory.
					}
		} catch (SQLException ex) {
			// A DB failure is reported as a FAILED status rather than thrown; the handler stays in
			// the map.
			_logger.debug("Exception occured while retrieving query status", ex);
			status = new SpatialQueryStatus();
			status.setStatus(QueryStatus.FAILED);
			status.setDescription("Failed while trying to retrieve query status.");
		}
			
		return status;
	}
	
	
	/**
	 * Initialize the query engine
	 */
	public void init(){
		// Must run before any query is submitted; the pool size is read only here, so later
		// changes have no effect.
		qExecutor = Executors.newFixedThreadPool(queryEnginePoolSize);
		GeometryMetadataHandler.initHandler(this.dBUtils.getSpDBSource());		
	}

	public int getQueryEnginePoolSize() {
		return queryEnginePoolSize;
	}

	public void setQueryEnginePoolSize(int queryEnginePoolSize) {
		this.queryEnginePoolSize = queryEnginePoolSize;
	}


	public QueryDBUtils getdBUtils() {
		return dBUtils;
	}

	public void setdBUtils(QueryDBUtils dBUtils) {
		this.dBUtils = dBUtils;
	}


	public SQDiskMonitor getDiskMonitor() {
		return diskMonitor;
	}

	public void setDiskMonitor(SQDiskMonitor diskMonitor) {
		this.diskMonitor = diskMonitor;
	} 

	public Boolean getEnableSatellite() {
		return enableSatellite;
	}

	public void setEnableSatellite(Boolean enableSatellite) {
		this.enableSatellite = enableSatellite;
	}
	

}
