/*
 * Builds the value-added-services page: onLoad marks this section active in the main menu, places
 * a content panel beside the side menu in a horizontal panel, and swaps that panel into the
 * "valueAddedServicesContent" slot. The menu fills the content panel itself, so this class only
 * wires the two together.
 */
package eu.bratavex.espas.gui.client.valueaddedservices;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootPanel;

import eu.bratavex.espas.gui.client.EspasEntrypoint;
import eu.bratavex.espas.gui.client.MainMenu;

import java.util.Map;

public class ValueAddedServicesEntrypoint extends EspasEntrypoint implements
		EntryPoint {

	private HorizontalPanel hp = new HorizontalPanel();
	private FlowPanel content = new FlowPanel();
	private ValueAddedServicesMenu valueAddedServicesMenu;
	
	@Override
	protected Map<String, ClickHandler> getOverrideMenuHandlers() {
		// The menu is created only in onLoad, so this needs onLoad to have run first.
		return this.valueAddedServicesMenu.getHandlers();
	}
	
	@Override
	public void onLoad() {

		MainMenu.getInstance().setValueAddedServicesActive();

		content.addStyleName("subMenuItemContents");

		valueAddedServicesMenu = new ValueAddedServicesMenu(content);
		hp.add(content);
		hp.add(valueAddedServicesMenu);

		// Clearing first keeps a repeated load from stacking a second copy of the page.
		RootPanel.get("valueAddedServicesContent").clear();
		RootPanel.get("valueAddedServicesContent").add(hp);
		
	}

}
