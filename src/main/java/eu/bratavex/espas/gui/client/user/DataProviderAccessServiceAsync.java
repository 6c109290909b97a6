package eu.bratavex.espas.gui.client.user;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.DataProvider;
import eu.bratavex.espas.gui.shared.DataProviderStatus;

import java.util.List;
import java.util.Map;

/**
 * This interface must stay in step with DataProviderAccessService. GWT checks at compile time that
 * each sync method has a counterpart here that returns void and has the same other arguments. Its
 * last argument must be an AsyncCallback of the sync return type, or Void for void. Exceptions
 * thrown on the server arrive in the callback's onFailure.
 */
public interface DataProviderAccessServiceAsync {
	/**
	 * Asynchronous method of getDataProvidersByUser from DataProviderAccessService
	 * @param userName
	 * @param callback
	 */
	void getDataProvidersByUser(String userName, AsyncCallback<List<DataProvider>> callback);
	/**
	 * Asynchronous method of saveDataProvider from DataProviderAccessService
	 * @param dataProvider
	 * @param callback
	 */
	void saveDataProvider(DataProvider dataProvider, AsyncCallback<Void> callback);
	/**
	 * Asynchronous method of updateDataProvider from DataProviderAccessService
	 * @param dataProvider
	 * @param callback
	 */
	void updateDataProvider(DataProvider dataProvider, AsyncCallback<Void> callback);
	/**
	 * Asynchronous method of deleteDataProvider from DataProviderAccessService
	 * @param dataProvider
	 * @param callback
	 */
	void deleteDataProvider(DataProvider dataProvider, AsyncCallback<Void> callback);
	/**
	 * Asynchronous method of getDataProviderByNamespace from DataProviderAccessService
	 * @param namespace
	 * @param callback
	 */
	void getDataProviderByNamespace(String namespace, AsyncCallback<DataProvider> callback);
	/**
	 * Asynchronous method of getDataProviders from DataProviderAccessService
	 * @param callback
	 */
	void getDataProviders(AsyncCallback<List<DataProvider>> callback);
	/**
	 * Asynchronous method of getAllDataProviderStatuses from DataProviderAccessService
	 * @param callback
	 */
	void getAllDataProviderStatuses(AsyncCallback<List<DataProviderStatus>> callback);
	/**
	 * Asynchronous method of getDataProviderStatuses from DataProviderAccessService
	 * @param namespace
	 * @param callback
	 */
	void getDataProviderStatuses(List<String> namespace, AsyncCallback<List<DataProviderStatus>> callback);
	/**
	 * Asynchronous method of getEntriesCount from DataProviderAccessService
	 * @param namespace
	 * @param callback
	 */
	void getEntriesCount(String namespace, AsyncCallback<Map<String, Integer>> callback);
	/**
	 * Asynchronous method of deleteDataProvider from DataProviderAccessService
	 * @param namespace
	 * @param callback
	 */
	void deleteDataProvider(String namespace, AsyncCallback<Void> callback);
	/**
	 * Utility class to get the RPC Async interface from client-side code
	 */
	public static final class Util { 
		private static DataProviderAccessServiceAsync instance;
		public static final DataProviderAccessServiceAsync getInstance(){
			// The proxy is created lazily on first use and then shared. GWT client code runs on
			// one thread, so this null check needs no locking.
			if ( instance == null ) {
				// GWT.create returns the proxy generated for the sync interface. That proxy
				// implements this async interface, so the cast holds.
				instance = (DataProviderAccessServiceAsync) GWT
				.create( DataProviderAccessService.class );
			}
			return instance;
		}
		/**
		 * The constructor is private, so instances come only from getInstance.
		 */
		private Util() {}
	}
}
