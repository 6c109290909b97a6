/*
 * One component picker row: a drop-down filled from UserEntrypoint.components, headed by a
 * none-selected entry, with a delete icon beside it. Selection changes and icon clicks are
 * forwarded to listeners set by the owner. getComponent turns the current choice into a
 * Vocabulary, or null when nothing is chosen.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Vocabulary;

public class ComponentFields implements IsWidget {

	private FlowPanel componentFieldPanel = new FlowPanel();
	private ListBox componentsList = new ListBox();
	private IconAnchor deleteIcon = new IconAnchor();
	
	private DeleteComponentListener deleteComponentListener;
	private ComponentSelectedListener componentSelectedListener;
	
	public ComponentFields() {
		
		// 'noneSelected' is the sentinel value that getComponent and clear rely on. Because it is
		// the first entry, a new row starts with nothing selected.
		componentsList.addItem("-- none selected --", "noneSelected");
		// Options are copied from the shared static list at construction, so each row shows the
		// list's content at the moment the row was built.
		for (Vocabulary component : UserEntrypoint.components) {
			componentsList.addItem(component.getName(), component.getId());
		}
		componentsList.setAlternateSize(AlternateSize.XLARGE);
		componentsList.addStyleName("inlineBlock");
		componentsList.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				if (componentSelectedListener != null) {
					// Passes the newly selected option value, which may be 'noneSelected'.
					componentSelectedListener.componentSelected(componentsList.getValue());
				}
			}
		});
		
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIcon");
		deleteIcon.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				if (deleteComponentListener != null) {
					deleteComponentListener.deleteComponent();
				}
			}
		});
		
		componentFieldPanel.add(componentsList);
		componentFieldPanel.add(deleteIcon);
		
	}
	
	@Override
	public Widget asWidget() {
		return componentFieldPanel;
	}
	
	public interface DeleteComponentListener {
		public void deleteComponent();
	}

	public void setDeleteComponentListener(
			DeleteComponentListener deleteComponentListener) {
		this.deleteComponentListener = deleteComponentListener;
	}
	
	public interface ComponentSelectedListener {
		public void componentSelected(String componentId);
	}

	public void setComponentSelectedListener(
			ComponentSelectedListener componentSelectedListener) {
		this.componentSelectedListener = componentSelectedListener;
	}
	
	public void clear() {
		componentsList.setSelectedValue("noneSelected");
	}
	
	/**
	 * A null component leaves the current selection unchanged.
	 */
	public void loadComponentFields(Vocabulary component) {
		if (component != null) {
			componentsList.setSelectedValue(component.getId());
		}
	}
	
	/**
	 * Builds a new Vocabulary using the selected option's value as id and its shown text as name;
	 * returns null for the none-selected entry.
	 */
	public Vocabulary getComponent() {
		if (!componentsList.getValue().equals("noneSelected")) {
			int index = componentsList.getSelectedIndex();
			Vocabulary component = new Vocabulary();
			component.setId(componentsList.getValue());
			component.setName(componentsList.getItemText(index));
			return component;
		}
		return null;
	}
	
	/**
	 * Raw option value, including 'noneSelected'; ComponentFieldSet compares these to count
	 * duplicate selections.
	 */
	public String getSelectedComponent() {
		return componentsList.getValue();
	}
}
