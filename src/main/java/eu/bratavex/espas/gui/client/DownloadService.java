/*
 * Declares the synchronous GWT RPC contract, at the "download" path, for file and data download
 * requests. A selection is a Query, or the identifier of one, plus refine options and a date
 * range. For that selection the client can fetch licences, involved provider statuses or
 * extractable parameters, then submit a request, and later track, cancel, resubmit or delete it by
 * request and user identifiers. Methods that declare DownloadManagerException pass it to the
 * caller; over GWT RPC it reaches the async callback's onFailure.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DataDownloadStatus;
import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DownloadManagerException;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.PlotData;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.List;

/**
 * The client side stub for the RPC service of file and data download requests.
 */
@RemoteServiceRelativePath("download")
public interface DownloadService extends RemoteService {

	/**
	 * Each query-based lookup has an overload that takes a query identifier string in place of the
	 * Query object. GWT RPC accepts such overloads as long as the async interface declares the
	 * same pair.
	 */
	List<Vocabulary> getLicences(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, boolean forData) throws DownloadManagerException;
	List<Vocabulary> getLicences(String queryId, List<RefineOption> refineOptions, DateRange selectedDateRange, boolean forData) throws DownloadManagerException;
	/**
	 * download and downloadLocationResultFiles share one parameter list and return nothing, so
	 * progress must be read afterwards through status calls such as getRequestStatus.
	 */
	void download(String userId, String requestName, Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, List<TimePeriodElementValues> timePeriods, List<Vocabulary> agreedLicences, BrowseResults browseResults) throws DownloadManagerException;
	void downloadLocationResultFiles(String userId, String requestName, Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, List<TimePeriodElementValues> timePeriods, List<Vocabulary> agreedLicences, BrowseResults browseResults) throws DownloadManagerException;
	List<DownloadRequest> getRequestsByUserAndType(String userId, String type);
	List<DataProviderStatus> getInvolvedDataProvidersStatus(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange) throws DownloadManagerException;
	List<DataProviderStatus> getInvolvedDataProvidersStatus(String queryId, List<RefineOption> refineOptions, DateRange selectedDateRange) throws DownloadManagerException;
	DownloadStatus getRequestStatus(String requestId, String userId);
	void cancelDownload(String requestId, String userId);
	void resubmitDownload(String requestId, String userId);
	void deleteDownloadRequest(String requestId, String userId);
	List<Vocabulary> getExtractedParameters(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange) throws DownloadManagerException;
	List<Vocabulary> getExtractedParameters(String queryId, List<RefineOption> refineOptions, DateRange selectedDateRange) throws DownloadManagerException;
	/**
	 * The data variants put requestName after the date range, not after userId as download does,
	 * so arguments must be matched by position with care.
	 */
	void downloadData(String userId, Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, String requestName, List<Vocabulary> extractedParameters, List<TimePeriodElementValues> temporalConstraints, List<Vocabulary> agreedLicences, BrowseResults browseResults) throws DownloadManagerException;
	void downloadLocationResultData(String userId, Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, String requestName, List<Vocabulary> extractedParameters, List<TimePeriodElementValues> temporalConstraints, List<Vocabulary> agreedLicences, BrowseResults browseResults) throws DownloadManagerException;
	DataDownloadStatus getDataRequestStatus(String requestId, String userId);
	/**
	 * Declares plain Exception, so any server failure can reach the caller here, not only
	 * DownloadManagerException.
	 */
	PlotData getDataForPlot(String requestId, String xsltName, String userId) throws Exception;
	void resubmitDataDownload(String requestId, String userId);
	void deleteDataDownloadRequest(String requestId, String userId);
}
