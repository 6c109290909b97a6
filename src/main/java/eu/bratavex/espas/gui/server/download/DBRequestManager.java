/*
 * Declares persistence of download requests and queries over search results used when a download
 * is prepared. Requests are stored with saveRequest and looked up or deleted by request id
 * together with user id; the query methods take a raw search query string or a query given as
 * either a Query object or its id string, each narrowed by refine options and a date range. The
 * class-level read-write @Transactional covers every declared method.
 */
package eu.bratavex.espas.gui.server.download;

import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.ResultObservation;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly=false)
public interface DBRequestManager {

  public void saveRequest(DownloadRequest request) throws SQLException, IOException;

  /**
   * Takes both the user id and the request id, so a request is fetched for a given user.
   */
  public DownloadRequest getRequest(String userId, String requestId) throws SQLException;
  
  /**
   * Declares no SQLException, so implementations must report database failures as unchecked
   * exceptions.
   */
  public List<DownloadRequest> getRequestsByUserAndType(String userId, String type);  

  public List<ResultObservation> getResults(String searchQuery) throws SQLException;

  /**
   * The overloads of getLicences, getExtractedParameters and getInvolvedDataProvidersStatus take
   * the same refine options and date range and differ only in whether the query is passed as a
   * Query object or by id.
   */
  public List<Vocabulary> getLicences(Query query, List<RefineOption> refineOptions, DateRange dateRange, boolean forData)
      throws SQLException;

  public List<Vocabulary> getLicences(String queryId, List<RefineOption> refineOptions, DateRange dateRange, boolean forData)
      throws SQLException;

  public List<Vocabulary> getExtractedParameters(Query query, List<RefineOption> refineOptions, DateRange dateRange) throws SQLException;

  public List<Vocabulary> getExtractedParameters(String queryId, List<RefineOption> refineOptions, DateRange dateRange)
      throws SQLException;

  public List<String> getObservationIds(String searchQuery) throws SQLException;

  public List<TimePeriodElementValues> getTemporalConstraints(String searchQuery) throws SQLException;

  public List<DataProviderStatus> getInvolvedDataProvidersStatus(Query query, List<RefineOption> refineOptions, DateRange dateRange)
      throws SQLException;

  public List<DataProviderStatus> getInvolvedDataProvidersStatus(String queryId, List<RefineOption> refineOptions, DateRange dateRange)
      throws SQLException;
  
  /**
   * Its parameters come in a different order from getRequest, requestId before userId, and it also
   * declares no checked exception.
   */
  public void deleteRequest(String requestId, String userId, String type);

}
