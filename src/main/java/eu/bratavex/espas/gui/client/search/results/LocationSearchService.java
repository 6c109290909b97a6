package eu.bratavex.espas.gui.client.search.results;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.LocationQueryStatus;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.SearchResults;

import java.util.List;

/**
 * RPC calls go to "locationSearch" relative to the module base URL.
 */
@RemoteServiceRelativePath("locationSearch")
public interface LocationSearchService extends RemoteService {
	/**
	 * Query status is tied to the user. Submit and status take the query and the user id; cancel
	 * takes only the query id.
	 */
	LocationQueryStatus submitLocationQuery(Query query, String userId);
	
	LocationQueryStatus getLocationQueryStatus(Query query, String userId);
	
	BrowseResults getBrowseResults(Query query, List<RefineOption> refineOptions, DateRange customDateRange);
	
	/**
	 * The results element passes 1-based page numbers here.
	 */
	SearchResults getSearchResults(Query query, List<RefineOption> refineOptions, DateRange customDateRange, int page);
	
	void cancelLocationSearch(String queryId);
}
