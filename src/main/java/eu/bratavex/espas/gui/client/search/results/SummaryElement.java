/*
 * Builds the results-page toolbar that shows the observation count and offers dataset-file
 * download, data-value download, a data providers' status view and result sharing. Each action
 * first dims the browse results through ResultsPage. It then makes an asynchronous DownloadService
 * or SearchOptionsService call with the query, refine options and selected date range of the
 * BrowseResults given to the constructor, and undims when the reply arrives. The two download
 * actions need User.currentUser; without it, loginUser shows a login modal whose success handler
 * resumes the chosen download. A download runs in order: fetch licences, show a form, then send
 * the request when its button is pressed, reporting the outcome in one shared message modal.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.DropdownButton;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.BackdropType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.CalendarUtil;

import eu.bratavex.espas.gui.client.DownloadService;
import eu.bratavex.espas.gui.client.DownloadServiceAsync;
import eu.bratavex.espas.gui.client.MainMenu;
import eu.bratavex.espas.gui.client.SearchOptionsService;
import eu.bratavex.espas.gui.client.SearchOptionsServiceAsync;
import eu.bratavex.espas.gui.client.UserInfoElement;
import eu.bratavex.espas.gui.client.search.form.Chronology;
import eu.bratavex.espas.gui.client.search.form.Constraint;
import eu.bratavex.espas.gui.client.search.form.TimePeriodConstraint;
import eu.bratavex.espas.gui.client.search.results.datadownload.DataDownloadForm;
import eu.bratavex.espas.gui.client.support.dataproviderstatus.DataProviderStatusesWidget;
import eu.bratavex.espas.gui.client.user.management.UserLoginForm;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DoubleDateRange;
import eu.bratavex.espas.gui.shared.DownloadManagerException;
import eu.bratavex.espas.gui.shared.SearchOptions;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Summary Element of the Results to be downloaded; namely the number of results to be displayed and a download button
 * 
 */
public class SummaryElement implements IsWidget{

	//Panels
	private FlowPanel summaryPanel = new FlowPanel();

	//Elements of the panel
	private String contents = null;
	/**
	 * Renders the observation count; its markup is set once in the constructor, so it shows the
	 * count of the BrowseResults passed in at construction.
	 */
	private HTML summaryElement = new HTML();
	/**
	 * Holds the two NavLinks below; which one is clicked decides whether loginUser later resumes
	 * download() or downloadData().
	 */
	private DropdownButton downloadsButton = new DropdownButton();
	private NavLink downloadFiles = new NavLink();
	private NavLink downloadData = new NavLink();
	private Button publishButton = new Button();
	private Button dataProviderStatus = new Button();
	/**
	 * Supplies the query, refine options, double date range and observation count for every
	 * service call, and is also sent whole with download requests and saved search options.
	 */
	private BrowseResults browseResults;

	//modal to inform user for problems/progress
	private Modal messageModal = new Modal();
	/**
	 * The label and both alerts live in messageModal and are reused by every message path, and
	 * each path sets all three visibilities so that text from an earlier message is not left
	 * showing.
	 */
	private HTML messageModalLabel = new HTML();
	private Alert messageModalErrorAlert = new Alert();
	private Alert messageModalWarningAlert = new Alert();
	
	//service related to downloads
	private DownloadServiceAsync downloadService = GWT.create(DownloadService.class);
	/**
	 * Stores search options for sharing; the string it returns is handed to ShareResultsModal.
	 */
	private SearchOptionsServiceAsync searchOptionsService = GWT.create(SearchOptionsService.class);

