package eu.bratavex.espas.spatial;

import eu.bratavex.espas.spatial.shared.SpatialQueryStatus;

/**
 * Includes methods for querying the available observations,
 * as well as downloading the metadata of the observation records that satisfy the query conditions. 
 *
 */

public interface SpatialQueryIF {
	
	/**
	 * 
	 * @param querySpace the space area to query
	 * @param crs the CRS of the query
	 * @param timeConstraint the time period restriction
	 * @param userId the user starting the query
	 * @return the identifier of the query,  which can be used afterwards to monitor the query status and to retrieve the results
	 */
	public String findObservationsByLocation(QShape querySpace, QueryCRS crs, TimePeriodConstraint timeConstraint, String userId);
	
	/**
	 * 
	 * @param queryID the identifier of the query for which the status is requested.
	 * @param userId the user that submitted the query
	 * @return Information on the status and the description of the query.
	 */
	public SpatialQueryStatus getQueryStatus(String queryID, String userId);

	/**
	 * Cancels the input query 
	 * @param queryID the query identifier to cancel
	 */
	public void cancelLocationQuery(String queryID);

}
