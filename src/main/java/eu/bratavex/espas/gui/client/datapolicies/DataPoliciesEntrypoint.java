/*
 * Page entry point for data policies: it highlights the matching main menu item and puts the
 * licences widget into the host element with id dataPoliciesContent after clearing that element.
 */
package eu.bratavex.espas.gui.client.datapolicies;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RootPanel;

import eu.bratavex.espas.gui.client.EspasEntrypoint;
import eu.bratavex.espas.gui.client.MainMenu;

public class DataPoliciesEntrypoint extends EspasEntrypoint implements EntryPoint{
	
	private FlowPanel content = new FlowPanel();
	private DataProviderLicences dataProviderLicences;
	
	public DataPoliciesEntrypoint() {
		super();
		// Creating the widget here starts its licence request before onLoad runs.
		dataProviderLicences = new DataProviderLicences();
	}
	
	@Override
	public void onLoad() {
		MainMenu.getInstance().setDataPoliciesActive();
		
		content.add(dataProviderLicences.asWidget());
		
		RootPanel.get("dataPoliciesContent").clear();
		RootPanel.get("dataPoliciesContent").add(content);
	}
	
}
