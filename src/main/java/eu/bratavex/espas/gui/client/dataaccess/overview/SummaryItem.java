/*
 * Shows the data-access overview by adding a hidden error alert, a title and a localized
 * description at once, then fetching the summary counts through the asynchronous data-access
 * service. On success the counts are rendered by EntriesList and appended below the description.
 * On failure the alert is filled in and made visible.
 */
package eu.bratavex.espas.gui.client.dataaccess.overview;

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

import java.util.Map;

public class SummaryItem implements IsWidget {

	private DataAccessServiceAsync dataAccessService = (DataAccessServiceAsync) GWT.create(DataAccessService.class);

	private FlowPanel summaryItem = new FlowPanel();
	
	private Alert errorLabel = new Alert();	
	private Label titleLabel = new Label();
	private Label label = new Label();
	
	/**
	 * Stays null until the summary request succeeds.
	 */
	private EntriesList entriesList;

	private ESPASConstants espasConstants = (ESPASConstants) GWT.create(ESPASConstants.class);
	
	public SummaryItem(){
		
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		summaryItem.add(errorLabel);
		
		titleLabel.setText("Overview");
		titleLabel.addStyleName("titleLabel");
		summaryItem.add(titleLabel);
		
		label.setText(espasConstants.summaryMainLabel());
		label.addStyleName("registerLoginPageLabel");
		summaryItem.add(label);
		
		// The request starts here and returns at once, so the panel is first shown without the
		// list, and the list is appended later, after the labels already added.
		dataAccessService.getSummaryOfEntries(new AsyncCallback<Map<String,Integer>>(){

			@Override
			public void onSuccess(Map<String,Integer> summaryOfEntries) {
				entriesList = new EntriesList(summaryOfEntries);
				summaryItem.add(entriesList.asWidget());
			}

			@Override
			public void onFailure(Throwable caught) {
				// Only the alert changes on failure: no list is added, and the title and
				// description stay in place.
				errorLabel.setText("Data Summary failed: "+"Failed to get the summary of all entries");
				errorLabel.setVisible(true);
			}
		});
	}
	
	@Override
	public Widget asWidget() {
		return summaryItem;
	}

}
