/*
 * Asynchronous client interface for fetching the overview statistics; the result or the failure
 * arrives through the callback.
 */
package eu.bratavex.espas.gui.client.dataaccess.statistics;

import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.Statistics;

/**
 * The async counterpart of <code>StatisticsService</code>.
 */
public interface StatisticsServiceAsync {

	void getOverviewStatistics(AsyncCallback<Statistics> callback);
}
