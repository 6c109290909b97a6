/*
 * Serves the search-options calls of a GWT RPC interface by handing each one to a
 * SearchOptionsServiceCore bean that init looks up in the web application's Spring context. Save
 * and both lookups log checked exceptions and return null. Update and delete log the exception and
 * rethrow it as a RuntimeException, so the caller sees the failure. init must complete before any
 * call, because the delegate field stays null until then.
 */
package eu.bratavex.espas.gui.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.SearchOptionsService;
import eu.bratavex.espas.gui.shared.SearchOptions;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Implements the basic functionality for saving/retrieving search options;
 * 
 */
public class SearchOptionsServiceImpl extends RemoteServiceServlet implements
		SearchOptionsService {
	
	private static Logger logger = Logger.getLogger(SearchOptionsServiceImpl.class);
	
	/**
	 * Shared by every request the servlet serves; assigned once in init.
	 */
	private SearchOptionsServiceCore searchOptionsServiceCore = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Reads the Spring context attached to this servlet context, so that context must be
		// started before the servlet is initialised.
		ApplicationContext datasourceContext = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		// The bean must exist under this name and be a SearchOptionsServiceCore, or init fails
		// with a Spring or cast exception.
		searchOptionsServiceCore = (SearchOptionsServiceCore)datasourceContext.getBean("espas.gui.searchOptionsServiceCore");
	}	

	@Override
	public String saveSearchOptions(SearchOptions searchOptions) {
		try {
			return searchOptionsServiceCore.saveSearchOptions(searchOptions);
		} catch(IOException ioe) {
			logger.error("IO Exception saving search options", ioe);
		} catch(SQLException sqle) {
			logger.error("SQL Exception saving search options", sqle);
		}
		// Reached only after a logged exception, so null here means the save failed.
		return null;
	}

	@Override
	public SearchOptions getSearchOptionsById(String searchOptionsId) {
		try {
			return searchOptionsServiceCore.getSearchOptionsById(searchOptionsId);
		} catch (SQLException sqle) {
			logger.error("SQL Exception getting search options", sqle);
		} catch (IOException ioe) {
			logger.error("IO Exception getting search options", ioe);
		} catch (ClassNotFoundException cnfe) {
			logger.error("ClassNotFound Exception getting search options", cnfe);
		}
		// A null result stands both for a failed lookup and for an id with no row, because the
		// delegate also returns null for the latter.
		return null;
	}

	@Override
	public List<SearchOptions> getLocationSearchOptionsByUser(String userId) {
		try {
			return searchOptionsServiceCore.getLocationSearchOptionsByUser(userId);
		} catch (SQLException sqle) {
			logger.error("SQL Exception getting search options", sqle);
		} catch (IOException ioe) {
			logger.error("IO Exception getting search options", ioe);
		} catch (ClassNotFoundException cnfe) {
			logger.error("ClassNotFound Exception getting search options", cnfe);
		}
		// Null here means failure, whereas a user with no records gets an empty list from the
		// delegate.
		return null;
	}

	@Override
	public void updateSearchOptions(SearchOptions searchOptions) {
		try {
			searchOptionsServiceCore.updateSearchOptions(searchOptions);
		} catch(SQLException sqle) {
			logger.error("SQL Exception updating search options", sqle);
			// Rethrown as unchecked so that the failure reaches the caller instead of ending in
			// the log.
			throw new RuntimeException("Updating search options failed", sqle);
		} catch(IOException ioe) {
			logger.error("IO Exception updating search options", ioe);
			throw new RuntimeException("Updating search options failed", ioe);
		}		
	}

	@Override
	public void deleteLocationSearchOptions(String searchOptionsId) {
		try {
			searchOptionsServiceCore.deleteLocationSearchOptions(searchOptionsId);
		} catch(SQLException sqle) {
			logger.error("SQL Exception deleting location search options", sqle);
			// Only SQLException needs handling, as the delegate's delete declares no other checked
			// exception.
			throw new RuntimeException("Deleting location search options failed", sqle);
		}		
	}
}
