/*
 * Shows a button that reveals a blank registration form, followed by an accordion with one group
 * per data provider, each group holding an edit form for that provider. The list passed in is kept
 * and changed as providers are saved. providerAccordionMap ties each provider's namespace to its
 * group, and reorderAccordions sorts the list by lowercased name and re-adds the groups in that
 * order. Saving a new provider appends it, adds its group, re-sorts, and rebuilds
 * UserEntrypoint.namespaces. Saving an edit renames the group's heading and swaps the matching
 * list entry.
 */
package eu.bratavex.espas.gui.client.user.dataproviders;

import com.github.gwtbootstrap.client.ui.Accordion;
import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.DataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataProvidersListElement  implements IsWidget {
	private FlowPanel contentPanel = new FlowPanel();
	private Button addNewDataProvider = new Button();
	private FlowPanel addNewDataProviderForm = new FlowPanel();
	/**
	 * Built with a null provider, which serves as the blank form for new entries; it is reused and
	 * cleared after each save.
	 */
	private DataProviderRegistrationForm addNewDataProviderRegistrationForm = new DataProviderRegistrationForm(null);
	private Accordion dataProvidersAccordion = new Accordion();
	
	private List<DataProvider> dataProviders;
	private List<AccordionGroup> dataProviderAccordions = new ArrayList<AccordionGroup>();
	/**
	 * Keyed by namespace. reorderAccordions looks up groups here, so every provider in the list
	 * needs an entry before a reorder runs.
	 */
	private Map<String, AccordionGroup> providerAccordionMap = new HashMap<String, AccordionGroup>();
	
	public DataProvidersListElement(List<DataProvider> dataProviders) {
		//Initialize content panel
		contentPanel.addStyleName("dataProvidersContent");
		contentPanel.add(addNewDataProvider);
		contentPanel.add(addNewDataProviderForm);
		// Widgets appear in this order: the add button, the hidden form, then the accordion of
		// existing providers.
		contentPanel.add(dataProvidersAccordion);
		
		//Initialize accordion
		dataProvidersAccordion.addStyleName("requestsAccordion");
		
		//Add new dataProvider button
		addNewDataProvider.addStyleName("addNewProviderButton");
		addNewDataProvider.setText("Add New Data Provider");
		addNewDataProvider.setType(ButtonType.PRIMARY);
		addNewDataProvider.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				addNewDataProviderForm.setVisible(true);
			}
		});

		//Add new dataProvider form
		addNewDataProviderForm.setVisible(false);
		addNewDataProviderForm.addStyleName("addNewDataProviderForm");
		addNewDataProviderForm.add(addNewDataProviderRegistrationForm);
		// A save from the blank form goes through NewProviderListener. Cancel only hides the form
		// and leaves any typed values in place.
		addNewDataProviderRegistrationForm.onSave(new NewProviderListener());
		addNewDataProviderRegistrationForm.onCancel(new DataProviderRegistrationForm.CancelListener() {
			@Override
			public void cancel() {
				addNewDataProviderForm.setVisible(false);
			}
		});
		
		//Add Data Providers to list
		this.dataProviders = dataProviders;
		for (DataProvider dataProvider: dataProviders) {
			addDataProviderAccordion(dataProvider);
		}
	}
	
	@Override
	public Widget asWidget() {
		return contentPanel;
	}

	/**
	 * Bound to one accordion group, so an edit saved in that group's form updates that group's
	 * heading.
	 */
	private class UpdateProviderListener implements DataProviderRegistrationForm.SaveListener {
		private AccordionGroup addNewDataProvider;
		
		private UpdateProviderListener(AccordionGroup addNewDataProvider) {
			this.addNewDataProvider = addNewDataProvider;
		}
		@Override
		public void providerSaved(DataProvider newDataProvider) {
			addNewDataProvider.setHeading(newDataProvider.getName());
			// Finds the first entry with the same namespace, removes it and appends the saved one.
			// The position does not matter because reorderAccordions sorts next. If nothing
			// matches, the list is unchanged but the heading is still renamed.
			for (int i = 0; i < dataProviders.size(); i++) {
				if (dataProviders.get(i).getNamespace().equals(newDataProvider.getNamespace())) {
					dataProviders.remove(i);
					dataProviders.add(newDataProvider);
					break;
				}
			}
			reorderAccordions();
		}
	}
	
	private class NewProviderListener implements DataProviderRegistrationForm.SaveListener {	
		@Override
		public void providerSaved(DataProvider dataProvider) {
			// Clearing and hiding first means the next click on the add button shows an empty
			// form.
			addNewDataProviderRegistrationForm.clear();
			addNewDataProviderForm.setVisible(false);
			dataProviders.add(dataProvider);
			addDataProviderAccordion(dataProvider);
			reorderAccordions();
			// Rebuilt from scratch so the shared namespace list matches the providers list
			// exactly, including the one just added.
			UserEntrypoint.namespaces.clear();
			for (DataProvider dp : dataProviders)
				UserEntrypoint.namespaces.add(dp.getNamespace());
		}
	}
	
	
	private void addDataProviderAccordion(DataProvider dataProvider) {
		// Declared final so the show and hide handlers below can update this group's icon.
		final AccordionGroup dataProviderAccordionItem = new AccordionGroup();
		dataProviderAccordions.add(dataProviderAccordionItem);
		dataProviderAccordionItem.setHeading(dataProvider.getName());
		dataProviderAccordionItem.setIcon(IconType.ANGLE_DOWN);
		DataProviderRegistrationForm dataProviderRegistrationForm = new DataProviderRegistrationForm(dataProvider);
		dataProviderRegistrationForm.onSave(new UpdateProviderListener(dataProviderAccordionItem));
		dataProviderAccordionItem.add(dataProviderRegistrationForm);

		// The icon tracks the open state: up while expanded, down while collapsed, matching the
		// ANGLE_DOWN it starts with.
		dataProviderAccordionItem.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				dataProviderAccordionItem.setIcon(IconType.ANGLE_UP);
			}
		});
		dataProviderAccordionItem.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				dataProviderAccordionItem.setIcon(IconType.ANGLE_DOWN);
			}
		});
		// Registering the group under its namespace is what lets reorderAccordions place it later.
		providerAccordionMap.put(dataProvider.getNamespace(), dataProviderAccordionItem);
		dataProvidersAccordion.add(dataProviderAccordionItem);
	}
	
	
	private void reorderDataProviders() {
		Collections.sort(dataProviders, new Comparator<DataProvider>() {
			public int compare(DataProvider dp1, DataProvider dp2) {
				return dp1.getName().toLowerCase().compareTo(dp2.getName().toLowerCase());
			}
		});
	}
	
	private void reorderAccordions() {		
		reorderDataProviders();
		// Removing all groups and re-adding them from the sorted list keeps each group object, and
		// its form, intact. Only their order changes.
		dataProvidersAccordion.clear();
		for (DataProvider dataProvider: dataProviders) {
			dataProvidersAccordion.add(providerAccordionMap.get(dataProvider.getNamespace()));
		}
	}
}
