/*
 * Asynchronous client interface for running a query. getSearchResults returns one page of results
 * for a query, its refine options and a date range. getBrowseResults takes the same inputs without
 * a page number. Each answer arrives through its callback.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.SearchResults;

import java.util.List;

/**
 * The async counterpart of <code>SearchService</code>.
 */
public interface SearchServiceAsync {

	void getSearchResults(Query query, List<RefineOption> refineOptions, DateRange dateRange, int page, AsyncCallback<SearchResults> callback);

	void getBrowseResults(Query query, List<RefineOption> refineOptions, DateRange dateRange, AsyncCallback<BrowseResults> callback);
}
