/*
 * Async counterpart of SearchOptionsService for client code: each method takes the same arguments
 * plus an AsyncCallback typed with the service's return type, using Void for void methods.
 * Util.getInstance creates the RPC proxy with GWT.create on first use and returns that same proxy
 * afterwards.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.SearchOptions;

import java.util.List;

public interface SearchOptionsServiceAsync {
	
	public void saveSearchOptions(SearchOptions searchOptions, AsyncCallback<String> callback);
	
	public void getSearchOptionsById (String id, AsyncCallback<SearchOptions> callback);
	
	public void getLocationSearchOptionsByUser (String usedId, AsyncCallback<List<SearchOptions>> callback);
	
	public void updateSearchOptions(SearchOptions newSearchOptions, AsyncCallback<Void> callback);
		
	public void deleteLocationSearchOptions(String id, AsyncCallback<Void> callback);

	public static final class Util {
		private static SearchOptionsServiceAsync instance;

		public static final SearchOptionsServiceAsync getInstance() {
			if (instance == null) {
				// GWT.create generates the proxy bound to the "searchOptions" path declared on
				// SearchOptionsService.
				instance = GWT.create(SearchOptionsService.class);
			}
			return instance;
		}

		private Util() {
		}
	}
}
