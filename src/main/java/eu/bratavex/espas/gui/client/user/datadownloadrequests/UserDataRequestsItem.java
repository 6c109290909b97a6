/*
 * Builds the section that lists the current user's data download requests: a title, a label, an
 * info alert, hidden error and warning alerts, and a list area. The constructor immediately asks
 * the download service for this user's requests of type "data" and shows a loading wheel until the
 * call returns. A non-empty result goes to a DataRequestsListElement, whose widget fills the list
 * area. An empty result shows a warning, and a failure shows an error.
 */
package eu.bratavex.espas.gui.client.user.datadownloadrequests;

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

/**
 * List of User Data Download Requests
 * 
 */
public class UserDataRequestsItem implements IsWidget {
	
	private FlowPanel userRequestsItem = new FlowPanel();
	private Alert errorLabel = new Alert();
	private Alert warningLabel = new Alert();
	private Label titleLabel = new Label();
	private Label label = new Label();
	private HTML infoAlert = new HTML();
	private FlowPanel userRequestsListPanel = new FlowPanel();
	
	/**
	 * Stays null unless a non-empty list of requests arrives.
	 */
	private DataRequestsListElement dataRequestsListElement;
	
	private DownloadServiceAsync downloadService = GWT.create(DownloadService.class);
	
	private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);
	
	/**
	 * Reads User.currentUser while constructing, so a current user must already be set before this
	 * runs.
	 */
	public UserDataRequestsItem() {
	
		//Create Title Label
		titleLabel.setText("My Data Values Downloads");
		titleLabel.addStyleName("titleLabel");	
		userRequestsItem.add(titleLabel);
	
		label.setText(espasConstants.myDataDownloadsLabel());
		label.addStyleName("registerLoginPageLabel");
		userRequestsItem.add(label);
		
		infoAlert.setHTML("The plots in this section are provided for a quick view of the data. " +
				"If you need to create a more accurate and customisable plot, you should use " +
				"the plotting tool provided as a Value Added service " +
				"<a target=\"_blank\" href=\"" + GWT.getHostPageBaseURL() + "valueAddedServices.html#idlPlottingTool\">here</a>.");
		infoAlert.addStyleName("alert");
		infoAlert.addStyleName("alert-info");
		infoAlert.addStyleName("marginLeftRight20");
		userRequestsItem.add(infoAlert);
		
		errorLabel.setType(AlertType.ERROR);
		errorLabel.addStyleName("alertError");
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		userRequestsItem.add(errorLabel);
		
		warningLabel.setType(AlertType.WARNING);
		warningLabel.addStyleName("alertError");
		warningLabel.setVisible(false);
		warningLabel.setClose(false);
		userRequestsItem.add(warningLabel);
		
		userRequestsItem.add(userRequestsListPanel);
	
		// Both callbacks remove the loader and the "loading-big" style before showing anything
		// else.
		final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		userRequestsListPanel.addStyleName("loading-big");
		userRequestsListPanel.add(loadingWheel);
		
		
		downloadService.getRequestsByUserAndType(User.currentUser.getEmail(), 
				"data", new AsyncCallback<List<DownloadRequest>>() {
			
			@Override
			public void onSuccess(List<DownloadRequest> requests) {
				userRequestsListPanel.removeStyleName("loading-big");
				userRequestsListPanel.remove(loadingWheel);
				// An empty result never creates a DataRequestsListElement, so this warning is
				// shown instead of that element's own.
				if(requests.size() == 0) {
					warningLabel.setText("No available requests at the moment.");
					warningLabel.setVisible(true);
				} else {
					dataRequestsListElement = new DataRequestsListElement(requests);
					userRequestsListPanel.add(dataRequestsListElement.asWidget());
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				userRequestsListPanel.removeStyleName("loading-big");
				userRequestsListPanel.remove(loadingWheel);
				errorLabel.setText("System error: Cannot retrieve your download requests");
				errorLabel.setVisible(true);
			}
			
		});
	}

	@Override
	public Widget asWidget() {
		return userRequestsItem;
	}
}
