/*
 * Builds the policies page content: fixed headings and text on metadata and data access, followed
 * by a per-provider licence list loaded over RPC. While the request is pending, the list panel
 * shows a loading overlay, and either reply removes it. On success the providers are sorted by
 * name, ignoring case, and each becomes a collapsible accordion group holding a LicencesItem, with
 * an arrow icon that flips as the group opens and closes. On failure an error alert is shown
 * instead.
 */
package eu.bratavex.espas.gui.client.datapolicies;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DataAccessService;
import eu.bratavex.espas.gui.client.DataAccessServiceAsync;
import eu.bratavex.espas.gui.shared.DataProviderPolicies;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataProviderLicences implements IsWidget {

	private FlowPanel espasPoliciesPanel = new FlowPanel(); 
	private Label titleLabel = new Label();
	private Label metadataAccessLabel = new Label();
	private HTML metadataAccessText = new HTML();
	private Label dataAccessLabel = new Label();
	private HTML dataAccessText = new HTML();
	private Label dataPoliciesLabel = new Label();
	private HTML dataPoliciesText = new HTML();
	
	private Alert errorLabel = new Alert();
	
	private Label licencesForProvidesSubtitleLabel = new Label();
	private Label label = new Label();
	
	private FlowPanel dataProviderLicencesPanel = new FlowPanel();
	 
	/**
	 * Generated async proxy for the data access RPC service; only its provider-policies call is
	 * used here.
	 */
	private DataAccessServiceAsync dataAccessService = (DataAccessServiceAsync) GWT.create(DataAccessService.class);
	
	public DataProviderLicences() {
		
		titleLabel.setText("ESPAS Policies");
		titleLabel.addStyleName("titleLabel");
		espasPoliciesPanel.add(titleLabel);
		
		metadataAccessLabel.setText("Access to Metadata");
		metadataAccessLabel.addStyleName("subTitleLabel");
		metadataAccessLabel.addStyleName("highlightLabel");
		espasPoliciesPanel.add(metadataAccessLabel);
		metadataAccessText.setHTML("Access to meta data is open with no registration required.");
		espasPoliciesPanel.add(metadataAccessText);
		
		dataAccessLabel.setText("Access to Data");
		dataAccessLabel.addStyleName("subTitleLabel");
		dataAccessLabel.addStyleName("highlightLabel");
		espasPoliciesPanel.add(dataAccessLabel);
		dataAccessText.setHTML("Users must register to download data.");
		espasPoliciesPanel.add(dataAccessText);
		
		dataPoliciesLabel.setText("Data Policies set by Data Providers");
		dataPoliciesLabel.addStyleName("subTitleLabel");
		dataPoliciesLabel.addStyleName("highlightLabel");
		espasPoliciesPanel.add(dataPoliciesLabel);
		// Set as HTML so the br tag renders as a line break.
		dataPoliciesText.setHTML("The ESPAS system integrates policy server software which can enforce rules about which users can access which data sets and after what time period. Data Providers can use this to set fine grained, enforced controls on access to their data. <br>In practice, ESPAS data providers have so far chosen to use Data Licences, requiring only that users accept the licence terms before downloading data.");
		espasPoliciesPanel.add(dataPoliciesText);
		
		// The alert starts hidden and is revealed only by the failure callback below.
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		
		licencesForProvidesSubtitleLabel.setText("Data Licences By Data Provider");
		licencesForProvidesSubtitleLabel.addStyleName("subTitleLabel");
		licencesForProvidesSubtitleLabel.addStyleName("highlightLabel");
		label.setText("On requesting data, users will be asked to agree to the data providers' licences. Below you can view a list of licences grouped by data provider.");
		// The order of adding fixes the layout: the error alert sits directly under the licences
		// subtitle, above the intro text and the list panel.
		espasPoliciesPanel.add(licencesForProvidesSubtitleLabel);
		espasPoliciesPanel.add(errorLabel);
		espasPoliciesPanel.add(label);
		espasPoliciesPanel.add(dataProviderLicencesPanel);
		dataProviderLicencesPanel.addStyleName("dataProvidersAccordionPanel");
		
		
		// Final so that both callbacks can remove this exact widget; the loading-big style and the
		// wheel are added together and removed together on either outcome.
		final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		dataProviderLicencesPanel.addStyleName("loading-big");
		dataProviderLicencesPanel.add(loadingWheel);
		
		// Issued in the constructor, so the request starts as soon as the widget is created,
		// before it is attached to the page.
		dataAccessService.getDataProviderPolicies(new AsyncCallback<List<DataProviderPolicies>>() {
			
			@Override
			public void onFailure(Throwable throwable) {
				dataProviderLicencesPanel.removeStyleName("loading-big");
				dataProviderLicencesPanel.remove(loadingWheel);
				errorLabel.setText("System error retrieving licences for data providers");
				errorLabel.setVisible(true);				
			}
			
			@Override
			public void onSuccess(List<DataProviderPolicies> dataProviderPoliciesList) {
				dataProviderLicencesPanel.removeStyleName("loading-big");
				dataProviderLicencesPanel.remove(loadingWheel);
				//Sort alphabetically List<DataProviderPolicies> ignore upper and lower differences
				Collections.sort(dataProviderPoliciesList, new Comparator<DataProviderPolicies>() {

					@Override
					public int compare(DataProviderPolicies dpp1, DataProviderPolicies dpp2) {
						// Names are lower-cased before compareTo, so "alpha" sorts before "Beta",
						// whereas a plain compareTo would put "Beta" first because uppercase
						// letters come before lowercase ones. The received list itself is
						// reordered.
						return dpp1.getDataProvider().getName().toLowerCase().compareTo(dpp2.getDataProvider().getName().toLowerCase());
					}
				});
				
				// One accordion group per provider, appended in sorted order; an empty list leaves
				// the panel empty below the intro text.
				for(DataProviderPolicies dataProviderPolicies : dataProviderPoliciesList){
					// Declared final because the show and hide handlers below refer to it.
					final AccordionGroup dataProviderAccordion = new AccordionGroup();
					dataProviderAccordion.setHeading(dataProviderPolicies.getDataProvider().getName());
					final LicencesItem licencesItem = new LicencesItem(dataProviderPolicies.getLicences());
					dataProviderAccordion.add(licencesItem.asWidget());
					// Groups start collapsed, so the down arrow is the first icon; the handlers
					// switch it to up on show and back to down on hide.
					dataProviderAccordion.setIcon(IconType.ANGLE_DOWN);
					
					dataProviderAccordion.addShowHandler(new ShowHandler() {
			            public void onShow(ShowEvent showEvent) {
			            	dataProviderAccordion.setIcon(IconType.ANGLE_UP);
			            }
			        });
					dataProviderAccordion.addHideHandler(new HideHandler() {
			            public void onHide(HideEvent hideEvent) {
			            	dataProviderAccordion.setIcon(IconType.ANGLE_DOWN);
			            }
			        });
					
					dataProviderLicencesPanel.add(dataProviderAccordion);
				}
			}
		});
		
	}
	
	@Override
	public Widget asWidget() {
		return espasPoliciesPanel;
	}

}
