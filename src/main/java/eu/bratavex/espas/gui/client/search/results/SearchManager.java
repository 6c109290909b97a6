/*
 * Singleton front for the search RPC service. It forwards a query, refine options and an optional
 * date range, and turns each asynchronous answer into a call on the caller's SearchCallback or
 * BrowseCallback.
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
import java.util.logging.Logger;

public class SearchManager {	
	
	private static SearchManager instance = new SearchManager();

	private SearchServiceAsync searchServiceAsync = (SearchServiceAsync) GWT
			.create(SearchService.class);
	
	
	Logger logger = Logger.getLogger("SearchManager");
	
	private SearchManager() {
		
	}
	
	
	public static final SearchManager getInstance() {
		if (instance == null)
			instance = new SearchManager();
		return instance;
	}
		
	
	/**
	 * Fetches one page of search results; the page number is passed through unchanged, and
	 * ObservationCollectionStatisticsElement always asks for page 1.
	 */
	public void search(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, 
					   int page, final SearchCallback scb) { 
		
		
		this.searchServiceAsync.getSearchResults(query, refineOptions, selectedDateRange, page, new AsyncCallback<SearchResults> () {
			
			@Override
			public void onSuccess(SearchResults result) {
				scb.displaySearchResults(result);
			}

			public void onFailure(Throwable caught) {
				// The exception is dropped; callers receive only this fixed message, which they
				// show in an error alert.
				scb.displayErrorMessage("System error retrieving search results");
			}
		});
	}
	
	
	/**
	 * Fetches the browse categories and refine options for the query; a null date range is passed
	 * when no range is selected.
	 */
	public void browse(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, final BrowseCallback rcb) { 
			
		this.searchServiceAsync.getBrowseResults(query, refineOptions, selectedDateRange, new AsyncCallback<BrowseResults> () {

			@Override
			public void onSuccess(BrowseResults result) {
				rcb.displayBrowseResults(result);
			}

			public void onFailure(Throwable caught) {
				rcb.displayErrorMessage("System error retrieving browse results");
			}
		});
	}
	
}
