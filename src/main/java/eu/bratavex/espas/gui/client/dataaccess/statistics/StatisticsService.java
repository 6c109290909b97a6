/*
 * GWT RPC interface, served at the "statistics" path relative to the module base, returning the
 * system's overview Statistics.
 */
package eu.bratavex.espas.gui.client.dataaccess.statistics;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.Statistics;

@RemoteServiceRelativePath("statistics")
public interface StatisticsService extends RemoteService {
	Statistics getOverviewStatistics();
}
