/*
 * Builds a modal dialog where the user types a name for an existing location search and saves it
 * through the search options RPC service. The constructor assembles the text, the hidden error
 * alert, the one-field form and the footer button, and wires the button's click handler; nothing
 * reaches the server until Submit is clicked. The click writes the trimmed text into the
 * SearchOptions object given to the constructor, so the caller's object changes before the call
 * returns. A successful save does not close the dialog, so callers open and close it with show and
 * hide and learn of success through the optional listener.
 */
package eu.bratavex.espas.gui.client.user.locationsearches;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.ModalFooter;
import com.github.gwtbootstrap.client.ui.TextBox;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.BackdropType;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.SearchOptionsService;
import eu.bratavex.espas.gui.client.SearchOptionsServiceAsync;
import eu.bratavex.espas.gui.shared.SearchOptions;

public class NamingLocationSearchModal {
	
	private Modal namingLocationSearchPopup = new Modal();
	
	private FlowPanel namingLocationSearchPanel = new FlowPanel();
	private Alert errorAlert =  new Alert();
	private Label requestNameLabel = new Label("You can give a name to your location search. If you leave it empty the default name will be the date of the request.");
	private Form requestNameForm = new Form();
	private TextBox requestName = new TextBox();
	
	private ModalFooter namingLocationSearchFooter = new ModalFooter();	
	private Button submitButton = new Button();
	
	/**
	 * GWT.create yields the generated client proxy for the RPC interface; every call on it is
	 * asynchronous and answers through an AsyncCallback.
	 */
	private SearchOptionsServiceAsync searchOptionsService = GWT.create(SearchOptionsService.class);
	private LocationSearchUpdatedListener locationSearchUpdatedListener;
	
	public NamingLocationSearchModal(final SearchOptions searchOptions) {

		namingLocationSearchPopup.setTitle("Location Search Update");		
		namingLocationSearchPopup.add(namingLocationSearchPanel);

		requestNameLabel.addStyleName("downloadPopupLabel");
		namingLocationSearchPanel.add(requestNameLabel);
		
		errorAlert.addStyleName("alertError");
		errorAlert.setType(AlertType.ERROR);
		errorAlert.setClose(false);
		// Hidden until a save fails; each new click hides it again, so an old error does not stay
		// on screen while the next request runs.
		errorAlert.setVisible(false);
		namingLocationSearchPanel.add(errorAlert);
		
		requestNameForm.setType(FormType.HORIZONTAL);
		FormFieldSet requestNameFieldSet = new FormFieldSet("Location search name", requestName);
		requestNameForm.add(requestNameFieldSet);
		namingLocationSearchPanel.add(requestNameForm);
		
		submitButton.setText("Submit");
		submitButton.setType(ButtonType.PRIMARY);			
		submitButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				
				errorAlert.setVisible(false);
				
				// A new overlay is made on each click and held final, so both callbacks remove
				// exactly this instance from the popup.
				final HTML loadingWheel = new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");		
				
				namingLocationSearchPopup.addStyleName("loading");
				namingLocationSearchPopup.add(loadingWheel);
				
				// name the request
				searchOptions.setName(requestName.getValue().trim());
				
				searchOptionsService.updateSearchOptions(searchOptions, new AsyncCallback<Void>(){

					@Override
					public void onFailure(Throwable caught) {
						namingLocationSearchPopup.removeStyleName("loading");
						namingLocationSearchPopup.remove(loadingWheel);			
						errorAlert.setText("System error updating your location search.");
						errorAlert.setVisible(true);
					}

					@Override
					public void onSuccess(Void result) {
						namingLocationSearchPopup.removeStyleName("loading");
						namingLocationSearchPopup.remove(loadingWheel);	
						// The listener field is read when the reply arrives, so a listener set
						// after construction but before the reply is still called; with none set,
						// success only removes the overlay.
						if (locationSearchUpdatedListener != null) {
							// The box is read again here instead of reusing the value sent, so the
							// listener gets whatever the box holds when the reply arrives; a blank
							// box gives an empty string.
							locationSearchUpdatedListener.locationSearchUpdated(requestName.getValue().trim()); // if the name is not provided the default name is the date of the request					
						}
					}					
				});
				
			}			
		});
		namingLocationSearchFooter.add(submitButton);
		namingLocationSearchPopup.add(namingLocationSearchFooter);

		namingLocationSearchPopup.setAnimation(true);
		// With a static backdrop, a click outside the dialog does not close it.
		namingLocationSearchPopup.setBackdrop(BackdropType.STATIC);

	}
	
	public void show() {
		namingLocationSearchPopup.show();
	}
	
	public void hide() {
		namingLocationSearchPopup.hide();
	}
	
	public void setLocationSearchUpdatedListener(LocationSearchUpdatedListener locationSearchUpdatedListener) {
		this.locationSearchUpdatedListener = locationSearchUpdatedListener;
	}
	
	/**
	 * Called after a successful save with the trimmed text from the box, which may be empty.
	 */
	public interface LocationSearchUpdatedListener {
		public void locationSearchUpdated(String name);
	}


}
