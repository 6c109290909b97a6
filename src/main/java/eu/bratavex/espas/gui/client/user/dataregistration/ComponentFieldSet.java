/*
 * Manages a growing list of component pickers under one 'Component' label, letting the user add
 * and delete rows and read the chosen components back as Vocabulary objects. Each row is a
 * ComponentFields with two callbacks. The delete callback removes the row from both
 * componentFieldsList and the panel. The selection callback counts how many rows now hold the
 * chosen id and shows a warning when that count is more than one. The panel keeps the warning
 * first and the add link last, and new rows are inserted just before the link. clear and
 * loadComponents rebuild the whole panel and list in that same order.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.List;

public class ComponentFieldSet implements IsWidget{

	/**
	 * Outer widget returned by asWidget; it holds only the form.
	 */
	private FlowPanel componentsPanel = new FlowPanel();
	/**
	 * Warning shown above the rows when two rows pick the same id. It starts hidden and is hidden
	 * again on clear and at the start of each selection check.
	 */
	private Alert componentsErrorLabel = new Alert();
	private Form multipleComponentsForm = new Form();
	private FlowPanel multipleComponentsPanel = new FlowPanel();
	/**
	 * Rows in display order; getComponents reads from it. The listeners reach it through the field
	 * at call time, so they keep working after clear or loadComponents replaces the list.
	 */
	private List<ComponentFields> componentFieldsList = new ArrayList<ComponentFields>();
	private IconAnchor addMore = new IconAnchor();
	
	public ComponentFieldSet() {
		componentsErrorLabel.setType(AlertType.WARNING);
		componentsErrorLabel.setClose(false);
		componentsErrorLabel.setVisible(false);
		
		componentsPanel.add(multipleComponentsForm);
		multipleComponentsPanel.add(componentsErrorLabel);
		multipleComponentsForm.setType(FormType.HORIZONTAL);
		multipleComponentsForm.add(new FormFieldSet("Component",multipleComponentsPanel));
		
		
		// The set starts with one empty row so the user has a picker from the start.
		final ComponentFields componentFields = new ComponentFields();
		componentFieldsList.add(componentFields);
		multipleComponentsPanel.add(componentFields.asWidget());
		
		ComponentFields.DeleteComponentListener deleteComponentListener = new ComponentFields.DeleteComponentListener() {
			public void deleteComponent() {
				// Removing the row from the list as well as from the panel keeps it out of
				// getComponents and out of the duplicate count.
				componentFieldsList.remove(componentFields);
				multipleComponentsPanel.remove(componentFields.asWidget());
			}
		};
		componentFields.setDeleteComponentListener(deleteComponentListener);
		
		ComponentFields.ComponentSelectedListener componentSelectedListener = new ComponentFields.ComponentSelectedListener() {
			public void componentSelected(String componentId) {
				// The warning is hidden first, so it reflects only the latest selection. It is
				// rechecked only on a selection change, not when a row is deleted.
				componentsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for (ComponentFields componentField : componentFieldsList) {
					// The count includes the row that just changed, so a count of 2 means one
					// other row holds the same id. For example, with rows A, B, A after changing
					// the third row, the count is 2 and the warning shows.
					if (componentField.getSelectedComponent().equals(componentId)) {
						timesSelected++;
					}
				}
				if (timesSelected > 1) {
					componentsErrorLabel.setText("The same component has been selected more than once.");
					componentsErrorLabel.setVisible(true);
				}
			}
		};
		componentFields.setComponentSelectedListener(componentSelectedListener);
		
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another component");
		addMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				final ComponentFields componentFields = new ComponentFields();
				componentFieldsList.add(componentFields);
				// Inserting at the link's index puts the new row just above the link, keeping the
				// link last.
				multipleComponentsPanel.insert(componentFields.asWidget(), multipleComponentsPanel.getWidgetIndex(addMore));
				
				ComponentFields.DeleteComponentListener deleteComponentListener = new ComponentFields.DeleteComponentListener() {
					public void deleteComponent() {
						componentFieldsList.remove(componentFields);
						multipleComponentsPanel.remove(componentFields.asWidget());
					}
				};
				componentFields.setDeleteComponentListener(deleteComponentListener);
				
				ComponentFields.ComponentSelectedListener componentSelectedListener = new ComponentFields.ComponentSelectedListener() {
					public void componentSelected(String componentId) {
						componentsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for (ComponentFields componentField : componentFieldsList) {
							if (componentField.getSelectedComponent().equals(componentId)) {
								timesSelected++;
							}
						}
						if (timesSelected > 1) {
							componentsErrorLabel.setText("The same component has been selected more than once.");
							componentsErrorLabel.setVisible(true);
						}
					}
				};
				componentFields.setComponentSelectedListener(componentSelectedListener);
			}
		});
		
		// The link is added after the first row so it sits at the end of the panel.
		multipleComponentsPanel.add(addMore);
	}
	
	@Override
	public Widget asWidget() {
		return componentsPanel;
	}
	
	/**
	 * Resets to the starting state: warning hidden, one empty row, link last. Old rows are dropped
	 * along with the replaced list.
	 */
	public void clear() {
		componentsErrorLabel.setVisible(false);
		multipleComponentsPanel.clear();
		// The panel's clear also removes the warning and the link, so both are added back, the
		// warning first and the link last.
		multipleComponentsPanel.add(componentsErrorLabel);
		componentFieldsList = new ArrayList<ComponentFields>();
		final ComponentFields componentFields = new ComponentFields();
		ComponentFields.DeleteComponentListener deleteComponentListener = new ComponentFields.DeleteComponentListener() {
			public void deleteComponent() {
				componentFieldsList.remove(componentFields);
				multipleComponentsPanel.remove(componentFields.asWidget());
			}
		};
		componentFields.setDeleteComponentListener(deleteComponentListener);
		
		ComponentFields.ComponentSelectedListener componentSelectedListener = new ComponentFields.ComponentSelectedListener() {
			public void componentSelected(String componentId) {
				componentsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for (ComponentFields componentField : componentFieldsList) {
					if (componentField.getSelectedComponent().equals(componentId)) {
						timesSelected++;
					}
				}
				if (timesSelected > 1) {
					componentsErrorLabel.setText("The same component has been selected more than once.");
					componentsErrorLabel.setVisible(true);
				}
			}
		};
		componentFields.setComponentSelectedListener(componentSelectedListener);
		componentFieldsList.add(componentFields);
		multipleComponentsPanel.add(componentFields.asWidget());
		multipleComponentsPanel.add(addMore);
	}
	
	/**
	 * A null or empty list is treated as clear, leaving one empty row. Otherwise it builds one row
	 * per entry, in list order, each preselected to that entry's id.
	 */
	public void loadComponents(List<Vocabulary> components) {
		if (components == null || components.isEmpty()) {
			clear();
		} else {
			multipleComponentsPanel.clear();
			// The warning is added back without changing its visibility, so a warning showing
			// before the reload stays shown.
			multipleComponentsPanel.add(componentsErrorLabel);
			componentFieldsList = new ArrayList<ComponentFields>();
			for (Vocabulary component : components) {
				final ComponentFields componentFields = new ComponentFields();
				ComponentFields.DeleteComponentListener deleteComponentListener = new ComponentFields.DeleteComponentListener() {
					public void deleteComponent() {
						componentFieldsList.remove(componentFields);
						multipleComponentsPanel.remove(componentFields.asWidget());
					}
				};
				componentFields.setDeleteComponentListener(deleteComponentListener);
				
				ComponentFields.ComponentSelectedListener componentSelectedListener = new ComponentFields.ComponentSelectedListener() {
					public void componentSelected(String componentId) {
						componentsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for (ComponentFields componentField : componentFieldsList) {
							if (componentField.getSelectedComponent().equals(componentId)) {
								timesSelected++;
							}
						}
						if (timesSelected > 1) {
							componentsErrorLabel.setText("The same component has been selected more than once.");
							componentsErrorLabel.setVisible(true);
						}
					}
				};
				componentFields.setComponentSelectedListener(componentSelectedListener);
				componentFields.loadComponentFields(component);
				componentFieldsList.add(componentFields);
				multipleComponentsPanel.add(componentFields.asWidget());
			}
			multipleComponentsPanel.add(addMore);
		}
	}
	
	/**
	 * Rows left at the none-selected entry return null and are skipped. The result can therefore
	 * be empty but is never null, and duplicate selections are kept as they are.
	 */
	public List<Vocabulary> getComponents() {
		List<Vocabulary> components =  new ArrayList<Vocabulary>();
		for (ComponentFields componentFields : componentFieldsList) {
			Vocabulary component = componentFields.getComponent();
			if (component != null) {
				components.add(component);
			}
		}
		return components;
	}
}
