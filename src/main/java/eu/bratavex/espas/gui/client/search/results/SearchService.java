package eu.bratavex.espas.gui.client.search.results;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.SearchResults;

import java.util.List;

/**
 * The GWT service to call the server side to perform searches.
 *
 */
@RemoteServiceRelativePath("search")
public interface SearchService extends RemoteService {
	
	/**
	 * Calls the server for a new search using the provided parameters and returns the result.
	 */
	SearchResults getSearchResults(Query query, List<RefineOption> refineOptions, DateRange dateRange, int page);
	
	/**
	 * Calls the server to perform a new search with the provided parameters and returns the result.
	 */
	public BrowseResults getBrowseResults(Query query, List<RefineOption> refineOptions, DateRange dateRange);

}
