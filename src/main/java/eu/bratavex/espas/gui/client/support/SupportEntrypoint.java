/*
 * Sets up the support page: marks the main menu's support entry active, then places a content
 * panel and the support menu side by side inside the "support" element, replacing whatever it held
 * before.
 */
package eu.bratavex.espas.gui.client.support;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootPanel;

import eu.bratavex.espas.gui.client.EspasEntrypoint;
import eu.bratavex.espas.gui.client.MainMenu;

import java.util.Map;

public class SupportEntrypoint extends EspasEntrypoint implements EntryPoint {
	
	private HorizontalPanel hp = new HorizontalPanel();
	private FlowPanel content = new FlowPanel();
	private SupportMenu supportMenu;

	@Override
	protected Map<String, ClickHandler> getOverrideMenuHandlers() {
		// This depends on onLoad having run first, because supportMenu is assigned only there.
		return supportMenu.getHandlers();
	}

	@Override
	public void onLoad() {

		MainMenu.getInstance().setSupportActive();
		
		content.addStyleName("subMenuItemContents");
		
		supportMenu = new SupportMenu(content);

		hp.add(content);
		hp.add(supportMenu);
		
		RootPanel.get("support").clear();
		RootPanel.get("support").add(hp);
	}

}
