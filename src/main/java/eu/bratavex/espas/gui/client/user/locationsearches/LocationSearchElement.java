/*
 * Builds the status panel for one location search: the spatial query's status and expiration date,
 * action buttons, and, when a search object is given, a summary of its query and refine options.
 * Which buttons work depends on the query status, because refresh and cancel are disabled in the
 * COMPLETED, FAILED, CANCELED and EXPIRED states and results can only be viewed when COMPLETED.
 * Refresh, a successful cancel and a rename do not reload anything here; they show the loading
 * overlay and then call the listeners the owner registered. A null status yields only an error
 * alert.
 */
package eu.bratavex.espas.gui.client.user.locationsearches;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.search.results.LocationSearchService;
import eu.bratavex.espas.gui.client.search.results.LocationSearchServiceAsync;
import eu.bratavex.espas.gui.client.user.QueryAndRefineOptionsElement;
import eu.bratavex.espas.gui.shared.LocationQueryStatus;
import eu.bratavex.espas.gui.shared.SearchOptions;
import eu.bratavex.espas.gui.shared.Vocabulary;
import eu.bratavex.espas.spatial.shared.SpatialQueryStatus;

import java.util.ArrayList;

public class LocationSearchElement implements IsWidget {

	/**
	 * Root panel returned by asWidget; the loading overlay is added to and removed from it.
	 */
	private FlowPanel locationSearchElement;
	
	private Alert errorLabel;
	private DateTimeFormat dtf;
	
