/*
 * Shows the progress and outcome of an offline location search, then the browse results it
 * produced. updateOptions builds a query from the Chronology form and submits it under the
 * signed-in user's e-mail or "guest". When the submission succeeds, it wires the cancel button to
 * the returned query id and starts a repeating status poll held in pollTimer. When a status
 * reports COMPLETED, or when load is called with earlier results, getBrowseResults dims the
 * content and asks LocationSearchManager to browse the query, with this page as the callback.
 * displayBrowseResults and displayErrorMessage then fill or empty contentPanel and resultsSummary
 * and remove the dimming.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.ProgressBar;
import com.github.gwtbootstrap.client.ui.base.ProgressBarBase;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.search.form.Chronology;
import eu.bratavex.espas.gui.client.search.form.Constraint;
import eu.bratavex.espas.gui.client.search.form.Page;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.LocationQueryStatus;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.spatial.shared.SpatialQueryStatus;

import java.util.ArrayList;

public class LocationResultsPage extends Page implements BrowseCallback {
	
	/**
	 * Created by the first getInstance call; the constructor stays public, so other instances can
	 * still be made directly.
	 */
	private static LocationResultsPage instance = null;
	private FlowPanel locationResultsPagePanel = new FlowPanel();
	private HTML resultsPageTitle = new HTML("<h3>Location Results</h3>");
	private Label resultsTitle = new Label();
	Alert errorLabel = new Alert();
	private Alert warningLabel = new Alert();
	Alert successLabel = new Alert();
	HTML informationLabel = new HTML();
	
	Button cancelLocationSearch = new Button("Cancel Location Search");
	/**
	 * Click handler of the cancel button for the latest successful submission; it is removed
	 * before a new one is added, so a click cancels only the current query id and not earlier ones
	 * too.
	 */
	private HandlerRegistration cancelHandlerRegistration;
	/**
	 * The status poll currently running, if any; updateOptions cancels it before rebuilding and
	 * replaces it after each successful submission, so at most one poll stays referenced here.
	 */
	private Timer pollTimer;

	ProgressBar progressBar = new ProgressBar();
	/**
	 * One overlay shared by both dim methods; a GWT widget has a single parent, so adding it to
	 * one panel takes it out of the other.
	 */
	private HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
	private FlowPanel contentPanel = new FlowPanel();
	private FlowPanel resultsSummary = new FlowPanel();
	private LocationRefines locationRefines;
	private LocationSummaryElement locationSummaryElement;
	private LocationResultsCollections locationResultsCollections;

	private BrowseResults browseResults;
	
	LocationSearchServiceAsync locationSearchService = GWT.create(LocationSearchService.class);
	
	/**
	 * Only styles and hides the widgets; the panel itself is filled later by updateOptions or
	 * load.
	 */
	public LocationResultsPage() {
				
		locationResultsPagePanel.addStyleName("locationResultsPage");

		successLabel.addStyleName("alertLabel");
		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		
		errorLabel.addStyleName("alertLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		
		warningLabel.addStyleName("alertLabel");
		warningLabel.setType(AlertType.WARNING);
		warningLabel.setVisible(false);
		warningLabel.setClose(false);

		informationLabel.addStyleName("alertLabel");
		informationLabel.addStyleName("alert");
		informationLabel.addStyleName("alert-info");
		
		progressBar.addStyleName("progressBar");
		progressBar.setText("Processing request...");
		// The bar is set full and animated, so it shows ongoing activity rather than a measured
		// percentage.
		progressBar.setPercent(100);
		progressBar.setColor(ProgressBarBase.Color.DEFAULT);
		progressBar.setType(ProgressBarBase.Style.ANIMATED);
		progressBar.setActive(true);
		progressBar.setVisible(false);
		
		cancelLocationSearch.setType(ButtonType.DEFAULT);
		cancelLocationSearch.setVisible(false);
		cancelLocationSearch.addStyleName("float-right");
		cancelLocationSearch.addStyleName("cancelLocationSearchInResults");

		resultsSummary.addStyleName("inlineBlock");
		resultsSummary.addStyleName("resultsSummary");
		
	}
	
	public static final LocationResultsPage getInstance() {
		if (instance == null) {
			instance = new LocationResultsPage();
		}
		return instance;
	}

	@Override
	public void clear() {
	}
	
	@Override
	public void updateOptions() {
		// Stops a poll left from an earlier submission, otherwise its callbacks would keep writing
		// into the shared labels after the rebuild.
		if(pollTimer != null) {
			pollTimer.cancel();
		}
		// Clearing and re-adding gives a fixed order: title, instructions, cancel button, status,
		// alerts, progress bar, then content.
		locationResultsPagePanel.clear();
		contentPanel.clear();
		resultsSummary.clear();
		
		errorLabel.setVisible(false);
		warningLabel.setVisible(false);
		successLabel.setVisible(false);
		progressBar.setVisible(false);
		
		locationResultsPagePanel.add(resultsPageTitle);
		locationResultsPagePanel.add(resultsTitle);
		informationLabel.setVisible(true);
		locationResultsPagePanel.add(cancelLocationSearch);
		locationResultsPagePanel.add(informationLabel);
		locationResultsPagePanel.add(successLabel);
		locationResultsPagePanel.add(errorLabel);
		locationResultsPagePanel.add(warningLabel);
		locationResultsPagePanel.add(progressBar);
		locationResultsPagePanel.add(contentPanel);
		resultsTitle.setText("Select Download dataset files or data values (observed properties) and go to My Account to monitor their progress");
		resultsTitle.addStyleName("resultsTitleLabel");
		// The query is read from the current form state on each call, so every updateOptions
		// submits a new location search.
		QueryOptions queryOptions = Chronology.getInstance().createSearchQuery();
		Query searchQuery = new Query(queryOptions);
		String informationText = "<span style=\"font-size: 15px; font-weight: bold\">Status - </span>";
		// Guests get only the status heading; signed-in users also get a link to My Account built
		// from the host page base URL.
		if(User.currentUser != null) {
			informationText = 
				informationText +
				"<br><span>This is an offline process and may take a while to complete. You can stay in this page and wait for the results or you can go to <a target=\"_blank\" href=\"" +
				GWT.getHostPageBaseURL() + 
				"myAccount.html#myLocationSearches\">My Account -> My Location Searches</a> to monitor its progress. " + 
				"An e-mail notification will be sent to you once your location search is complete.</span>";
		}
		informationLabel.setHTML(informationText);
		// The user's e-mail identifies the search to the service; with no signed-in user the
		// literal "guest" is sent.
		String userId = "";
		if(User.currentUser != null) {
			userId = User.currentUser.getEmail();
		} else {
			userId = "guest";
		}
		// A final copy is needed because the anonymous callback and timer below capture it.
		final String finalUserId = userId;
		locationSearchService.submitLocationQuery(searchQuery, finalUserId, new AsyncCallback<LocationQueryStatus>() {

			@Override
			public void onFailure(Throwable caught) {
				// A failed submission shows an error and starts no poll, and the cancel button
				// stays as it was.
				errorLabel.setText("System error performing location search");
				errorLabel.setVisible(true);
			}

			@Override
			public void onSuccess(final LocationQueryStatus locationQueryStatus) {
				cancelLocationSearch.setVisible(true);
				cancelLocationSearch.setEnabled(true);
				// Drops the handler from a previous submission before adding the one bound to this
				// query id.
				if(cancelHandlerRegistration != null) {
					cancelHandlerRegistration.removeHandler();
				}
				cancelHandlerRegistration = cancelLocationSearch.addClickHandler(new ClickHandler(){
					public void onClick(ClickEvent event) {
						locationSearchService.cancelLocationSearch(locationQueryStatus.getQuery().getQueryId(), new AsyncCallback<Void>(){
							@Override
							public void onFailure(Throwable caught) {
								errorLabel.setText("Failed to cancel this location search.");
								errorLabel.setVisible(true);
							}
							@Override
							public void onSuccess(Void result) {
								// The running poll is not stopped here; it keeps going until a
								// later status reports CANCELED, COMPLETED or FAILED.
								cancelLocationSearch.setVisible(false);
								informationLabel.setVisible(false);
								progressBar.setVisible(false);
								successLabel.setText("Location search canceled successfully");
								successLabel.setVisible(true);
							}
						});
					}
				});
				progressBar.setVisible(true);
				// If the first reply has no spatial status, only the progress bar shows until a
				// poll fills in the status text.
				if(locationQueryStatus.getSpatialQueryStatus() != null) {
					String informationText = "<span style=\"font-size: 15px; font-weight: bold\">Status - " + locationQueryStatus.getSpatialQueryStatus().getStatus().toString() + "</span>";
					if(User.currentUser != null) {
						informationText = 
							informationText +
							"<br><span>This is an offline process and may take a while to complete. You can stay in this page and wait for the results or you can go to <a target=\"_blank\" href=\"" +
							GWT.getHostPageBaseURL() + 
							"myAccount.html#myLocationSearches\">My Account -> My Location Searches</a> to monitor its progress. " + 
							"An e-mail notification will be sent to you once your location search is complete.</span>";
					}
					informationLabel.setHTML(informationText);
					// A search already COMPLETED on submission fetches browse results at once,
					// without waiting for the poll.
					if(locationQueryStatus.getSpatialQueryStatus().getStatus().equals(SpatialQueryStatus.QueryStatus.COMPLETED)){
						informationLabel.setVisible(false);
						progressBar.setVisible(false);
						cancelLocationSearch.setEnabled(false);
						successLabel.setText("Location search completed successfully");
						successLabel.setVisible(true);
						getBrowseResults(locationQueryStatus.getQuery());
					} else if(locationQueryStatus.getSpatialQueryStatus().getStatus().equals(SpatialQueryStatus.QueryStatus.FAILED)) {
						informationLabel.setVisible(false);
						progressBar.setVisible(false);
						cancelLocationSearch.setEnabled(false);
						errorLabel.setText("System error performing location search");
						errorLabel.setVisible(true);
					}
				}
				// Poll the location search status until it completes, fails or is canceled
				Timer timer = new Timer() {
					@Override
					public void run() {
					// Each tick hides the previous tick's error, so a single failed status request
					// is cleared by the next one.
					errorLabel.setVisible(false);
						// Status is asked for with the query returned on submission, not the local
						// searchQuery, and with the same user id.
						locationSearchService.getLocationQueryStatus(locationQueryStatus.getQuery(), finalUserId, new AsyncCallback<LocationQueryStatus>() {
							@Override
							public void onFailure(Throwable caught) {
								errorLabel.setText("System error retrieving location search status");
								errorLabel.setVisible(true);
							}
							@Override
							public void onSuccess(LocationQueryStatus locationQueryStatusRepeated) {
								if(locationQueryStatusRepeated.getSpatialQueryStatus() != null){
									String informationText = "<span style=\"font-size: 15px; font-weight: bold\">Status - " + locationQueryStatusRepeated.getSpatialQueryStatus().getStatus().toString() + "</span>";
									if(User.currentUser != null) {
										informationText = 
											informationText +
											"<br><span>This is an offline process and may take a while to complete. You can stay in this page and wait for the results or you can go to <a target=\"_blank\" href=\"" +
											GWT.getHostPageBaseURL() + 
											"myAccount.html#myLocationSearches\">My Account -> My Location Searches</a> to monitor its progress. " + 
											"An e-mail notification will be sent to you once your location search is complete.</span>";
									}
									informationLabel.setHTML(informationText);
									// The timer is cancelled before fetching, so the poll triggers
									// at most one browse request; unlike the first check, no
									// success alert is shown here.
									if(locationQueryStatusRepeated.getSpatialQueryStatus().getStatus().equals(SpatialQueryStatus.QueryStatus.COMPLETED)){
										informationLabel.setVisible(false);
										progressBar.setVisible(false);
										cancelLocationSearch.setEnabled(false);
										cancel();
										getBrowseResults(locationQueryStatus.getQuery());
									} else if(locationQueryStatusRepeated.getSpatialQueryStatus().getStatus().equals(SpatialQueryStatus.QueryStatus.FAILED)) {
										informationLabel.setVisible(false);
										progressBar.setVisible(false);
										cancelLocationSearch.setEnabled(false);
										errorLabel.setText("System error performing location search");
										errorLabel.setVisible(true);
										cancel();
									} else if (locationQueryStatusRepeated.getSpatialQueryStatus().getStatus().equals(SpatialQueryStatus.QueryStatus.CANCELED)) {
										cancel();
									}
								}
							}
						});
					}
				};
				// Stops any poll from a previous submission still running, so two timers never
				// update the page at once.
				if(pollTimer != null) {
					pollTimer.cancel();
				}
				pollTimer = timer;
				// Re-checks every 15000 ms, that is every 15 seconds, with the first check one
				// interval after submission.
				timer.scheduleRepeating(15000);
			}
		});
	}
	
	/**
	 * Shows results of an earlier search: the same layout as updateOptions but without the cancel
	 * button, status text or new submission. It fetches browse results for the query carried by
	 * the argument; the field is only set when the reply arrives.
	 */
	public void load(final BrowseResults browseResults){
		
		locationResultsPagePanel.clear();
		contentPanel.clear();
		resultsSummary.clear();
		
		errorLabel.setVisible(false);
		warningLabel.setVisible(false);
		successLabel.setVisible(false);
		progressBar.setVisible(false);
		informationLabel.setVisible(false);
		
		locationResultsPagePanel.add(resultsPageTitle);
		locationResultsPagePanel.add(resultsTitle);
		locationResultsPagePanel.add(informationLabel);
		locationResultsPagePanel.add(successLabel);
		locationResultsPagePanel.add(errorLabel);
		locationResultsPagePanel.add(warningLabel);
		locationResultsPagePanel.add(progressBar);
		locationResultsPagePanel.add(contentPanel);
		resultsTitle.setText("Select Download dataset files or data values (observed properties) and go to My Account to monitor their progress");
		resultsTitle.addStyleName("resultsTitleLabel");

		getBrowseResults(browseResults.getQuery());
		
	}

	@Override
	public Constraint getConstraint() {
		// This page has no search constraint of its own; a call fails with
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected Button getClearButton() {
		// The page has no clear button, so callers get null.
		return null;
	}

	@Override
	public Widget asWidget() {
		return locationResultsPagePanel;
	}
	
	public BrowseResults getBrowseResults() {
		return browseResults;
	}
	
	/**
	 * Needs the browseResults field set, as displayBrowseResults does first. It puts the refines
	 * panel beside resultsSummary in contentPanel, and the summary and collections inside
	 * resultsSummary; clearing contentPanel also drops the loading overlay.
	 */
	public void drawBrowseResults() {
		errorLabel.setVisible(false);
		contentPanel.clear();
		resultsSummary.clear();

		// Refines
		locationRefines = new LocationRefines(browseResults.getBrowseCategories());
		locationRefines.asWidget().addStyleName("inlineBlock");
		contentPanel.add(locationRefines.asWidget());		
		
		contentPanel.add(resultsSummary);
		
		// Summary
		locationSummaryElement = new LocationSummaryElement(browseResults);
		resultsSummary.add(locationSummaryElement.asWidget());
		// Collections
		locationResultsCollections = new LocationResultsCollections();
		resultsSummary.add(locationResultsCollections.asWidget());
	}
	
	@Override
	public void displayBrowseResults(BrowseResults browseResults) {
		this.browseResults = browseResults;
		// Zero observations means nothing to draw, so the panels are emptied and a warning shown
		// instead; both branches remove the dimming.
		if(browseResults.getNoOfObservations() != 0) {
			drawBrowseResults();
			
			unDimBrowseResults();
			unDimResultsSummary();
		} else {
			contentPanel.clear();
			resultsSummary.clear();
			warningLabel.setText("No results found for the selected criteria");
			warningLabel.setVisible(true);
			unDimBrowseResults();
			unDimResultsSummary();
		}
	}

	@Override
	public void displayErrorMessage(String message) {
		// Empties the content so stale results are not shown next to the error.
		contentPanel.clear();
		resultsSummary.clear();
		unDimBrowseResults();
		unDimResultsSummary();
		errorLabel.setText(message);
		errorLabel.setVisible(true);
	}
	
	/**
	 * Adds the dimming style and the shared overlay; unDimBrowseResults undoes both.
	 */
	public void dimBrowseResults(){
		contentPanel.addStyleName("loading-big");
		contentPanel.add(loadingWheel);
	}
	
	public void unDimBrowseResults(){
		contentPanel.removeStyleName("loading-big");
		contentPanel.remove(loadingWheel);
	}
	
	/**
	 * Uses the same overlay, so calling this moves it out of contentPanel.
	 */
	public void dimResultsSummary(){
		resultsSummary.addStyleName("loading-big");
		resultsSummary.add(loadingWheel);
	}
	
	public void unDimResultsSummary(){
		resultsSummary.removeStyleName("loading-big");
		resultsSummary.remove(loadingWheel);
	}

	/**
	 * Browses with an empty refine list and no date range, so the unfiltered results of the query
	 * are requested. The reply arrives in displayBrowseResults or displayErrorMessage, and both
	 * remove the dimming set here.
	 */
	final void getBrowseResults(Query query){
		dimBrowseResults();
		LocationSearchManager.getInstance().browse(query, new ArrayList<RefineOption>(), null, this);
	}

}
