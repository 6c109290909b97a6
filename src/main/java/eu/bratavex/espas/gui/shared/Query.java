/*
 * Pairs a query string and an identifier with the options the query was built from. It implements
 * both interfaces, so it can cross GWT RPC and standard Java serialization.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class Query implements IsSerializable, Serializable {

	private String query=null;
	private QueryOptions queryOptions;
	private String queryId=null;
	
	public Query() {
	}
	
	/**
	 * Leaves the query text and id null until their setters run.
	 */
	public Query(QueryOptions queryOptions) {
		this.queryOptions = queryOptions;
	}
	
	public String getQuery() {
		return query;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	public QueryOptions getQueryOptions() {
		return queryOptions;
	}
	public void setQueryOptions(QueryOptions queryOptions) {
		this.queryOptions = queryOptions;
	}
	public String getQueryId() {
		return queryId;
	}
	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
	
	
	
}
