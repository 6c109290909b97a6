/*
 * Builds the summary bar shown above location search results. The bar holds an observation count,
 * a Download dropdown with two entries, a data providers' status button and a share button. Every
 * click first dims the results page through the LocationResultsPage singleton, then makes
 * asynchronous RPC calls whose callbacks undim it and open a modal. Both download entries need
 * User.currentUser; when it is null, a login modal opens, and a successful login resumes the same
 * download path. One shared messageModal, with its label and two alerts, reports every download
 * outcome, so each callback sets the visibility of all three children before showing it.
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
import com.github.gwtbootstrap.client.ui.event.HiddenEvent;
import com.github.gwtbootstrap.client.ui.event.HiddenHandler;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DownloadService;
import eu.bratavex.espas.gui.client.DownloadServiceAsync;
import eu.bratavex.espas.gui.client.MainMenu;
import eu.bratavex.espas.gui.client.SearchOptionsService;
import eu.bratavex.espas.gui.client.SearchOptionsServiceAsync;
import eu.bratavex.espas.gui.client.UserInfoElement;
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
 * Wraps the summary widgets and exposes summaryPanel through asWidget. All click handlers are
 * wired once in the constructor and read the same browseResults instance.
 */
public class LocationSummaryElement implements IsWidget {
	private FlowPanel summaryPanel = new FlowPanel();
	/**
	 * Holds the markup for the observation count label; it is built and applied only in the
	 * constructor.
	 */
	private String contents = null;
	private HTML summaryElement = new HTML();
	private DropdownButton downloadsButton = new DropdownButton();
	private NavLink downloadFiles = new NavLink();
	private NavLink downloadData = new NavLink();
	private Button publishButton = new Button();
	private Button dataProviderStatus = new Button();
	/**
	 * Supplies the query, refine options and optional double date range that every RPC in this
	 * class sends to the server.
	 */
	private BrowseResults browseResults;
	/**
	 * Reused for every download message, never rebuilt per click. Its three children are the error
	 * alert, the warning alert and the label, added in that order at the end of the constructor.
	 */
	private Modal messageModal = new Modal();
	private HTML messageModalLabel = new HTML();
	private Alert messageModalErrorAlert = new Alert();
	private Alert messageModalWarningAlert = new Alert();

	/**
	 * GWT.create returns the client-side proxies for the two RPC service interfaces; every server
	 * call in this class goes through them.
	 */
	private DownloadServiceAsync downloadService = (DownloadServiceAsync) GWT.create(DownloadService.class);
	private SearchOptionsServiceAsync searchOptionsService = (SearchOptionsServiceAsync) GWT.create(SearchOptionsService.class);

