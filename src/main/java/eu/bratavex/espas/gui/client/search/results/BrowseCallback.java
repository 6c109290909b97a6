package eu.bratavex.espas.gui.client.search.results;

import eu.bratavex.espas.gui.shared.BrowseResults;

/**
 * Call back interface
 */
public interface BrowseCallback {

	/**
	 * Display results from search based on metadata
	 * 
	 * @param browseResults
	 */
	public void displayBrowseResults(BrowseResults browseResults);
	
	/**
	 * Displays error message
	 * 
	 * @param errorMessage
	 */
	public void displayErrorMessage(String errorMessage);
}
