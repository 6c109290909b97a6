package eu.bratavex.espas.gui.server.search;

import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.SearchResults;

import java.util.List;

/**
 * The search behind SearchServiceImpl: DBSearchClient (the portal database) or IndexSearchClient
 * (an outside search service).
 */
public interface SearchClient {

	/**
	 * The given page (1-based, 10 observations a page) of the observations of the query, narrowed
	 * by the refine options and the selected date range.
	 */
	SearchResults search(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, int page);

	/**
	 * The number of observations of the narrowed query, its refine categories and its date range.
	 */
	BrowseResults refine(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange);
}
