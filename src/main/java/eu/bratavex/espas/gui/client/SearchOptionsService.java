package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.SearchOptions;

import java.util.List;

/**
 * The client side stub for the SearchOptionsService.
 *
 */
@RemoteServiceRelativePath("searchOptions")
public interface SearchOptionsService extends RemoteService {
	
	/**
	 * Saves a search options object
	 * 
	 * @param searchOptions
	 */
	public String saveSearchOptions(SearchOptions searchOptions);
	
	/**
	 * Gets a search options object by its id
	 * 
	 * @param id
	 */
	public SearchOptions getSearchOptionsById (String id);
	
	/**
	 * Gets location search options objects by the user id
	 * 
	 * @param usedId
	 */
	public List<SearchOptions> getLocationSearchOptionsByUser (String usedId);
	
	/**
	 * Updates a search options object
	 * 
	 * @param newSearchOptions
	 */
	public void updateSearchOptions(SearchOptions newSearchOptions);
	
	/**
	 * Deletes location search options
	 * @param id
	 */
	public void deleteLocationSearchOptions(String id);
}
