/*
 * Builds the data-overview page: a horizontal panel with a content area on the left and the
 * sub-menu beside it. The sub-menu is handed the same content panel and fills it, and its click
 * handlers are passed up as menu overrides.
 */
package eu.bratavex.espas.gui.client.dataaccess;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootPanel;

import eu.bratavex.espas.gui.client.EspasEntrypoint;
import eu.bratavex.espas.gui.client.MainMenu;

import java.util.Map;

public class DataAccessEntrypoint extends EspasEntrypoint implements EntryPoint {
	
	private HorizontalPanel hp = new HorizontalPanel();
	private FlowPanel content = new FlowPanel();
	/**
	 * Gets the content panel so that picking an entry in the sub-menu replaces what this page
	 * shows.
	 */
	private DataOverviewMenu dataOverviewMenu = new DataOverviewMenu(content);
	
	@Override
	protected Map<String, ClickHandler> getOverrideMenuHandlers(){
		return dataOverviewMenu.getHandlers();
	}
	
	public void onLoad() {
		MainMenu.getInstance().setDataOverviewActive();
		
		content.addStyleName("subMenuItemContents");
		hp.add(content);
		hp.add(dataOverviewMenu);
		
		// Clearing first stops a repeat load from adding a second copy into the host element.
		RootPanel.get("dataOverview").clear();
		RootPanel.get("dataOverview").add(hp);
	}
}
