/*
 * SearchManager.search calls one of these with the results or a fixed error text.
 */
package eu.bratavex.espas.gui.client.search.results;

import eu.bratavex.espas.gui.shared.SearchResults;

public interface SearchCallback {
	
	public void displaySearchResults(SearchResults searchResults);
	
	public void displayErrorMessage(String message);

}
