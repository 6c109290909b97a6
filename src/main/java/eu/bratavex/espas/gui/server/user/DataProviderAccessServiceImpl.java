/*
 * Passes the data-provider RPC calls from the client straight to the core bean that init fetches.
 * Each method forwards its arguments unchanged, returns the core's result and lets its
 * UserAccessException reach the caller. The servlet keeps no state beyond that bean.
 */
package eu.bratavex.espas.gui.server.user;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.user.DataProviderAccessService;
import eu.bratavex.espas.gui.shared.DataProvider;
import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.UserAccessException;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Data providers and their status. Reads the bean espas.gui.dataProviderAccessServiceCore.
 */
public class DataProviderAccessServiceImpl extends RemoteServiceServlet implements DataProviderAccessService {

	/**
	 * This stays null until init runs; every method uses it.
	 */
	private DataProviderAccessServiceCore dataProviderAccessServiceCore = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		// Spring's root web context provides the core bean by name.
		dataProviderAccessServiceCore = (DataProviderAccessServiceCore) context.getBean("espas.gui.dataProviderAccessServiceCore");
	}

	@Override
	public List<DataProvider> getDataProvidersByUser(String mail) throws UserAccessException {
		// The providers are looked up by the user's mail address.
		return dataProviderAccessServiceCore.getDataProvidersByUser(mail);
	}

	@Override
	public void saveDataProvider(DataProvider dataProvider) throws UserAccessException {
		dataProviderAccessServiceCore.saveDataProvider(dataProvider);
	}

	@Override
	public void updateDataProvider(DataProvider dataProvider) throws UserAccessException {
		dataProviderAccessServiceCore.updateDataProvider(dataProvider);
	}

	@Override
	public void deleteDataProvider(DataProvider dataProvider) throws UserAccessException {
		dataProviderAccessServiceCore.deleteDataProvider(dataProvider);
	}

	@Override
	public DataProvider getDataProviderByNamespace(String namespace) throws UserAccessException {
		return dataProviderAccessServiceCore.getDataProviderByNamespace(namespace);
	}

	@Override
	public List<DataProvider> getDataProviders() throws UserAccessException {
		return dataProviderAccessServiceCore.getDataProviders();
	}

	@Override
	public List<DataProviderStatus> getAllDataProviderStatuses() throws UserAccessException {
		return dataProviderAccessServiceCore.getAllDataProviderStatuses();
	}

	@Override
	public List<DataProviderStatus> getDataProviderStatuses(List<String> namespaces) throws UserAccessException {
		// Reads the statuses of only the given namespaces; getAllDataProviderStatuses reads them
		// all.
		return dataProviderAccessServiceCore.getDataProviderStatuses(namespaces);
	}

	@Override
	public Map<String, Integer> getEntriesCount(String namespace) throws UserAccessException {
		return dataProviderAccessServiceCore.getEntriesCount(namespace);
	}

	@Override
	public void deleteDataProvider(String namespace) throws UserAccessException {
		// Deletes by namespace, unlike the overload that takes a whole DataProvider object.
		dataProviderAccessServiceCore.deleteDataProvider(namespace);
	}
}
