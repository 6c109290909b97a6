package eu.bratavex.espas.gui.client.user;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.DataProvider;
import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.UserAccessException;

import java.util.List;
import java.util.Map;

/**
 * The path is resolved against the GWT module base URL, so the server servlet must be mapped there
 * or every call fails. Each method here needs a matching method in DataProviderAccessServiceAsync.
 * UserAccessException has to be serializable by GWT RPC to reach the client's onFailure.
 */
@RemoteServiceRelativePath("dataProviderAccess")
public interface DataProviderAccessService extends RemoteService {
	/**
	 * Get data providers available to user
	 * @param mail user email
	 * @return data providers available to user
	 */
	public List<DataProvider> getDataProvidersByUser(String mail) throws UserAccessException;
	/**
	 * Save newly created data provider to database
	 * @param dataProvider data provider to save
	 */
	public void saveDataProvider(DataProvider dataProvider) throws UserAccessException;
	/**
	 * Update data provider properties
	 * @param dataProvider data provider to update
	 */
	public void updateDataProvider(DataProvider dataProvider) throws UserAccessException;
	/**
	 * Delete data provider from database
	 * @param dataProvider data provider to delete
	 */	
	public void deleteDataProvider(DataProvider dataProvider) throws UserAccessException;
	/**
	 * Get data provider by namespace
	 * @param namespace namespace
	 * @return data provider
	 */
	public DataProvider getDataProviderByNamespace(String namespace) throws UserAccessException;
	/**
	 * Get all data providers
	 * @return all data providers
	 */
	public List<DataProvider> getDataProviders() throws UserAccessException;
	/**
	 * Get all data provider statuses
	 * @return all data provider statuses
	 */
	public List<DataProviderStatus> getAllDataProviderStatuses() throws UserAccessException;	
	/**
	 * Get data provider statuses for given list of data providers
	 * @param namespaces namespaces
	 * @return data provider statuses
	 */
	public List<DataProviderStatus> getDataProviderStatuses(List<String> namespaces) throws UserAccessException;
	/**
	 * Get counts of all datasets and granules with given namespace
	 * @param namespace namespace
	 * @return map consisting with entries (dataset, number of datasets with given namespace), (granule, number of granules with given namespace)
	 */
	public Map<String, Integer> getEntriesCount(String namespace) throws UserAccessException;
	/**
	 * Delete data provider by namespace
	 * @param namespace namespace
	 */
	public void deleteDataProvider(String namespace) throws UserAccessException;
	
}
