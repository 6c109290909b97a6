/*
 * Forwards search and browse requests to the location search RPC service and turns its
 * asynchronous replies into calls on the given callback. Results go to the callback's display
 * method, and any failure becomes a fixed error message with the cause dropped.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.SearchResults;

import java.util.List;

public class LocationSearchManager {

	/**
	 * Created when the class is initialised, so the null check in getInstance does not fire in the
	 * shown code.
	 */
	private static LocationSearchManager instance = new LocationSearchManager();

	private LocationSearchServiceAsync locationSearchService = GWT.create(LocationSearchService.class);
	
	private LocationSearchManager() {
	}
	
	public static final LocationSearchManager getInstance() {
		if (instance == null) {
			instance = new LocationSearchManager();
		}
		return instance;
	}

	/**
	 * Arguments go to the service unchanged; each call ends in exactly one of displaySearchResults
	 * or displayErrorMessage.
	 */
	public void search(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, int page, final SearchCallback scb){
		locationSearchService.getSearchResults(query, refineOptions, selectedDateRange, page, new AsyncCallback<SearchResults>() {
			@Override
			public void onFailure(Throwable caught) {
				scb.displayErrorMessage("System error retrieving search results");				
			}
			@Override
			public void onSuccess(SearchResults result) {
				scb.displaySearchResults(result);
			}
		});
	}

	/**
	 * LocationResultsPage calls this with an empty refine list and a null date range; the callback
	 * gets either displayBrowseResults or displayErrorMessage.
	 */
	public void browse(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, final BrowseCallback rcb){
		locationSearchService.getBrowseResults(query, refineOptions, selectedDateRange, new AsyncCallback<BrowseResults>() {
			@Override
			public void onFailure(Throwable caught) {
				rcb.displayErrorMessage("System error retrieving browse results");
			}
			@Override
			public void onSuccess(BrowseResults result) {
				rcb.displayBrowseResults(result);
				
			}
		});
	}
}
