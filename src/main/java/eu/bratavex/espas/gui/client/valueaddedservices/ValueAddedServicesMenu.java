/*
 * Side menu for the value-added-services section that chooses which tool page fills a shared
 * content panel. Clicks and browser history both end in navigate, which matches the token to one
 * of two pages and otherwise sends the browser to index.html. Each goTo method records the token
 * in history, moves the active highlight and replaces the panel contents with a tool item built
 * once per menu.
 */
package eu.bratavex.espas.gui.client.valueaddedservices;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.NavHeader;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.NavList;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.valueaddedservices.idlplottingtool.IDLPlottingToolItem;
import eu.bratavex.espas.gui.client.valueaddedservices.tecplotter.TecPlotterItem;

import java.util.HashMap;
import java.util.Map;

public class ValueAddedServicesMenu implements IsWidget {

	private NavList valueAddedServicesMenu = new NavList();
	final private NavLink tecPlotter = new NavLink();
	final private NavLink idlPlottingTool = new NavLink();
	private TecPlotterItem tecPlotterItem = new TecPlotterItem();
	private IDLPlottingToolItem idlPlottingToolItem = new IDLPlottingToolItem();
	private Alert errorLabel = new Alert();
	/**
	 * Owned by the entrypoint, and cleared and refilled on every page switch.
	 */
	private FlowPanel content;

	/**
	 * The keys match the history tokens, and the map is handed out live through getHandlers.
	 */
	private Map<String, ClickHandler> handlersMap = new HashMap<String, ClickHandler>();
	
	public ValueAddedServicesMenu(FlowPanel content) {

		// This must run before the addClickHandler calls below, which look the handlers up by key
		// and would get null otherwise.
		this.addHandlersToMap();
		this.content = content;

		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);

		valueAddedServicesMenu.addStyleName("subMenu");

		NavHeader valueAddedServicesHeader = new NavHeader();
		valueAddedServicesHeader.setText("In this section");

		tecPlotter.setText("TEC Time Series Plotter");
		tecPlotter.addClickHandler(handlersMap.get("tecPlotter"));

		idlPlottingTool.setText("Plotting tool for OGC SWE data files");
		idlPlottingTool.addClickHandler(handlersMap.get("idlPlottingTool"));

		valueAddedServicesMenu.add(valueAddedServicesHeader);
		valueAddedServicesMenu.add(tecPlotter);
		valueAddedServicesMenu.add(idlPlottingTool);

		// Takes the history token, e.g. "tecPlotter" for "#tecPlotter". An empty token or any
		// other token redirects away.
		this.navigate(History.getToken());

		// Back, forward and typed hashes arrive here, which keeps the shown page in step with the
		// URL.
		History.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {

				String historyToken = event.getValue();

				navigate(historyToken);

			}
		});

	}

	@Override
	public Widget asWidget() {
		return valueAddedServicesMenu;
	}

	private void goToTECPlotter() {

		// Adding the token lets reload and back return to this page through navigate.
		History.newItem("tecPlotter");

		idlPlottingTool.setActive(false);
		tecPlotter.setActive(true);

		content.clear();
		content.add(tecPlotterItem.asWidget());

	}

	private void goToIDLPlottingTool() {

		History.newItem("idlPlottingTool");

		tecPlotter.setActive(false);
		idlPlottingTool.setActive(true);

		content.clear();
		content.add(idlPlottingToolItem.asWidget());

	}

	private void navigate(String token) {

		if (token.equals("tecPlotter")) {

			this.goToTECPlotter();

		} else if (token.equals("idlPlottingTool")) {

			this.goToIDLPlottingTool();

		} else {

			// replace swaps the current history entry, so back does not lead to the unknown token
			// again.
			String url = GWT.getHostPageBaseURL() + "index.html";
			Window.Location.replace(url);

		}

	}
	
	private void addHandlersToMap() {

		handlersMap.put("tecPlotter", new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				goToTECPlotter();
			}
		});

		handlersMap.put("idlPlottingTool", new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				goToIDLPlottingTool();

			}
		});

	}
	
	/**
	 * Returns the field itself, not a copy.
	 */
	public Map<String, ClickHandler> getHandlers() {
		return this.handlersMap;
	}
	

}
