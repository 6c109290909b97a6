/*
 * Shows the Data Providers' Status page: a title, a description, hidden error and warning alerts,
 * and a list panel filled from the DataProviderAccessService. The constructor only builds the
 * fixed layout; nothing is fetched until reload is called. Each reload replaces the list contents
 * with a status table, or shows a warning for an empty list or an error on failure.
 */
package eu.bratavex.espas.gui.client.support.dataproviderstatus;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.user.DataProviderAccessService;
import eu.bratavex.espas.gui.client.user.DataProviderAccessServiceAsync;
import eu.bratavex.espas.gui.shared.DataProviderStatus;

import java.util.List;

public class DataProviderStatusItem implements IsWidget {

	// Main Panel
	private FlowPanel dataProviderStatusItem = new FlowPanel();

	// Page title label
	private Label titleLabel = new Label();

	// Label
	private Label label = new Label();

	// Error Label
	private Alert errorLabel = new Alert();
	
	// Warning Label
	private Alert warningLabel = new Alert();
	
	// Data Providers status list Panel
	private FlowPanel dataProvidersStatusListPanel = new FlowPanel();

	// Data Provider statuses widget
	private DataProviderStatusesWidget dataProviderStatusesWidget;
	
	/**
	 * Asynchronous RPC proxy created through GWT.create; calls return at once and results arrive
	 * in the callbacks.
	 */
	private DataProviderAccessServiceAsync dataProviderAccessService = GWT
			.create(DataProviderAccessService.class);
	
	public DataProviderStatusItem() {
		// Page title label
		titleLabel.setText("Data Providers' Status");
		titleLabel.addStyleName("titleLabel");
		dataProviderStatusItem.add(titleLabel);

		// Description label
		label.setText("View a list of all the ESPAS Data Providers and their status (online/offline).");
		label.addStyleName("registerLoginPageLabel");
		dataProviderStatusItem.add(label);

		errorLabel.setType(AlertType.ERROR);
		errorLabel.addStyleName("alertError");
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		dataProviderStatusItem.add(errorLabel);

		warningLabel.setType(AlertType.WARNING);
		warningLabel.addStyleName("alertError");
		warningLabel.setVisible(false);
		warningLabel.setClose(false);
		dataProviderStatusItem.add(warningLabel);

		dataProviderStatusItem.add(dataProvidersStatusListPanel);
	}
	
	/**
	 * Can be called repeatedly; both alerts are hidden at the start so only the outcome of this
	 * call is shown.
	 */
	public void reload() {
		// Get all the statuses of our Data Providers
		final HTML loadingWheel = new HTML(
				"<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		// The overlay goes into the list panel, so only that area is covered while the title and
		// alerts stay visible.
		dataProvidersStatusListPanel.addStyleName("loading-big");
		dataProvidersStatusListPanel.add(loadingWheel);
		errorLabel.setVisible(false);
		warningLabel.setVisible(false);
		dataProviderAccessService
				.getAllDataProviderStatuses(new AsyncCallback<List<DataProviderStatus>>() {
					@Override
					public void onFailure(Throwable caught) {
						dataProvidersStatusListPanel.removeStyleName("loading-big");
						// clear() also removes the loading wheel and any table from an earlier
						// reload, so no separate remove call is needed.
						dataProvidersStatusListPanel.clear();
						errorLabel
								.setText("System error retrieving the status of our data providers.");
						errorLabel.setVisible(true);
					}

					@Override
					public void onSuccess(List<DataProviderStatus> dataProviderStatuses) {
						dataProvidersStatusListPanel.removeStyleName("loading-big");
						dataProvidersStatusListPanel.clear();
						// An empty list is shown as a warning rather than an empty table; each
						// non-empty response builds a new statuses widget, replacing the field's
						// previous value.
						if (dataProviderStatuses.size() == 0) {
							warningLabel.setText("No available data providers at the moment.");
							warningLabel.setVisible(true);
						} else {
							dataProviderStatusesWidget = new DataProviderStatusesWidget(
									dataProviderStatuses);
							dataProvidersStatusListPanel
									.add(dataProviderStatusesWidget.asWidget());
						}
					}
				});
	}
	
	@Override
	public Widget asWidget() {
		return dataProviderStatusItem;
	}

}
