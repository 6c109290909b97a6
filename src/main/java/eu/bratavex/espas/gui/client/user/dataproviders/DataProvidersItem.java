/*
 * Builds a panel that holds a hidden error alert, a title, instruction text and, once the remote
 * service answers, a name-sorted list of the current user's data providers. The constructor adds
 * the fixed widgets first and then starts the asynchronous fetch, so the list is appended below
 * them whenever the callback arrives. On failure only the alert is shown and no list is added.
 * asWidget returns this same panel.
 */
package eu.bratavex.espas.gui.client.user.dataproviders;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.client.user.DataProviderAccessService;
import eu.bratavex.espas.gui.client.user.DataProviderAccessServiceAsync;
import eu.bratavex.espas.gui.shared.DataProvider;
import eu.bratavex.espas.gui.shared.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

public class DataProvidersItem implements IsWidget {
	
	private FlowPanel dataProvidersItem = new FlowPanel();
	private Alert errorLabel = new Alert();
	private Label titleLabel = new Label();
	private HTML label = new HTML();
	private DataProvidersListElement dataProvidersListElement;
	
	//Services
	private DataProviderAccessServiceAsync dataProviderAccessService = GWT.create(DataProviderAccessService.class);
	private ESPASConstants espasConstants = (ESPASConstants) GWT.create(ESPASConstants.class);
	
	//Logger
	Logger logger = Logger.getLogger("DataProvidersItem");
	
	//Initialize
	public DataProvidersItem() {
		//Error Label
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		// Stays hidden until the provider fetch fails, and has no close button, so once shown it
		// stays visible.
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		dataProvidersItem.add(errorLabel);
		
		//Title Label
		titleLabel.setText("Register Data Provider");
		titleLabel.addStyleName("titleLabel");
		dataProvidersItem.add(titleLabel);

		//Instructions
		label.setHTML(espasConstants.dataProviderManagementLabel());
		label.addStyleName("registerLoginPageLabel");
		dataProvidersItem.add(label);
		
		//Initialize Provider List
		drawDataProvidersList();
	}
	
	@Override
	public Widget asWidget() {
		return dataProvidersItem;
	}
	
	public void drawDataProvidersList() {
		// User.currentUser must already be set, because its email is what the query is keyed on.
		// Each successful call appends a new list element to the panel rather than replacing an
		// earlier one.
		dataProviderAccessService.getDataProvidersByUser(User.currentUser.getEmail(), 
				new AsyncCallback<List<DataProvider>>() {
			
			@Override
			public void onFailure(Throwable caught) {
				errorLabel.setText("Show data providers failed: Something went wrong getting your data providers.");
				errorLabel.setVisible(true);
			}
			
			@Override
			public void onSuccess(List<DataProvider> dataProviders) {
				// Sorts the received list in place by lowercased name, so "beta" and "Alpha" end
				// up as Alpha, beta. The list element then keeps and changes this same list.
				Collections.sort(dataProviders, new Comparator<DataProvider>() {
					@Override
					public int compare(DataProvider dp1, DataProvider dp2) {
						return dp1.getName().toLowerCase().compareTo(dp2.getName().toLowerCase());
					}
				});
				
				dataProvidersListElement = new DataProvidersListElement(dataProviders);
				dataProvidersItem.add(dataProvidersListElement.asWidget());
			}
		});
	}

}
