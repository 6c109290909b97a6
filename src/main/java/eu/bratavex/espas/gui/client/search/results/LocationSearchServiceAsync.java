/*
 * Asynchronous GWT RPC counterpart of LocationSearchService. Each method mirrors a service method,
 * but the result arrives through an AsyncCallback instead of being returned. Util hands out one
 * shared proxy created with GWT.create.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.LocationQueryStatus;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.SearchResults;

import java.util.List;

public interface LocationSearchServiceAsync {
	void submitLocationQuery(Query query, String userId, AsyncCallback<LocationQueryStatus> callback);
	
	void getLocationQueryStatus(Query query, String userId, AsyncCallback<LocationQueryStatus> callback);
	
	void getBrowseResults(Query query, List<RefineOption> refineOptions, DateRange customDateRange, AsyncCallback<BrowseResults> callback);
	
	void getSearchResults(Query query, List<RefineOption> refineOptions, DateRange customDateRange, int page, AsyncCallback<SearchResults> callback);
	
	 /**
	  * Success on this call delivers no value to the Void callback.
	  */
	 void cancelLocationSearch(String queryId, AsyncCallback<Void> callback);
	
	public static final class Util {
		private static LocationSearchServiceAsync instance;
		
		/**
		 * Creates the RPC proxy on the first call and returns that same instance on every later
		 * call.
		 */
		public static final LocationSearchServiceAsync getInstance() {
			if(instance == null) {
				instance = (LocationSearchServiceAsync) GWT.create(LocationSearchService.class);
			}
			return instance;
		}
		
		private Util() {
			//Utility class should not be instantiated
		}
	}
}