	public LocationSummaryElement(BrowseResults browseResults) {
		this.browseResults = browseResults;

		// With 42 observations the label reads "Number of Observations : <strong> 42</strong>",
		// with the number in bold.
		int noOfObservations = browseResults.getNoOfObservations();
		contents = "<div class=\"noOfObservationsLabel\"> Number of Observations : <strong> " + noOfObservations + "</strong></div>";
		summaryElement.setHTML(contents);
		summaryElement.addStyleName("inlineBlock");

		downloadsButton.setIcon(IconType.DOWNLOAD_ALT);
		downloadsButton.setText("Download");
		downloadsButton.addStyleName("espasDropDownButton");
		downloadsButton.addStyleName("inlineBlock");

		downloadsButton.add(downloadFiles);
		downloadsButton.add(downloadData);

		downloadFiles.setText("Dataset files");
		downloadFiles.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				// The page is dimmed before the login check, so both branches must clear it later.
				// The download callbacks undim it, and on the login route the popup's hidden
				// handler undims it if no user is set.
				LocationResultsPage.getInstance().dimBrowseResults();
				if (User.currentUser != null) {
					download();
				} else {
					// false makes a successful login resume the dataset files flow (download)
					// rather than the data values flow.
					loginUser(false);
				}
			}
		});

		downloadData.setText("Data values");
		downloadData.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				LocationResultsPage.getInstance().dimBrowseResults();
				if (User.currentUser != null) {
					downloadData();
				} else {
					// true makes a successful login resume downloadData instead of download.
					loginUser(true);
				}
			}
		});

		publishButton.setText("Share your results");
		publishButton.setIcon(IconType.SHARE);
		publishButton.addStyleName("espasPublishButton");
		publishButton.addStyleName("inlineBlock");

		publishButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				LocationResultsPage.getInstance().dimBrowseResults();

				SearchOptions searchOptions = new SearchOptions();
				// Sharing works without login; the user id falls back to the literal "guest" when
				// no user is set.
				searchOptions.setUserId(User.currentUser == null? "guest" : User.currentUser.getEmail());
				// The query id and the selected date range are copied only when their sources are
				// non-null; otherwise those fields stay unset in the saved options.
				if (LocationSummaryElement.this.browseResults.getQuery() != null) {
					searchOptions.setQueryId(LocationSummaryElement.this.browseResults.getQuery().getQueryId());
				}
				searchOptions.setDate(new Date());
				searchOptions.setType("locationResults");
				searchOptions.setBrowseResults(LocationSummaryElement.this.browseResults);
				if (LocationSummaryElement.this.browseResults.getDoubleDateRange() != null) {
					searchOptions.setSelectedDateRange(LocationSummaryElement.this.browseResults.getDoubleDateRange().getSelectedDateRange());
				}
				// The server returns a String on success, which goes to ShareResultsModal with the
				// type "locationResults". On failure the modal still opens, but with both
				// arguments null. Both paths undim first.
				LocationSummaryElement.this.searchOptionsService.saveSearchOptions(searchOptions, new AsyncCallback<String>() {
					@Override
					public void onFailure(Throwable caught) {
						LocationResultsPage.getInstance().unDimBrowseResults();
						ShareResultsModal shareResultsModal = new ShareResultsModal(null, null);
						shareResultsModal.show();
					}

					@Override
					public void onSuccess(String result) {
						LocationResultsPage.getInstance().unDimBrowseResults();
						ShareResultsModal shareResultsModal = new ShareResultsModal(result, "locationResults");
						shareResultsModal.show();
					}
				});
			}
		});

		dataProviderStatus.setText("Data Providers' status");
		dataProviderStatus.setIcon(IconType.SIGNAL);
		dataProviderStatus.addStyleName("dataProviderStatusButton");
		dataProviderStatus.addStyleName("inlineBlock");

		dataProviderStatus.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent click) {
				LocationResultsPage.getInstance().dimBrowseResults();

				// Same date range extraction as the download methods: null when the results carry
				// no double date range.
				DoubleDateRange doubleDateRange = browseResults.getDoubleDateRange();
				DateRange selectedDateRange = null;
				if (doubleDateRange != null) {
					selectedDateRange = doubleDateRange.getSelectedDateRange();
				}
				downloadService.getInvolvedDataProvidersStatus(browseResults.getQuery().getQueryId(), browseResults.getRefineOptions(),
						selectedDateRange, new AsyncCallback<List<DataProviderStatus>>() {
							@Override
							public void onFailure(Throwable throwable) {
								LocationResultsPage.getInstance().unDimBrowseResults();

								// A new modal is built on every click and on each outcome, unlike
								// the shared messageModal used by the downloads.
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

							@Override
							public void onSuccess(List<DataProviderStatus> dataProviderStatuses) {
								LocationResultsPage.getInstance().unDimBrowseResults();

								Modal dataProviderStatusModal = new Modal();
								dataProviderStatusModal.setTitle("Data Providers' Status");
								dataProviderStatusModal.setAnimation(true);
								dataProviderStatusModal.setBackdrop(BackdropType.STATIC);

								DataProviderStatusesWidget dataProviderStatusesWidget = new DataProviderStatusesWidget(dataProviderStatuses);

								dataProviderStatusModal.add(dataProviderStatusesWidget.asWidget());
								dataProviderStatusModal.show();
							}
						});
			}
		});

		// The order of these add calls sets the on-screen order: count, Download, provider status,
		// share.
		summaryPanel.addStyleName("downloadComp");
		summaryPanel.add(summaryElement);
		summaryPanel.add(downloadsButton);
		summaryPanel.add(dataProviderStatus);
		summaryPanel.add(publishButton);

		// Both alerts start hidden and cannot be closed by the user; the download callbacks decide
		// per message which child shows.
		messageModal.addStyleName("messageModal");
		messageModal.setAnimation(true);
		messageModal.setBackdrop(BackdropType.STATIC);
		messageModalLabel.addStyleName("dataDownloadPopupLabel");
		messageModalErrorAlert.setType(AlertType.ERROR);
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
	public Widget asWidget() {
		return summaryPanel;
	}

	/**
	 * Runs the dataset files download in two steps. First it fetches the licences that apply to
	 * the current query, refine options and date range. Then it opens DatasetFilesDownloadForm,
	 * whose listener submits the actual request with the licences the user agreed to.
	 */
	private void download() {
		DoubleDateRange doubleDateRange = browseResults.getDoubleDateRange();
		DateRange selectedDateRange = null;
		if (doubleDateRange != null) {
			selectedDateRange = doubleDateRange.getSelectedDateRange();
		}
		// selectedDateRange is assigned twice, so it is not effectively final; this final copy is
		// what the anonymous callbacks capture.
		final DateRange finalSelectedDateRange = selectedDateRange;

		// The false argument is the only difference from the licence request in downloadData,
		// which passes true.
		downloadService.getLicences(browseResults.getQuery().getQueryId(), browseResults.getRefineOptions(), finalSelectedDateRange, false,
				new AsyncCallback<List<Vocabulary>>() {
					@Override
					public void onFailure(Throwable throwable) {
						// The page is undimmed on both outcomes of the licence call, before any
						// form or message appears.
						LocationResultsPage.getInstance().unDimBrowseResults();

						messageModal.setTitle("Dataset Files Download");
						messageModalErrorAlert.setVisible(false);
						messageModalWarningAlert.setVisible(false);
						messageModalLabel.setVisible(true);
						messageModalLabel.setText("Failed to retrieve the licences for the files you requested. Please try again");
						messageModal.show();
					}

					@Override
					public void onSuccess(List<Vocabulary> licences) {
						LocationResultsPage.getInstance().unDimBrowseResults();

						// The form is shown first and gets its listener afterwards; the listener
						// only fires on a later button click.
						final DatasetFilesDownloadForm datasetFilesDownloadForm = new DatasetFilesDownloadForm(licences);
						datasetFilesDownloadForm.show();

						DatasetFilesDownloadForm.DownloadButtonListener downloadButtonListener = new DatasetFilesDownloadForm.DownloadButtonListener() {
							public void buttonSelected(List<Vocabulary> agreedLicences, String requestName) {
								// The loader stays on the form until either callback hides the
								// form.
								datasetFilesDownloadForm.addLoader();

								// The request always carries a one-element list holding the
								// query's location time period.
								List<TimePeriodElementValues> timePeriods = new ArrayList<>();
								timePeriods.add(browseResults.getQuery().getQueryOptions().getLocationTimePeriod());

								downloadService.downloadLocationResultFiles(User.currentUser.getEmail(), requestName,
										browseResults.getQuery(), browseResults.getRefineOptions(), finalSelectedDateRange, timePeriods,
										agreedLicences, browseResults, new AsyncCallback<Void>() {
											@Override
											public void onFailure(Throwable throwable) {
												datasetFilesDownloadForm.hide();

												messageModal.setTitle("Dataset Files Download");
												messageModalErrorAlert.setVisible(false);
												messageModalWarningAlert.setVisible(false);
												messageModalLabel.setVisible(true);
												// Failures map to three messages.
												// REQUEST_ALREADY_EXISTS puts the exception message
												// into the text, followed by a pointer to MyAccount.
												// TERMS_NOT_AGREED explains that no observations
												// match the chosen licences. Any other error code,
												// or any other Throwable, gets the generic retry
												// text.
												if (throwable instanceof DownloadManagerException) {
													DownloadManagerException dme = (DownloadManagerException) throwable;
													if (dme.getErrorCode().equals(DownloadManagerException.ErrorCode.REQUEST_ALREADY_EXISTS)) {
														messageModalLabel
																.setText("You already made this request at: " + dme.getMessage() + ". Please go to MyAccount to monitor its progress.");
													} else if (dme.getErrorCode().equals(DownloadManagerException.ErrorCode.TERMS_NOT_AGREED)) {
														messageModalLabel
																.setText("Your request could not proceed because no observations match with your selected licences.");
													} else {
														messageModalLabel.setText("Failed to process your request. Please try again.");
													}
												} else {
													messageModalLabel.setText("Failed to process your request. Please try again.");
												}
												messageModal.show();
											}

											@Override
											public void onSuccess(Void aVoid) {
												datasetFilesDownloadForm.hide();

												messageModal.setTitle("Dataset Files Download");
												messageModalErrorAlert.setVisible(false);
												messageModalWarningAlert.setVisible(false);
												messageModalLabel.setVisible(true);
												// setHTML is used instead of setText so the anchor
												// renders. The target is the host page base URL plus
												// myAccount.html#myDatasetFileDownloads, opened in a
												// new tab.
												messageModalLabel.setHTML(
														"Your request is being processed. An e-mail notification will be sent to you once it is completed. You can also go"
																+ " to <a target=\"_blank\" href=\"" + GWT.getHostPageBaseURL()
																+ "myAccount.html#myDatasetFileDownloads\">" + "MyAccount -> My Dataset File Downloads</a>"
																+ " to monitor its progress.");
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
	 * Runs the data values download as three chained calls. Licences come first (with the flag
	 * true), then the extracted parameters, then, after the user submits DataDownloadForm, the
	 * download request itself. The page stays dimmed through the first call when it succeeds and
	 * is undimmed in the second call's callbacks.
	 */
	private void downloadData() {
		DoubleDateRange doubleDateRange = browseResults.getDoubleDateRange();
		DateRange selectedDateRange = null;
		if (doubleDateRange != null) {
			selectedDateRange = doubleDateRange.getSelectedDateRange();
		}
		final DateRange finalSelectedDateRange = selectedDateRange;

		downloadService.getLicences(browseResults.getQuery().getQueryId(), browseResults.getRefineOptions(), finalSelectedDateRange, true,
				new AsyncCallback<List<Vocabulary>>() {
					@Override
					public void onFailure(Throwable caught) {
						LocationResultsPage.getInstance().unDimBrowseResults();

						messageModal.setTitle("Data Values Download");
						messageModalErrorAlert.setVisible(false);
						messageModalWarningAlert.setVisible(false);
						messageModalLabel.setVisible(true);
						messageModalLabel.setText("Failed to retrieve the licences for the files you requested. Please try again");
						messageModal.show();
					}

					@Override
					public void onSuccess(final List<Vocabulary> licences) {
						// This nested call runs only after the licences arrive; licences is final
						// so the inner listener can pass them into the form.
						downloadService.getExtractedParameters(browseResults.getQuery().getQueryId(), browseResults.getRefineOptions(),
								finalSelectedDateRange, new AsyncCallback<List<Vocabulary>>() {
									@Override
									public void onFailure(Throwable caught) {
										LocationResultsPage.getInstance().unDimBrowseResults();

										messageModal.setTitle("Data Values Download");
										messageModalErrorAlert.setVisible(false);
										messageModalWarningAlert.setVisible(false);
										messageModalLabel.setVisible(true);
										messageModalLabel.setText("Failed to retrieve the available observed properties. Please try again");
										messageModal.show();
									}

									@Override
									public void onSuccess(List<Vocabulary> observedProperties) {
										LocationResultsPage.getInstance().unDimBrowseResults();

										// An empty parameter list is the only case in this class
										// that shows the warning alert; the label is hidden so
										// that only the alert text appears.
										if (observedProperties.isEmpty()) {
											messageModal.setTitle("Data Values Download");
											messageModalErrorAlert.setVisible(false);
											messageModalWarningAlert.setVisible(true);
											messageModalLabel.setVisible(false);
											messageModalWarningAlert.setText(
													"No extracted parameters are offered for these results. You can use download of dataset files instead.");
											messageModal.show();
										} else {
											// The form receives both the observed properties and
											// the licences, and its listener returns the user's
											// subset of each plus a request name.
											final DataDownloadForm dataDownloadForm = new DataDownloadForm(observedProperties, licences);
											dataDownloadForm.show();

											DataDownloadForm.DownloadButtonListener downloadButtonListener = new DataDownloadForm.DownloadButtonListener() {
												@Override
												public void buttonSelected(List<Vocabulary> selectedObservedProperties, List<Vocabulary> agreedLicences,
														String requestName) {
													dataDownloadForm.addLoader();

													List<TimePeriodElementValues> timePeriods = new ArrayList<>();
													// As in download, exactly one time period is sent:
													// the query's location time period.
													timePeriods.add(browseResults.getQuery().getQueryOptions().getLocationTimePeriod());

													downloadService.downloadLocationResultData(User.currentUser.getEmail(), browseResults.getQuery(),
															browseResults.getRefineOptions(), finalSelectedDateRange, requestName,
															selectedObservedProperties, timePeriods, agreedLicences, browseResults,
															new AsyncCallback<Void>() {
																@Override
																public void onFailure(Throwable throwable) {
																	dataDownloadForm.hide();

																	messageModal.setTitle("Data Values Download");
																	messageModalErrorAlert.setVisible(false);
																	messageModalWarningAlert.setVisible(false);
																	messageModalLabel.setVisible(true);
																	// Uses the same error-code mapping as the dataset
																	// files flow; only the modal title differs.
																	if (throwable instanceof DownloadManagerException) {
																		DownloadManagerException dme = (DownloadManagerException) throwable;
																		if (dme
																				.getErrorCode()
																				.equals(DownloadManagerException.ErrorCode.REQUEST_ALREADY_EXISTS)) {
																			messageModalLabel.setText("You already made this request at: "
																					+ dme.getMessage()
																					+ ". Please go to " + "MyAccount to monitor its progress.");
																		} else if (dme.getErrorCode().equals(
																				DownloadManagerException.ErrorCode.TERMS_NOT_AGREED)) {
																			messageModalLabel
																					.setText("Your request could not proceed because no "
																							+ "observations match with your selected licences.");
																		} else {
																			messageModalLabel.setText("Failed to process your request. Please try again.");
																		}
																	} else {
																		messageModalLabel.setText("Failed to process your request. Please try again.");
																	}
																	messageModal.show();
																}

																@Override
																public void onSuccess(Void aVoid) {
																	dataDownloadForm.hide();

																	messageModal.setTitle("Data Values Download");
																	messageModalErrorAlert.setVisible(false);
																	messageModalWarningAlert.setVisible(false);
																	messageModalLabel.setVisible(true);
																	// The link target is
																	// myAccount.html#myDataValueDownloads under the host
																	// page base URL, the data values counterpart of the
																	// dataset files link.
																	messageModalLabel.setHTML(
																			"Your request is being processed. An e-mail notification will be " + "sent"
																					+ " to you once it is completed. You can also go to <a "
																					+ "target=\"_blank\" " + "href=\"" + GWT.getHostPageBaseURL()
																					+ "myAccount.html#myDataValueDownloads\">"
																					+ "MyAccount -> My Data Values Downloads</a> to monitor its "
																					+ "progress.");
																	messageModal.show();
																}
															});
												}
											};
											dataDownloadForm.setDownloadButtonListener(downloadButtonListener);
										}
									}
								});
					}
				});
	}

	/**
	 * Shows a static-backdrop login modal. downloadData records which download flow to resume once
	 * login succeeds: true for data values, false for dataset files.
	 */
	private void loginUser(final boolean downloadData) {
		final Modal loginPopup = new Modal();
		loginPopup.addStyleName("loginModal");
		loginPopup.setTitle("Login");
		loginPopup.setAnimation(true);
		loginPopup.setBackdrop(BackdropType.STATIC);

		UserLoginForm userLoginForm = new UserLoginForm(
				"You must be a registered ESPAS user in order to download data. If you are a registered user, please proceed to login.", false,
				new UserLoginForm.LoginListener() {
					@Override
					public void loginSucceeded(User user) {
						// The header element with id "userInfo" is emptied and refilled with the
						// logged-in user's name and a sign-out handler, and the main menu is
						// refreshed to match the new login state.
						RootPanel.get("userInfo").clear();

						UserInfoElement userInfoElement = new UserInfoElement(user.getName());
						RootPanel.get("userInfo").add(userInfoElement.asWidget());
						userInfoElement.addSignOutLinkHandler();

						MainMenu.getInstance().update();

						// The popup is hidden before the download resumes, which triggers the
						// hidden handler below. If User.currentUser is set by then, the dim stays
						// in place and the resumed download's callbacks clear it.
						loginPopup.hide();
						if (downloadData) {
							LocationSummaryElement.this.downloadData();
						} else {
							LocationSummaryElement.this.download();
						}
					}
				});
		loginPopup.add(userLoginForm);
		// This handler covers closing the popup without logging in: with no user set, it clears
		// the dim that the download click applied.
		loginPopup.addHiddenHandler(new HiddenHandler() {
			@Override
			public void onHidden(HiddenEvent hiddenEvent) {
				if (User.currentUser == null) {
					LocationResultsPage.getInstance().unDimBrowseResults();
				}
			}
		});

		loginPopup.show();
	}
}
