/*
 * Pairs a SpatialQueryStatus from the spatial module with the Query it belongs to and a resultsId
 * string, for GWT RPC transfer; all three stay null until their setters run, and nothing checks
 * that they match.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import eu.bratavex.espas.spatial.shared.SpatialQueryStatus;

public class LocationQueryStatus implements IsSerializable {

    private String resultsId;
    private SpatialQueryStatus spatialQueryStatus;
    private Query query;
    
    public String getResultsId() {
		return resultsId;
	}
	
	public void setResultsId(String resultsId) {
		this.resultsId = resultsId;
	}					
	
	public SpatialQueryStatus getSpatialQueryStatus() {
		return spatialQueryStatus;
	}

	public void setSpatialQueryStatus(SpatialQueryStatus spatialQueryStatus) {
		this.spatialQueryStatus = spatialQueryStatus;
	}	
	
	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}	
}
