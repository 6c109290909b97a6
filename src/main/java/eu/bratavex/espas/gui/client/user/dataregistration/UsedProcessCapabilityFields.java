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

/**
 * The specific used process capability fields needed to be captured.
 * 
 */
public class UsedProcessCapabilityFields implements IsWidget {

	private FlowPanel usedProcessCapabilityFieldPanel = new FlowPanel();
	private ListBox usedProcessCapabilitiesList = new ListBox();
	private IconAnchor deleteIcon = new IconAnchor();
	private DeleteUsedProcessCapabilityListener deleteUsedProcessCapabilityListener;
	private UsedProcessCapabilitySelectedListener usedProcessCapabilitySelectedListener;

	/**
	 * Instantiates a new used process capability fields.
	 */
	public UsedProcessCapabilityFields() {

		// "noneSelected" is the placeholder value. clear() and getUsedProcessCapability() check
		// for it, so it must not equal any vocabulary id.
		usedProcessCapabilitiesList.addItem("-- none selected --", "noneSelected");

		// Options are read from UserEntrypoint.usedProcessCapabilities once, when the field is
		// built. The id is used as both the text and the value, and fields already built do not
		// see later changes to that list.
		for (Vocabulary usedProcessCapability : UserEntrypoint.usedProcessCapabilities) {
			usedProcessCapabilitiesList.addItem(usedProcessCapability.getId(), usedProcessCapability.getId());
		}

		usedProcessCapabilitiesList.setAlternateSize(AlternateSize.XLARGE);
		usedProcessCapabilitiesList.addStyleName("inlineBlock");
		
		// when a used process capability has been selected notify the listener of the selection.
		usedProcessCapabilitiesList.addChangeHandler(new ChangeHandler() {
			
			// The listener may be unset, so it is checked first. The value passed may be the
			// "noneSelected" placeholder.
			public void onChange(ChangeEvent event) {
				if (usedProcessCapabilitySelectedListener != null){
					usedProcessCapabilitySelectedListener.usedProcessCapabilitySelected(usedProcessCapabilitiesList.getValue());
				}
			}
		});

		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIcon");
		// if deleteIcon is clicked, trigger the listener to accept the event.
		deleteIcon.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent clickEvent) {
				// The field does not remove itself. The owner's listener decides what a delete
				// means.
				if (deleteUsedProcessCapabilityListener != null){
					deleteUsedProcessCapabilityListener.deleteUsedProcessCapability();
				}
			}
		});

		usedProcessCapabilityFieldPanel.add(usedProcessCapabilitiesList);
		usedProcessCapabilityFieldPanel.add(deleteIcon);
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	public Widget asWidget() {
		return usedProcessCapabilityFieldPanel;
	}
	
	/**
	 * Sets the delete used process capability listener, which will be notified about a used process capability deletion.
	 * 
	 * @param deleteUsedProcessCapabilityListener
	 *            the new delete used process capability listener
	 */
	public void setDeleteUsedProcessCapabilityListener(DeleteUsedProcessCapabilityListener deleteUsedProcessCapabilityListener) {
		this.deleteUsedProcessCapabilityListener = deleteUsedProcessCapabilityListener;
	}

	/**
	 * Sets the used process capability selection listener, which will be notified about a user selection.
	 * 
	 * @param usedProcessCapabilitySelectedListener
	 *            the new used process capability selection listener
	 */
	public void setUsedProcessCapabilitySelectedListener(UsedProcessCapabilitySelectedListener usedProcessCapabilitySelectedListener) {
		this.usedProcessCapabilitySelectedListener = usedProcessCapabilitySelectedListener;

	}

	/**
	 * Clear all the contained fields.
	 */
	public void clear() {
		// This resets to the placeholder, which getUsedProcessCapability() reports as null.
		usedProcessCapabilitiesList.setSelectedValue("noneSelected");
	}

	/**
	 * Load the used process capabilities field from the read used process capability.
	 * 
	 * @param usedProcessCapability
	 *            the used process capability
	 */
	public void loadUsedProcessCapabilityFields(Vocabulary usedProcessCapability) {
		// A null argument leaves the current selection, which is the placeholder on a new field.
		if (usedProcessCapability != null) {
			usedProcessCapabilitiesList.setSelectedValue(usedProcessCapability.getId());
		}
	}

	/**
	 * Gets the used process capability captured from the read fields, or null if none has been selected.
	 * 
	 * @return the captured used process capability
	 */
	public Vocabulary getUsedProcessCapability() {
		// The placeholder maps to null so callers can skip empty fields.
		if (!usedProcessCapabilitiesList.getValue().equals("noneSelected")) {
			// Only the id is set. The name stays unset, unlike the crs built in
			// VectorRepresentationFields.
			Vocabulary usedProcessCapability = new Vocabulary();
			usedProcessCapability.setId(usedProcessCapabilitiesList.getValue());
			return usedProcessCapability;
		}
		return null;
	}

	/**
	 * Gets the selected used process capability from the drop down list, so that a used process capability selected more
	 * than once can be detected.
	 * 
	 * @return the selected used process capability
	 */
	public String getSelectedUsedProcessCapability() {
		// Unlike getUsedProcessCapability(), this returns the raw value, including "noneSelected".
		return usedProcessCapabilitiesList.getValue();
	}

	/**
	 * Listener interface, which will be notified of a used process capability deletion.
	 */
	public interface DeleteUsedProcessCapabilityListener {
		
		/**
		 * Delete used process capability.
		 */
		void deleteUsedProcessCapability();
	}

	/**
	 * Listener interface, which will be notified of a used process capability selection.
	 */
	public interface UsedProcessCapabilitySelectedListener {
		
		/**
		 * Used process capability selected.
		 * 
		 * @param usedProcessCapabilityId
		 *            the used process capability id
		 */
		void usedProcessCapabilitySelected(String usedProcessCapabilityId);
	}

}