	private RefreshButtonListener refreshButtonListener;
	private LocationSearchRenamedListener locationSearchRenamedListener;
	/**
	 * One overlay instance is shared by addLoader and removeLoader, so adding it again moves the
	 * same widget rather than stacking copies.
	 */
	private HTML loadingWheel;
	private LocationSearchServiceAsync locationSearchService;
	/**
	 * locationSearch may be null, which disables viewing and cancelling; locationQueryStatus may
	 * be null, but when present its spatial query status is read without a null check.
	 */
	public LocationSearchElement(final SearchOptions locationSearch, final LocationQueryStatus locationQueryStatus) {
	
		locationSearchElement = new FlowPanel();
		locationSearchElement.addStyleName("downloadRequestStatusPanel");
		loadingWheel=new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");
		locationSearchService=(LocationSearchServiceAsync)GWT.create(LocationSearchService.class);


		
		//component for error messages
		errorLabel = new Alert();
		// Added before any content so errors appear at the top; hidden until a failure sets its
		// text.
		locationSearchElement.add(errorLabel);
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setHeading("Error! ");
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		
		// 24-hour clock with seconds, used only for the expiration date below.
		dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
		
		// Without a status nothing else is built, so the panel holds only the visible error alert.
		if(locationQueryStatus==null) {
			errorLabel.setText("Failed to get the location search's status.");
			errorLabel.setVisible(true);
		}
		else {
			
			FlowPanel downloadRequestContents=new FlowPanel();
			downloadRequestContents.addStyleName("downloadRequestContents");
			downloadRequestContents.addStyleName("inlineBlock");
			
			HTML overallDownloadStatusInfo = new HTML();
			String overallDownloadInfoContents = "";
			
			overallDownloadInfoContents = "<div class=\"downloadRequestStatus\">";
			
			//Display overall status of the request
			if(locationQueryStatus.getSpatialQueryStatus().getStatus()!=null) {
				// The status value is written into the HTML through its string form.
				overallDownloadInfoContents += "<p><strong>" +locationQueryStatus.getSpatialQueryStatus().getStatus() + "</strong></p>";
			}
			
			//Display expiration date
			if(locationQueryStatus.getSpatialQueryStatus().getExpirationDate()!=null) {
				overallDownloadInfoContents += "<p>Expiration Date - " + dtf.format(locationQueryStatus.getSpatialQueryStatus().getExpirationDate())  + "</p>";
			}
			
			overallDownloadInfoContents += "</div>";
			
			overallDownloadStatusInfo.setHTML(overallDownloadInfoContents);
			
			downloadRequestContents.add(overallDownloadStatusInfo);
			
			FlowPanel actionButtons=new FlowPanel();
			actionButtons.addStyleName("downloadStatusButtons");
			actionButtons.addStyleName("inlineBlock");
			
			//Refresh option, disabled once the search has reached a final state
			Button refreshButton=new Button("Refresh Status");
			refreshButton.addStyleName("downloadStatusActionButton");
			refreshButton.addClickHandler(new ClickHandler(){
				@Override
				public void onClick(ClickEvent event) {

					fireRefreshClickedEvent();
				}
			});
			// Once the query is in a final state its status can no longer change, so refreshing is
			// switched off.
			if(SpatialQueryStatus.QueryStatus.COMPLETED.equals(locationQueryStatus.getSpatialQueryStatus().getStatus()) ||
				SpatialQueryStatus.QueryStatus.FAILED.equals(locationQueryStatus.getSpatialQueryStatus().getStatus()) ||
				SpatialQueryStatus.QueryStatus.CANCELED.equals(locationQueryStatus.getSpatialQueryStatus().getStatus()) ||
				SpatialQueryStatus.QueryStatus.EXPIRED.equals(locationQueryStatus.getSpatialQueryStatus().getStatus())	) {
				refreshButton.setEnabled(false);
			}
			actionButtons.add(refreshButton);

			// Name your search
			Button nameLocationSearch = new Button("Name your location search");
			nameLocationSearch.addStyleName("downloadStatusActionButton");
			
			// A name made only of spaces trims to "" and counts as unnamed, so the label stays
			// "Name your location search".
			if(locationSearch != null && locationSearch.getName() != null && !locationSearch.getName().trim().equals("")) //user has edit name of search
				nameLocationSearch.setText("Rename your location search");
			
			nameLocationSearch.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					
					// A new modal is created on every click, bound to the same search object
					// passed to this element.
					final NamingLocationSearchModal namingLocationSearchModal = new NamingLocationSearchModal(locationSearch);
					
					NamingLocationSearchModal.LocationSearchUpdatedListener locationSearchUpdatedListener = new NamingLocationSearchModal.LocationSearchUpdatedListener() {
						
						@Override
						public void locationSearchUpdated(String name) {
							namingLocationSearchModal.hide();
							
							// The overlay stays up after the modal closes; the owner is expected
							// to replace or update this element once the rename is handled.
							addLoader();
							
							if(locationSearchRenamedListener != null)
								locationSearchRenamedListener.onRename(name);
						}
					};
					
					namingLocationSearchModal.setLocationSearchUpdatedListener(locationSearchUpdatedListener);
					namingLocationSearchModal.show();
				}
			});
			actionButtons.add(nameLocationSearch);
			
			//View location search results anchor option
			final Button viewSearchResults=new Button("View Location Search Results");
			viewSearchResults.addStyleName("downloadStatusActionButton");
			if(locationSearch != null) {
				viewSearchResults.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						// The link is built at click time from the page base URL, for example type
						// "T" and id 7 give base + "search.html#T.7", and it opens in a new tab.
						viewSearchResults.setHref(GWT.getHostPageBaseURL()+"search.html#"+locationSearch.getType()+"."+locationSearch.getId());
						viewSearchResults.setTarget("_blank");
					}
				});
			} else {
				viewSearchResults.setEnabled(false);
			}
			actionButtons.add(viewSearchResults);
			// Runs after the null-search check, so a missing search keeps the button disabled
			// whatever the status is.
			if(!SpatialQueryStatus.QueryStatus.COMPLETED.equals(locationQueryStatus.getSpatialQueryStatus().getStatus())) {
				viewSearchResults.setEnabled(false);
			}
			
			
			//Cancel option, disabled once the search has reached a final state
			Button cancelLocationSearchButton=new Button("Cancel Location Search");
			cancelLocationSearchButton.addStyleName("downloadStatusActionButton");
			cancelLocationSearchButton.addClickHandler(new ClickHandler() {					
				@Override
				public void onClick(ClickEvent event) {
					// A disabled gwt-bootstrap button still fires clicks.
					if (locationSearch == null)
						return;
					
					addLoader();
					
					
					// The service is called with the query id, not the search id.
					locationSearchService.cancelLocationSearch(locationSearch.getQueryId(), new AsyncCallback<Void>() {
						
						@Override
						public void onFailure(Throwable caught) {
							removeLoader();
							errorLabel.setText("Failed to cancel this location search.");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Void result) {
							removeLoader();
							
							// After a cancel the status must be fetched again, so the overlay is
							// removed here and then added back by fireRefreshClickedEvent while
							// the owner refreshes.
							fireRefreshClickedEvent();							
						}
					});
				}
			});
			actionButtons.add(cancelLocationSearchButton);
			// Cancel needs a search to take the query id from, so it is also disabled when none is
			// given.
			if(locationSearch == null ||
				SpatialQueryStatus.QueryStatus.COMPLETED.equals(locationQueryStatus.getSpatialQueryStatus().getStatus()) ||
				SpatialQueryStatus.QueryStatus.FAILED.equals(locationQueryStatus.getSpatialQueryStatus().getStatus()) ||
				SpatialQueryStatus.QueryStatus.CANCELED.equals(locationQueryStatus.getSpatialQueryStatus().getStatus()) ||
				SpatialQueryStatus.QueryStatus.EXPIRED.equals(locationQueryStatus.getSpatialQueryStatus().getStatus())	) {
				cancelLocationSearchButton.setEnabled(false);
			}
			
			locationSearchElement.add(downloadRequestContents);
			
			locationSearchElement.add(actionButtons);
			
			if(locationSearch != null) {
				// Shows the stored query options and refine options, passing an empty vocabulary
				// list.
				QueryAndRefineOptionsElement queryAndRefineOptionsElement = new QueryAndRefineOptionsElement(locationSearch.getBrowseResults().getQuery().getQueryOptions(), locationSearch.getBrowseResults().getRefineOptions(), new ArrayList<Vocabulary>());
				locationSearchElement.add(queryAndRefineOptionsElement.asWidget());
			}
		}
		
	}
	
	@Override
	public Widget asWidget() {
		return locationSearchElement;
	}
	
	public void setRefreshButtonListener(RefreshButtonListener refreshButtonListener) {
		this.refreshButtonListener=refreshButtonListener;
	}
	
	public void setLocationSearchRenamedListener(LocationSearchRenamedListener locationSearchRenamedListener) {
		this.locationSearchRenamedListener = locationSearchRenamedListener;
	}
	
	/**
	 * Public so the owner can show or clear the overlay around its own reload.
	 */
	public void addLoader() {
		locationSearchElement.addStyleName("loading-medium");
		locationSearchElement.add(loadingWheel);
	}
	public void removeLoader() {
		locationSearchElement.removeStyleName("loading-medium");
		locationSearchElement.remove(loadingWheel);
	}
	
	/**
	 * The overlay is shown even when no listener is set.
	 */
	private void fireRefreshClickedEvent() {
		addLoader();
		if(refreshButtonListener!=null) {
			refreshButtonListener.onRefresh();
		}
	}
	
	public static interface RefreshButtonListener {
		public void onRefresh();
	}

	public static interface LocationSearchRenamedListener {
		public void onRename(String name);
	}
}
