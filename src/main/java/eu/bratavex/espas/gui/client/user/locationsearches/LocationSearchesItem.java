/*
 * Builds the "My Location Searches" section: a title, an explanatory text, hidden error and
 * warning alerts, and a panel for the list. The constructor at once asks the search options
 * service for the current user's location searches by email, showing a large loading overlay on
 * the list panel. When the reply arrives the overlay is removed and the panel shows an error on
 * failure, a warning if the list is empty, or a list element built from the results.
 * User.currentUser must be set before this is constructed.
 */
package eu.bratavex.espas.gui.client.user.locationsearches;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.SearchOptionsService;
import eu.bratavex.espas.gui.client.SearchOptionsServiceAsync;
import eu.bratavex.espas.gui.shared.SearchOptions;
import eu.bratavex.espas.gui.shared.User;

import java.util.List;

public class LocationSearchesItem implements IsWidget {

	private FlowPanel locationSearchesItem;
	
	private Alert errorLabel;
	private Alert warningLabel;
	private Label titleLabel;
	private Label label;
	private SearchOptionsServiceAsync searchOptionsService;
	
	private FlowPanel locationSearchesListPanel;
	/**
	 * Stays null until a non-empty reply arrives.
	 */
	private LocationSearchesListElement locationSearchesListElement;
	
	public LocationSearchesItem() {
		locationSearchesItem = new FlowPanel();
		
		//Initialize labels
		titleLabel = new Label();
		titleLabel.setText("My Location Searches");
		titleLabel.addStyleName("titleLabel");
		locationSearchesItem.add(titleLabel);
		
		label = new Label();
		label.setText("Check out your location searches. They have a time stamp of the request. Just click "
				+ "on a location search to see its progress, information about it, and a link to the results once it is completed.");
		label.addStyleName("registerLoginPageLabel");
		locationSearchesItem.add(label);
		
		//Component for error messages
		errorLabel = new Alert();
		errorLabel.setType(AlertType.ERROR);
		errorLabel.addStyleName("alertError");
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		locationSearchesItem.add(errorLabel);
		
		//Component for warning messages
		warningLabel = new Alert();
		warningLabel.setType(AlertType.WARNING);	
		warningLabel.addStyleName("alertError");
		warningLabel.setVisible(false);
		warningLabel.setClose(false);
		locationSearchesItem.add(warningLabel);
		
		searchOptionsService = (SearchOptionsServiceAsync)GWT.create(SearchOptionsService.class);
		
		locationSearchesListPanel = new FlowPanel();
		locationSearchesItem.add(locationSearchesListPanel);
		
		// Local, and captured by both callback branches so each can remove it.
		final HTML loadingWheel=new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		locationSearchesListPanel.addStyleName("loading-big");
		locationSearchesListPanel.add(loadingWheel);
		
		// The request is keyed by the current user's email, so currentUser must not be null here.
		searchOptionsService.getLocationSearchOptionsByUser(User.currentUser.getEmail(), new AsyncCallback<List<SearchOptions>>() {

			@Override
			public void onFailure(Throwable caught) {
				locationSearchesListPanel.removeStyleName("loading-big");
				locationSearchesListPanel.remove(loadingWheel);
				errorLabel.setText("System error retrieving your location searches.");
				errorLabel.setVisible(true);
			}

			@Override
			public void onSuccess(List<SearchOptions> searchOptionsList) {

				locationSearchesListPanel.removeStyleName("loading-big");
				locationSearchesListPanel.remove(loadingWheel);
				
				// An empty reply shows only the warning, and no list element is created.
				if(searchOptionsList.size() == 0) {
					warningLabel.setText("No available location searches at the moment.");
					warningLabel.setVisible(true);
				} else {
					
					// The whole reply list goes to a single list element.
					locationSearchesListElement = new LocationSearchesListElement(searchOptionsList);
					
					
					locationSearchesListPanel.add(locationSearchesListElement.asWidget());
				}
				
			}
		});
		
		
	}
	
	@Override
	public Widget asWidget() {
		return locationSearchesItem;
	}

}
