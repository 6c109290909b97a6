/*
 * Builds the "Manage Data Source" page: an error alert, a title, a description label and, once the
 * user's namespaces are known, the DataEntryForm. The constructor calls
 * refreshDataRegistrationItem, which asks the server for all namespaces when the user has the
 * "admin" role and otherwise for the namespaces tied to the user's email. The returned list
 * replaces the contents of the shared UserEntrypoint.namespaces, and the entry form is attached
 * only when that list is non-empty; otherwise the label explains why nothing can be registered.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DataAccessService;
import eu.bratavex.espas.gui.client.DataAccessServiceAsync;
import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.User;

import java.util.List;

public class DataRegistrationItem implements IsWidget {

	private FlowPanel dataRegistrationItem = new FlowPanel();
	
	private Alert errorLabel = new Alert();
	private Label titleLabel = new Label();
	private Label label = new Label();
	/**
	 * Created together with this item, so its constructor and its delayed tree load run even when
	 * the form is never attached.
	 */
	private DataEntryForm dataEntryForm = new DataEntryForm();
	
	private DataAccessServiceAsync dataAccessService = (DataAccessServiceAsync) GWT.create(DataAccessService.class);
	private ESPASConstants espasConstants  = (ESPASConstants)GWT.create(ESPASConstants.class);
	
	public DataRegistrationItem() {
		
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		dataRegistrationItem.add(errorLabel);
		
		titleLabel.setText("Manage Data Source");
		titleLabel.addStyleName("titleLabel");
		dataRegistrationItem.add(titleLabel);
		
		label.setText(espasConstants.dataRegistrationLabel());
		label.addStyleName("registerLoginPageLabel");
		dataRegistrationItem.add(label);

		refreshDataRegistrationItem();
		
	}
	
	@Override
	public Widget asWidget() {
		
		return dataRegistrationItem;
	}

	/**
	 * Public so it can be rerun; each successful call with a non-empty result adds dataEntryForm
	 * to the panel.
	 */
	public void refreshDataRegistrationItem() {
		
		boolean isAdmin = false;
		
		// Same exact, case-sensitive "admin" role check as in DataEntryForm.
		for (String r : User.currentUser.getRoles()) {
			if (r.equals("admin")) {
				isAdmin = true;
				break;
			}
		}
		
		if (isAdmin) {
		
			dataAccessService.getAllNamespaces(new AsyncCallback<List<String>>() {

				@Override
				public void onFailure(Throwable caught) {
					
					errorLabel.setText("Failed to get the namespaces");
					errorLabel.setVisible(true);
					
				}

				@Override
				public void onSuccess(List<String> namespaces) {
					
					// The shared list is cleared before refilling so that it holds only this
					// response's namespaces.
					UserEntrypoint.namespaces.clear();
					
					for (String namespace : namespaces) {
						UserEntrypoint.namespaces.add(namespace);
					}
					
					// Example: an empty response leaves the list with size 0, so only the
					// explanatory text shows and the form stays detached.
					if (UserEntrypoint.namespaces.size() > 0) {
						label.setText(espasConstants.dataRegistrationLabel());
						dataRegistrationItem.add(dataEntryForm);
					} else {
					
						label.setText("There are no data providers registered in the system yet.");
					
					}
				}
				
			});
		
		} else {
			
			// Non-admins are looked up by their email address.
			dataAccessService.getDataProviderNamespaces(User.currentUser.getEmail(),new AsyncCallback<List<String>>() {

				@Override
				public void onFailure(Throwable caught) {
					
					errorLabel.setText("Failed to get your data provider namespaces");
					errorLabel.setVisible(true);
					
				}

				@Override
				public void onSuccess(List<String> namespaces) {
				
					UserEntrypoint.namespaces.clear();
					
					for (String namespace : namespaces) {
						UserEntrypoint.namespaces.add(namespace);
					}
					
					if (UserEntrypoint.namespaces.size() > 0) {
						label.setText(espasConstants.dataRegistrationLabel());
						dataRegistrationItem.add(dataEntryForm);
					} else {
			
						label.setText("You need to have at least one data provider registered in order to register data. To register a data provider, go to Register Data Source.");
			
					}
				}
				
			});
			
		}
		
	}
	
}
