/*
 * Declares the asynchronous GWT RPC interface that client code uses to reach the download service.
 * Every method returns void, takes the synchronous method's arguments plus a trailing
 * AsyncCallback, and delivers its result or failure later through that callback. Calls fall into
 * three groups: licence and provider lookups for a search, file download requests, and data
 * download requests. The two kinds of request are handled afterwards by request id and user id.
 * The nested Util class hands out one lazily created proxy that all callers share.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DataDownloadStatus;
import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.PlotData;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.List;

public interface DownloadServiceAsync  {

	/**
	 * The two overloads differ only in how the search is identified: this one takes a full Query
	 * object, and the next takes a stored query id string. The other arguments are the same.
	 */
	public void getLicences(Query query, List<RefineOption> refineOptions, DateRange dateRange, boolean forData, AsyncCallback<List<Vocabulary>> callback);
	public void getLicences(String queryId, List<RefineOption> refineOptions, DateRange dateRange, boolean forData, AsyncCallback<List<Vocabulary>> callback);
	public void getRequestsByUserAndType(String userId, String type, AsyncCallback<List<DownloadRequest>> callback);
	public void getInvolvedDataProvidersStatus(Query query, List<RefineOption> refineOptions, DateRange dateRange, AsyncCallback<List<DataProviderStatus>> callback);
	public void getInvolvedDataProvidersStatus(String queryId, List<RefineOption> refineOptions, DateRange dateRange, AsyncCallback<List<DataProviderStatus>> callback);
	/**
	 * The callback receives Void, so no request id comes back from this call. A caller learns of
	 * the new request only through a later call such as getRequestsByUserAndType.
	 */
	public void download(String userId, String requestName, Query query, List<RefineOption> refineOptions, DateRange dateSearchRange, List<TimePeriodElementValues> timePeriodElementsValues, List<Vocabulary> agreedLicences, BrowseResults browseResults, AsyncCallback<Void> callback);
	public void downloadLocationResultFiles(String userId,
			String requestName, Query currentQuery,
			List<RefineOption> currentRefineOptions, DateRange dateRange,
			List<TimePeriodElementValues> timePeriodOptions,
			List<Vocabulary> agreedLicences, BrowseResults browseResults,
			AsyncCallback<Void> callback);
	public void getRequestStatus(String requestId, String userId, AsyncCallback<DownloadStatus> callback);
	public void cancelDownload(String requestId, String userId, AsyncCallback<Void> callback);
	public void resubmitDownload(String requestId, String userId, AsyncCallback<Void> callback);
	public void deleteDownloadRequest(String requestId, String userId, AsyncCallback<Void> callback);
	public void getExtractedParameters(Query query, List<RefineOption> refineOptions, DateRange dateRange, AsyncCallback<List<Vocabulary>> callback);
	public void getExtractedParameters(String queryId, List<RefineOption> refineOptions, DateRange dateRange, AsyncCallback<List<Vocabulary>> callback);
	/**
	 * Data downloads also carry a list of extracted parameters, the same Vocabulary type that
	 * getExtractedParameters returns. The request name sits after the date range here, unlike in
	 * download, so check argument order when calling.
	 */
	public void downloadData(String userId, Query query,
			List<RefineOption> refineOptions, DateRange dateSearchRange, String requestName, List<Vocabulary> extractedParameters, List<TimePeriodElementValues> temporalConstraints, List<Vocabulary> agreedLicences, BrowseResults browseResults, AsyncCallback<Void> callback);
	public void downloadLocationResultData(String userId,
			Query currentQuery, List<RefineOption> currentRefineOptions,
			DateRange dateRange, String requestName, List<Vocabulary> extractedParameters, List<TimePeriodElementValues> temporalConstraints,
			List<Vocabulary> agreedLicences, BrowseResults browseResults,
			AsyncCallback<Void> callback);
	public void getDataRequestStatus(String requestId, String userId, AsyncCallback<DataDownloadStatus> callback);
	/**
	 * Works on an existing data request; xsltName is sent along with the request and user ids.
	 */
	public void getDataForPlot(String requestId, String xsltName, String userId, AsyncCallback<PlotData> callback);
	public void resubmitDataDownload(String requestId, String userId, AsyncCallback<Void> callback);
	public void deleteDataDownloadRequest(String requestId, String userId, AsyncCallback<Void> callback);
	
	/**
	 * Utility class to get the RPC Async interface from client-side code
	 */
	public static final class Util { 
		/**
		 * The single cached proxy; it is null until the first getInstance call.
		 */
		private static DownloadServiceAsync instance;

		/**
		 * Not synchronized. GWT client code runs on the browser's single thread, so the null check
		 * cannot race and every caller gets the same proxy.
		 */
		public static final DownloadServiceAsync getInstance(){
			if ( instance == null ) {
				// GWT.create on the synchronous DownloadService interface yields the generated
				// async proxy, which is why the cast to this interface holds.
				instance = (DownloadServiceAsync) GWT.create( DownloadService.class );
			}
			return instance;
		}

		private Util() {
			// Utility class should not be instanciated
		}
	}

}