	/**
	 * Builds every widget and handler once; the handlers read the stored browseResults at click
	 * time rather than copying values out of it.
	 */
	public SummaryElement(BrowseResults browseResults){
		this.browseResults = browseResults;
		int noOfObservations = browseResults.getNoOfObservations();
		
		//summary element html content
		contents = "<div class=\"noOfObservationsLabel\"> Number of Observations : <strong> " + noOfObservations + "</strong></div>";
		// The count is concatenated into markup, so setHTML is used to render the strong tag
		// rather than showing it as text.
		summaryElement.setHTML(contents);
		summaryElement.addStyleName("inlineBlock");
		
		//downloads button
		downloadsButton.setIcon(IconType.DOWNLOAD_ALT);
		downloadsButton.setText("Download");
		downloadsButton.addStyleName("espasDropDownButton");
		downloadsButton.addStyleName("inlineBlock");
		// Items appear in the order added: dataset files first, then data values.
		downloadsButton.add(downloadFiles);
		downloadsButton.add(downloadData);
		
		//Download Files
		downloadFiles.setText("Dataset files");
		downloadFiles.addClickHandler(new ClickHandler() {

			// Dims the results first. The download() or downloadData() callbacks undim them. When
			// the user is not logged in, loginUser undims them for the login prompt and dims them
			// again when loginSucceeded starts the download.
			public void onClick(ClickEvent event)
			{
				//Dim the results
				ResultsPage.getInstance().dimBrowseResults();
				
				//prepare the panel(s)
				if(User.currentUser != null){
					// Runs the dataset-file chain with the results still dimmed; download() undims
					// them when the licences reply arrives.
					download();
				}
				else
				{		
					loginUser(false);
				}
			}
		});

		//Download data
		downloadData.setText("Data values");
		// Same dim-then-branch pattern as for dataset files, but passes true to loginUser so that
		// a later login resumes downloadData() instead of download().
		downloadData.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event)
			{
				//Dim the results
				ResultsPage.getInstance().dimBrowseResults();
				
				if(User.currentUser != null){
					downloadData();
				}
				else
				{				
					loginUser(true);
				}
			}
		});
		
		//publish results
		publishButton.setText("Share your results");
		publishButton.setIcon(IconType.SHARE);
		publishButton.addStyleName("espasPublishButton");
		publishButton.addStyleName("inlineBlock");
		publishButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event)
			{
				//Dim the results
				ResultsPage.getInstance().dimBrowseResults();
				
				SearchOptions searchOptions = new SearchOptions();
				// Visitors who are not logged in are saved under the user id "guest", so sharing
				// works without a login.
				searchOptions.setUserId(User.currentUser == null ? "guest" : User.currentUser.getEmail());
				searchOptions.setDate(new Date());
				searchOptions.setType("results");
				searchOptions.setBrowseResults(browseResults);
				// The selected range is only set when the results carry a DoubleDateRange;
				// otherwise SearchOptions gets no range.
				if(browseResults.getDoubleDateRange() != null){
					searchOptions.setSelectedDateRange(browseResults.getDoubleDateRange().getSelectedDateRange());
				}
				
				//save search options
				searchOptionsService.saveSearchOptions(searchOptions, new AsyncCallback<String>(){
					@Override
					public void onFailure(Throwable caught) {
						//Undim the results
						ResultsPage.getInstance().unDimBrowseResults();
						
						// On failure the share modal still opens, receiving null for both
						// arguments in place of the saved id and the "results" type.
						ShareResultsModal shareResultsModal = new ShareResultsModal(null, null);
						shareResultsModal.show();
					}
	
					@Override
					public void onSuccess(String result) {
						//Undim the results
						ResultsPage.getInstance().unDimBrowseResults();
						
						// The string returned by saveSearchOptions, together with the type
						// "results", is what ShareResultsModal is given to share.
						ShareResultsModal shareResultsModal = new ShareResultsModal(result, "results");
						shareResultsModal.show();
					}
				});
			}
		});
		
		//show data providers status for the requested data
		dataProviderStatus.setText("Data Providers' status");
		dataProviderStatus.setIcon(IconType.SIGNAL);
		dataProviderStatus.addStyleName("dataProviderStatusButton");
		dataProviderStatus.addStyleName("inlineBlock");
		dataProviderStatus.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event)
			{
				//Dim the results
				ResultsPage.getInstance().dimBrowseResults();
				
				// Same null guard as in the download methods: without a DoubleDateRange the status
				// request receives a null range.
				DoubleDateRange doubleDateRange = browseResults.getDoubleDateRange();
				DateRange selectedDateRange = null;
				if(doubleDateRange != null){
					selectedDateRange = doubleDateRange.getSelectedDateRange();
				}
				
				downloadService.getInvolvedDataProvidersStatus(browseResults.getQuery(), browseResults.getRefineOptions(), selectedDateRange, new AsyncCallback<List<DataProviderStatus>>(){
					
					public void onFailure(Throwable caught) {
						//Undim the results
						ResultsPage.getInstance().unDimBrowseResults();
						
						// A fresh modal is built for each reply instead of using messageModal, so
						// status views never touch the shared download message widgets.
						Modal dataProviderStatusModal = new Modal();
						dataProviderStatusModal.setTitle("Data Providers' Status");
						dataProviderStatusModal.setAnimation(true);
						dataProviderStatusModal.setBackdrop(BackdropType.STATIC);
						
						Alert errorAlert = new Alert();
						errorAlert.setType(AlertType.ERROR);
						errorAlert.setClose(false);
						errorAlert.setText("System error getting data providers' status.");
						
						dataProviderStatusModal.add(errorAlert);
						dataProviderStatusModal.show();
					}
					
					public void onSuccess(List<DataProviderStatus> dataProviderStatuses) {
						//Undim the results
						ResultsPage.getInstance().unDimBrowseResults();
						
						Modal dataProviderStatusModal = new Modal();
						dataProviderStatusModal.setTitle("Data Providers' Status");
						dataProviderStatusModal.setAnimation(true);
						dataProviderStatusModal.setBackdrop(BackdropType.STATIC);
						
						// The returned status list is rendered by DataProviderStatusesWidget and
						// placed inside the new modal.
						DataProviderStatusesWidget dataProviderStatusesWidget = new DataProviderStatusesWidget(dataProviderStatuses);
						
						dataProviderStatusModal.add(dataProviderStatusesWidget.asWidget());
						dataProviderStatusModal.show();
						
					}
				});
				
				
			}
			
		});


							
		//add everything to the main panel
		summaryPanel.addStyleName("downloadComp");
		// Add order fixes the on-screen order: count, Download dropdown, status button, share
		// button.
		summaryPanel.add(summaryElement);
		summaryPanel.add(downloadsButton);
		summaryPanel.add(dataProviderStatus);
		summaryPanel.add(publishButton);

		
		//modal messages
		messageModal.addStyleName("messageModal");
		messageModal.setAnimation(true);
		// A STATIC bootstrap backdrop keeps the modal open when the user clicks outside it, so
		// messages are closed only through the modal itself.
		messageModal.setBackdrop(BackdropType.STATIC);
		messageModalLabel.addStyleName("dataDownloadPopupLabel");
		messageModalErrorAlert.setType(AlertType.ERROR);
		// Both alerts start hidden; each message path later shows only the one it uses.
		messageModalErrorAlert.setVisible(false);
		messageModalErrorAlert.setClose(false);
		messageModalWarningAlert.setType(AlertType.WARNING);
		messageModalWarningAlert.setVisible(false);
		messageModalWarningAlert.setClose(false);
		messageModal.add(messageModalErrorAlert);
		messageModal.add(messageModalWarningAlert);
		messageModal.add(messageModalLabel);		

	}

	@Override
	public Widget asWidget()
	{
		// Only the toolbar panel is returned; messageModal and the other modals are shown on their
		// own.
		return summaryPanel;
	}

	/**
	 * Dataset-file chain: fetch licences with false as the fourth argument (the data-values chain
	 * passes true), show DatasetFilesDownloadForm, and send the request when its button is
	 * pressed. Expects the results to be dimmed on entry and undims them in either licences reply.
	 */
	private void download(){

		//get selected date range
		DoubleDateRange doubleDateRange = browseResults.getDoubleDateRange();
		DateRange selectedDateRange = null;
		if(doubleDateRange != null){
			selectedDateRange = doubleDateRange.getSelectedDateRange();
		}
		// Final copy so the nested anonymous callbacks can capture the possibly null range.
		final DateRange finalSelectedDateRange = selectedDateRange;

		
		
		//get the licences user has to agree to in order to proceed
		downloadService.getLicences(browseResults.getQuery(), browseResults.getRefineOptions(), finalSelectedDateRange, false, new AsyncCallback<List<Vocabulary>>(){

			public void onFailure(Throwable caught) {
				//Undim the results
				ResultsPage.getInstance().unDimBrowseResults();
				
				messageModal.setTitle("Dataset Files Download");
				messageModalErrorAlert.setVisible(false);
				messageModalWarningAlert.setVisible(false);
				messageModalLabel.setVisible(true);
				// Failure to get licences ends the chain here; no form is shown and the user must
				// click Download again.
				messageModalLabel.setText("Failed to retrieve the licences for the files you requested. Please try again");
				messageModal.show();
			}

			public void onSuccess(final List<Vocabulary> licences) {
				//Undim the results
				ResultsPage.getInstance().unDimBrowseResults();
				
				// The form lists the licences to agree to; the listener attached below receives
				// the agreed subset and a request name.
				final DatasetFilesDownloadForm datasetFilesDownloadForm = new DatasetFilesDownloadForm(licences);	
				datasetFilesDownloadForm.show();
				DatasetFilesDownloadForm.DownloadButtonListener downloadButtonListener = new DatasetFilesDownloadForm.DownloadButtonListener(){
					@Override
					public void buttonSelected(List<Vocabulary> agreedLicences, String requestName)
					{
						// Shows the form's loader while the request runs; both outcomes hide the
						// form before showing messageModal.
						datasetFilesDownloadForm.addLoader();
					
						//retrieve the periods from the chronology
						List<? extends Constraint> constraints = Chronology.getInstance().getConstraints();
						TimePeriodConstraint tpc = null;
						// Only the first TimePeriodConstraint is used; break stops the scan. With
						// none, timePeriods stays empty and is sent empty.
						for(Constraint c : constraints){
							if(c instanceof TimePeriodConstraint){
								tpc = (TimePeriodConstraint)c;
								break;
							}
						}
						
						List<TimePeriodElementValues> timePeriods = new ArrayList<TimePeriodElementValues> ();
						//chronology user selected time periods
						if(tpc != null){
							timePeriods.addAll(tpc.getTimePeriodElementValues());
						}
						
						
						//Perform the actual download operation
						downloadService.download(User.currentUser.getEmail(), requestName, browseResults.getQuery(), browseResults.getRefineOptions(), finalSelectedDateRange, timePeriods, agreedLicences, browseResults, new AsyncCallback<Void>(){

							public void onFailure(Throwable t) {
								datasetFilesDownloadForm.hide();
									
								messageModal.setTitle("Dataset Files Download");
								messageModalErrorAlert.setVisible(false);
								messageModalWarningAlert.setVisible(false);
								messageModalLabel.setVisible(true);
								// Error codes map to messages: REQUEST_ALREADY_EXISTS puts the
								// exception's message into the text as the time of the earlier
								// request, TERMS_NOT_AGREED explains that no observation matches
								// the chosen licences, and any other code or other throwable gets
								// a generic retry message.
								if(t instanceof DownloadManagerException){
									DownloadManagerException dme = (DownloadManagerException)t;
									if(dme.getErrorCode().equals(DownloadManagerException.ErrorCode.REQUEST_ALREADY_EXISTS)){
										messageModalLabel.setText("You already made this request at: " + dme.getMessage() + ". Please go to MyAccount to monitor its progress.");
									}
									else if(dme.getErrorCode().equals(DownloadManagerException.ErrorCode.TERMS_NOT_AGREED)){
										messageModalLabel.setText("Your request could not proceed because no observations match with your selected licences.");
									}
									else{
										messageModalLabel.setText("Failed to process your request. Please try again.");
									}
								}
								else{
									messageModalLabel.setText("Failed to process your request. Please try again.");
								}
								messageModal.show();
							}

							public void onSuccess(Void result) {
								datasetFilesDownloadForm.hide();
									
								messageModal.setTitle("Dataset Files Download");
								messageModalErrorAlert.setVisible(false);
								messageModalWarningAlert.setVisible(false);
								messageModalLabel.setVisible(true);
								
								// setHTML is needed for the link; it is built from
								// GWT.getHostPageBaseURL(), so it resolves against the host page
								// and opens myAccount.html at the myDatasetFileDownloads anchor in
								// a new tab.
								messageModalLabel.setHTML("Your request is being processed. An e-mail notification will be sent to you once it is completed. You can also go to <a target=\"_blank\" href=\""
																																								+ GWT.getHostPageBaseURL() + "myAccount.html#myDatasetFileDownloads\">" 
																																								+ "MyAccount -> My Dataset File Downloads</a> to monitor its progress."); 
								messageModal.show();
								
							}
						});
					}
				};

				datasetFilesDownloadForm.setDownloadButtonListener(downloadButtonListener);
			}

		});
		
		
	}
	
	
	/**
	 * Data-values chain: check the 30-day limit locally, fetch licences with true, fetch the
	 * extracted parameters, then show DataDownloadForm and send downloadData on its button. A
	 * failed limit check shows an error without any service call.
	 */
	private void downloadData(){
		
		//get selected date range
		DoubleDateRange doubleDateRange = browseResults.getDoubleDateRange();
		DateRange selectedDateRange = null;
		if(doubleDateRange != null){
			selectedDateRange = doubleDateRange.getSelectedDateRange();
		}
		final DateRange finalSelectedDateRange = selectedDateRange;
		
		
		//check the time periods for this request
		//retrieve the periods from the Chronology
		List<? extends Constraint> constraints = Chronology.getInstance().getConstraints();
		TimePeriodConstraint tpc = null;
		for(Constraint c : constraints){
			if(c instanceof TimePeriodConstraint){
				tpc = (TimePeriodConstraint)c;
				break;
			}
		}
		
		final List<TimePeriodElementValues> timePeriods = new ArrayList<TimePeriodElementValues> ();
		//chronology user selected time periods
		if(tpc != null){
			timePeriods.addAll(tpc.getTimePeriodElementValues());
		}
		
		//calculate the actual days the user keeps in chronology
		int days = 0;
		if(!timePeriods.isEmpty()){
			for(TimePeriodElementValues timePeriod : timePeriods){
				days += CalendarUtil.getDaysBetween(timePeriod.getFromDate(), timePeriod.getToDate());
			}
		}
		//calculate the actual days the user keeps in result browse panel
		int selectedDays = 0;
		// Days spanned by the selected browse range, from its min to its max date.
		if(finalSelectedDateRange != null)
			selectedDays = CalendarUtil.getDaysBetween(finalSelectedDateRange.getMinDate(), finalSelectedDateRange.getMaxDate());
		else
			selectedDays=32;
		
		
		//data values can be downloaded for at most 30 days
		if(  (!timePeriods.isEmpty() && days<=30) || selectedDays<=30  ){
			
		//get the licences user has to agree to in order to proceed
		downloadService.getLicences(browseResults.getQuery(), browseResults.getRefineOptions(), finalSelectedDateRange, true, new AsyncCallback<List<Vocabulary>>(){

			public void onFailure(Throwable caught) {
				//Undim the results
				ResultsPage.getInstance().unDimBrowseResults();
				
				messageModal.setTitle("Data Values Download");
				messageModalErrorAlert.setVisible(false);
				messageModalWarningAlert.setVisible(false);
				messageModalLabel.setVisible(true);
				messageModalLabel.setText("Failed to retrieve the licences for the files you requested. Please try again");
				messageModal.show();
			}

			// The results stay dimmed across this second call; they are undimmed only when the
			// extracted-parameters reply arrives.
			public void onSuccess(final List<Vocabulary> licences) {
				downloadService.getExtractedParameters(browseResults.getQuery(), browseResults.getRefineOptions(), finalSelectedDateRange, new AsyncCallback<List<Vocabulary>>(){

					public void onFailure(Throwable caught) {
						//Undim the results
						ResultsPage.getInstance().unDimBrowseResults();
						
						messageModal.setTitle("Data Values Download");
						messageModalErrorAlert.setVisible(false);
						messageModalWarningAlert.setVisible(false);
						messageModalLabel.setVisible(true);
						messageModalLabel.setText("Failed to retrieve the available observed properties. Please try again");
						messageModal.show();
					}

					public void onSuccess(final List<Vocabulary> observedProperties) {
						//Undim the results
						ResultsPage.getInstance().unDimBrowseResults();
						
						// With no extracted parameters, a warning replaces the form, pointing the
						// user to dataset-file download.
						if(observedProperties.isEmpty()){
							messageModal.setTitle("Data Values Download");
							messageModalErrorAlert.setVisible(false);
							messageModalWarningAlert.setVisible(true);
							messageModalLabel.setVisible(false);
							messageModalWarningAlert.setText("No extracted parameters are offered for these results. You can use download of dataset files instead.");
							messageModal.show();
						}
						else{
							// The form offers the observed properties and licences; its listener
							// receives the user's selected properties, agreed licences and request
							// name.
							final DataDownloadForm dataDownloadForm = new DataDownloadForm(observedProperties, licences) ;	
							dataDownloadForm.show();
							DataDownloadForm.DownloadButtonListener downloadButtonListener = new DataDownloadForm.DownloadButtonListener(){

								@Override
								public void buttonSelected(List<Vocabulary> selectedObservedProperties, List<Vocabulary> agreedLicences, String requestName)
								{
									// Loader shows while downloadData runs; both outcomes hide the
									// form first.
									dataDownloadForm.addLoader();
									
									//Perform the actual download operation
									downloadService.downloadData(User.currentUser.getEmail(), browseResults.getQuery(), browseResults.getRefineOptions(), finalSelectedDateRange, requestName, selectedObservedProperties, timePeriods, agreedLicences, browseResults, new AsyncCallback<Void>(){

										// Same error-code mapping as the dataset-file request.
										public void onFailure(Throwable t){
											dataDownloadForm.hide();
												
											messageModal.setTitle("Data Values Download");
											messageModalErrorAlert.setVisible(false);
											messageModalWarningAlert.setVisible(false);
											messageModalLabel.setVisible(true);
											if(t instanceof DownloadManagerException){
												DownloadManagerException dme = (DownloadManagerException)t;
												if(dme.getErrorCode().equals(DownloadManagerException.ErrorCode.REQUEST_ALREADY_EXISTS)){
													messageModalLabel.setText("You already made this request at: " + dme.getMessage() + ". Please go to MyAccount to monitor its progress.");
												}
												else if(dme.getErrorCode().equals(DownloadManagerException.ErrorCode.TERMS_NOT_AGREED)){
													messageModalLabel.setText("Your request could not proceed because no observations match with your selected licences.");
												}
												else{
													messageModalLabel.setText("Failed to process your request. Please try again.");
												}
											}
											else{
												messageModalLabel.setText("Failed to process your request. Please try again.");
											}
											messageModal.show();
										}

										public void onSuccess(Void result){
											dataDownloadForm.hide();
												
											messageModal.setTitle("Data Values Download");
											messageModalErrorAlert.setVisible(false);
											messageModalWarningAlert.setVisible(false);
											messageModalLabel.setVisible(true);
											// Same link construction as for dataset files, but the
											// anchor is myDataValueDownloads.
											messageModalLabel.setHTML("Your request is being processed. An e-mail notification will be sent to you once it is completed. You can also go to <a target=\"_blank\" href=\""
																																											+ GWT.getHostPageBaseURL() + "myAccount.html#myDataValueDownloads\">" 
																																											+ "MyAccount -> My Data Values Downloads</a> to monitor its progress."); 
											messageModal.show();
										}

									});
								}

							};

							// The listener is attached after the form is shown; it fires only on
							// the form's download button.
							dataDownloadForm.setDownloadButtonListener(downloadButtonListener);
					}
					}

				});
				
			}

		});
		}
		else{
			
			//Undim the results
			ResultsPage.getInstance().unDimBrowseResults();
			
			// Rejected by the day limit: the error alert alone is shown, with the label and
			// warning hidden.
			messageModal.setTitle("Data Values Download");
			messageModalErrorAlert.setVisible(true);
			messageModalWarningAlert.setVisible(false);
			messageModalLabel.setVisible(false);
			messageModalErrorAlert.setText("You can download a maximum of 30 days of data. Refine your request by selecting a smaller time period.");
			messageModal.show();
		}
		
		
	}

	
	/**
	 * Shows a login modal and, once login succeeds, resumes downloadData() when the flag is true
	 * and download() otherwise.
	 */
	private void loginUser(final boolean downloadData){
		//modal to log the user in
		final Modal loginPopup = new Modal();
		loginPopup.addStyleName("loginModal");
		loginPopup.setTitle("Login");
		loginPopup.setAnimation(true);
		// STATIC backdrop keeps the login modal open on outside clicks; it is hidden only by a
		// successful login or the modal's own controls.
		loginPopup.setBackdrop(BackdropType.STATIC);

		//Show the login modal
		UserLoginForm userLoginForm = new UserLoginForm("You must be a registered ESPAS user in order to download data. If you are a registered user, please proceed to login.", false, new UserLoginForm.LoginListener(){

			@Override
			public void loginSucceeded(User user)
			{
				//populate locally the user content
				RootPanel.get("userInfo").clear();
				UserInfoElement userInfoElement = new UserInfoElement(user.getName());
				RootPanel.get("userInfo").add(userInfoElement.asWidget());
				userInfoElement.addSignOutLinkHandler();
				MainMenu.getInstance().update();
				
				//hide the panel and
				loginPopup.hide();
				//Dim the results again while the download is prepared
				ResultsPage.getInstance().dimBrowseResults();
				//proceed with download of data
				if(downloadData)
					downloadData();
				else
					download();
			}

		});

		loginPopup.add(userLoginForm);
		//Undim the results; the login may be closed without logging in
		ResultsPage.getInstance().unDimBrowseResults();
		loginPopup.show();
	}
	
	
}
