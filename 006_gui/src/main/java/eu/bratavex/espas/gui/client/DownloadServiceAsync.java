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

	public void getLicences(Query query, List<RefineOption> refineOptions, DateRange dateRange, boolean remote, AsyncCallback<List<Vocabulary>> callback);
	public void getLicences(String request_id, List<RefineOption> refineOptions, DateRange dateRange, boolean remote, AsyncCallback<List<Vocabulary>> callback);
	public void getRequestsByUserAndType(String username, String type, AsyncCallback<List<DownloadRequest>> callback);
	public void getInvolvedDataProvidersStatus(Query query, List<RefineOption> refineOptions, DateRange dateRange, AsyncCallback<List<DataProviderStatus>> callback);
	public void getInvolvedDataProvidersStatus(String request_id, List<RefineOption> refineOptions, DateRange dateRange, AsyncCallback<List<DataProviderStatus>> callback);
	public void download(String remotename, String foldername, Query query, List<RefineOption> refineOptions, DateRange dateSearchRange, List<TimePeriodElementValues> timePeriodElementsValues, List<Vocabulary> followUpTerms, BrowseResults browseResults, AsyncCallback<Void> callback);
	public void downloadLocationResultFiles(String remoteName,
			String foldername, Query currentQuery,
			List<RefineOption> currentRefineOptions, DateRange dateRange,
			List<TimePeriodElementValues> timePeriodOptions,
			List<Vocabulary> currentAdvancedOptions, BrowseResults browseResults,
			AsyncCallback<Void> callback);
	public void getRequestStatus(String remotename, String dateOfRequest, AsyncCallback<DownloadStatus> callback);
	public void cancelDownload(String remotename, String dateOfRequest, AsyncCallback<Void> callback);
	public void resubmitDownload(String remotename, String dateOfRequest, AsyncCallback<Void> callback);
	public void deleteDownloadRequest(String remotename, String dateOfRequest, AsyncCallback<Void> callback);
	public void getExtractedParameters(Query query, List<RefineOption> refineOptions, DateRange dateRange, AsyncCallback<List<Vocabulary>> callback);
	public void getExtractedParameters(String request_id, List<RefineOption> refineOptions, DateRange dateRange, AsyncCallback<List<Vocabulary>> callback);
	public void downloadData(String remotename, Query query,
			List<RefineOption> refineOptions, DateRange dateSearchRange, String tableName, List<Vocabulary> parameters, List<TimePeriodElementValues> timePeriodElementsValues, List<Vocabulary> followUpTerms, BrowseResults browseResults, AsyncCallback<Void> callback);
	public void downloadLocationResultData(String remoteName,
			Query currentQuery, List<RefineOption> currentRefineOptions,
			DateRange dateRange, String foldername, List<Vocabulary> parameters, List<TimePeriodElementValues> timePeriodOptions,
			List<Vocabulary> currentAdvancedOptions, BrowseResults browseResults,
			AsyncCallback<Void> callback);
	public void getDataRequestStatus(String remotename, String dateOfRequest, AsyncCallback<DataDownloadStatus> callback);
	public void getDataForPlot(String foldername, String remotename, String parameter, AsyncCallback<PlotData> callback);
	public void resubmitDataDownload(String remotename, String dateOfRequest, AsyncCallback<Void> callback);
	public void deleteDataDownloadRequest(String remotename, String dateOfRequest, AsyncCallback<Void> callback);
	
	/**
	 * Utility class to get the RPC Async interface from client-side code
	 */
	public static final class Util { 
		private static DownloadServiceAsync instance;

		public static final DownloadServiceAsync getInstance(){
			if ( instance == null ) {
				instance = (DownloadServiceAsync) GWT.create( DownloadService.class );
			}
			return instance;
		}

		private Util() {
			// Utility class should not be instanciated
		}
	}

}
