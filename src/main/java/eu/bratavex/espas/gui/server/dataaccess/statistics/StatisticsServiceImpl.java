/*
 * Serves the statistics overview to GWT RPC clients by gathering seven result lists from
 * StatisticsServiceCore into one Statistics object. The servlet is built by the container, so init
 * looks the core up in the web application's Spring context rather than having it injected.
 * getOverviewStatistics then calls the core queries one after another; any SQLException stops the
 * sequence, is logged, and is rethrown unchecked.
 */
package eu.bratavex.espas.gui.server.dataaccess.statistics;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.googlecode.ehcache.annotations.Cacheable;

import eu.bratavex.espas.gui.client.dataaccess.statistics.StatisticsService;
import eu.bratavex.espas.gui.shared.Statistics;

import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Transactional(readOnly = false)
public class StatisticsServiceImpl extends RemoteServiceServlet implements StatisticsService {

  private static Logger logger = Logger.getLogger(StatisticsServiceImpl.class);

  private StatisticsServiceCore core;

  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    ApplicationContext datasourceContext = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
    // getBean throws if no bean named "espas.gui.statisticsCore" exists, so the servlet fails to
    // initialise instead of running with a null core.
    core = (StatisticsServiceCore) datasourceContext.getBean("espas.gui.statisticsCore");
  }

  @Override
  @Cacheable(cacheName = "espas.gui.statistics")
  public Statistics getOverviewStatistics() {
    Statistics statistics = new Statistics();
    try {
      statistics.setObservationsPerInstrumentType(core.getObservationsPerInstrumentType());
      statistics.setObservationsPerComputationType(core.getObservationsPerComputationType());
      statistics.setInstrumentsPerInstrumentType(core.getInstrumentsPerInstrumentType());
      statistics.setComputationsPerComputationType(core.getComputationsPerComputationType());
      statistics.setObservationsPerYear(core.getObservationsPerYear());
      statistics.setObservationsPerDataProvider(core.getObservationsPerDataProvider());
      statistics.setObservationsPerDataProviderMap(core.getObservationsPerDataProviderMap());
    } catch (SQLException e) {
      logger.error("Error executing queries getting statistics", e);
      // getOverviewStatistics declares no checked exceptions, so the SQLException has to be
      // wrapped before it can propagate to the RPC layer.
      throw new RuntimeException("Error executing queries getting statistics", e);
    }
    return statistics;
  }

}
