/*
 * Loads the current user's file download requests from the download service and shows them, with a
 * loading overlay while the call is pending. The constructor builds a fixed layout and starts the
 * asynchronous call at once. The callback removes the overlay and shows a warning, an error, or a
 * RequestsListElement built from the returned list. User.currentUser must be set before
 * construction because its email is read immediately.
 */
package eu.bratavex.espas.gui.client.user.downloadrequests;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DownloadService;
import eu.bratavex.espas.gui.client.DownloadServiceAsync;
import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.User;

import java.util.List;

public class UserRequestsItem implements IsWidget{

	private FlowPanel userRequestsItem = new FlowPanel();
	private Alert errorLabel = new Alert();
	private Alert warningLabel = new Alert();
	private Label titleLabel = new Label();
	private Label label = new Label();
	private FlowPanel userRequestsListPanel = new FlowPanel();
	private RequestsListElement requestsListElement;
	
	private DownloadServiceAsync downloadService = GWT.create(DownloadService.class);
	private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);	

	public UserRequestsItem() {		
		this.titleLabel.setText("My Dataset File Downloads");
		this.titleLabel.addStyleName("titleLabel");
		this.userRequestsItem.add(this.titleLabel);
		
		label.setText(espasConstants.myFileDownloadsLabel());
		label.addStyleName("registerLoginPageLabel");
		this.userRequestsItem.add(label);
		
		this.errorLabel.setType(AlertType.ERROR);
		this.errorLabel.addStyleName("alertError");
		this.errorLabel.setVisible(false);
		this.errorLabel.setClose(false);
		this.userRequestsItem.add(this.errorLabel);
		
		this.warningLabel.setType(AlertType.WARNING);
		this.warningLabel.addStyleName("alertError");
		this.warningLabel.setVisible(false);
		this.warningLabel.setClose(false);
		this.userRequestsItem.add(this.warningLabel);
		
		this.userRequestsItem.add(this.userRequestsListPanel);
		
		//Add the loader (it may take some time getting the requests) and show it
		final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		this.userRequestsListPanel.addStyleName("loading-big");
		this.userRequestsListPanel.add(loadingWheel);
		
		//Get all user requests
		this.downloadService.getRequestsByUserAndType(User.currentUser.getEmail(), "file", new AsyncCallback<List<DownloadRequest>>() {
			@Override
			public void onSuccess(List<DownloadRequest> requests) {
				//Remove the loading params
				UserRequestsItem.this.userRequestsListPanel.removeStyleName("loading-big");
				UserRequestsItem.this.userRequestsListPanel.remove(loadingWheel);
				
				// An empty list shows this warning instead of building a RequestsListElement, so
				// the list element is only created with at least one request; its own warning
				// covers later deletions down to zero.
				if (requests.size() == 0) {
					UserRequestsItem.this.warningLabel.setText("No available requests at the moment.");
					UserRequestsItem.this.warningLabel.setVisible(true);
				} else {
					// The returned list is handed over as it is, and the list element removes
					// deleted requests from it.
					UserRequestsItem.this.requestsListElement = new RequestsListElement(requests);
					UserRequestsItem.this.userRequestsListPanel.add(UserRequestsItem.this.requestsListElement.asWidget());
				}
			}
			@Override
			public void onFailure(Throwable caught) {
				//Remove the loading params
				UserRequestsItem.this.userRequestsListPanel.removeStyleName("loading-big");
				UserRequestsItem.this.userRequestsListPanel.remove(loadingWheel);
				
				UserRequestsItem.this.errorLabel.setText("Show download requests failed: Something went wrong getting your requests.");
				UserRequestsItem.this.errorLabel.setVisible(true);	
			}
		});
	}

	@Override
	public Widget asWidget() {
		return this.userRequestsItem;
	}

}
