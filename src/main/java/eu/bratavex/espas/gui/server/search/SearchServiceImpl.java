/*
 * Passes the search page's result and refine requests straight to the SearchClient bean that init
 * fetches, and returns its answers unchanged. The servlet holds no other state.
 */
package eu.bratavex.espas.gui.server.search;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.search.results.SearchService;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.SearchResults;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The metadata search of the search page: results and refines through the configured search
 * client (bean espas.gui.searchClient).
 */
public class SearchServiceImpl extends RemoteServiceServlet implements SearchService {

	/**
	 * This stays null until init runs; it is shared by all requests.
	 */
	private SearchClient searchClient = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		searchClient = (SearchClient) context.getBean("espas.gui.searchClient");
	}

	@Override
	public SearchResults getSearchResults(Query query, List<RefineOption> refineOptions, DateRange dateRange, int page) {
		// The paging and narrowing follow the rules of the configured client.
		return searchClient.search(query, refineOptions, dateRange, page);
	}

	@Override
	public BrowseResults getBrowseResults(Query query, List<RefineOption> refineOptions, DateRange dateRange) {
		// The count, categories and date range all come from the client's refine.
		return searchClient.refine(query, refineOptions, dateRange);
	}
}
