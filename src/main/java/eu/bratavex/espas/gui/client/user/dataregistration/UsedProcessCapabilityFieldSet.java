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

/**
 * The used process capability fields set. It is used several times to capture the used process capabilities.
 * 
 */
public class UsedProcessCapabilityFieldSet implements IsWidget {

	// the panel which contains the whole form to capture the used process capabilities.
	private FlowPanel usedProcessCapabilitiesPanel = new FlowPanel();
	// all the used process capabilities fields to be captured.
	private List<UsedProcessCapabilityFields> usedProcessCapabilityFieldsList;
	// the error label to indicate that the same used process capability has been selected more than once.
	private Alert usedProcessCapabilitiesErrorLabel = new Alert();
	// the form that will catured all the used process capabilities to be defined.
	private Form multipleUsedProcessCapabilitiesForm = new Form();
	// the panel which will be inside the fieldset that contains all the used process capabilities to be defined.
	private FlowPanel multipleUsedProcessCapabilitiesPanel = new FlowPanel();
	// the "add more" link to add more used process capabilities to be defined.
	private IconAnchor addMore = new IconAnchor();

	/**
	 * Instantiates a new used process capability field set.
	 */
	public UsedProcessCapabilityFieldSet() {
		// Each field object is kept both in this list and as a widget in the inner panel. Every
		// add and delete below touches both, so the two stay in step.
		usedProcessCapabilityFieldsList = new ArrayList<UsedProcessCapabilityFields>();

		usedProcessCapabilitiesPanel.addStyleName("group");

		usedProcessCapabilitiesErrorLabel.setType(AlertType.WARNING);
		usedProcessCapabilitiesErrorLabel.setClose(false);
		usedProcessCapabilitiesErrorLabel.setVisible(false);

		usedProcessCapabilitiesPanel.add(multipleUsedProcessCapabilitiesForm);

		// The warning label is always the first child of the inner panel, above all fields.
		// clear() and loadUsedProcessCapabilities() re-add it first to keep that order.
		multipleUsedProcessCapabilitiesPanel.add(usedProcessCapabilitiesErrorLabel);
		multipleUsedProcessCapabilitiesForm.setType(FormType.HORIZONTAL);
		multipleUsedProcessCapabilitiesForm.add(new FormFieldSet("Used Process Capability", multipleUsedProcessCapabilitiesPanel));

		// add as default one used process capability field.
		final UsedProcessCapabilityFields usedProcessCapabilityFields = new UsedProcessCapabilityFields();
		// The form starts with one blank field, so there is always something to fill in.
		usedProcessCapabilityFieldsList.add(usedProcessCapabilityFields);
		multipleUsedProcessCapabilitiesPanel.add(usedProcessCapabilityFields.asWidget());
		// The listener captures this exact field instance. It reads
		// usedProcessCapabilityFieldsList when it runs, not when it is created, so after the list
		// is replaced it acts on the new list.
		UsedProcessCapabilityFields.DeleteUsedProcessCapabilityListener deleteUsedProcessCapabilityListener = new UsedProcessCapabilityFields.DeleteUsedProcessCapabilityListener() {
			// remove the specific used process capability from the ones that have to be captured and from the panel.
			public void deleteUsedProcessCapability() {
				// Deleting may leave no fields at all. getUsedProcessCapabilities() then returns
				// an empty list.
				usedProcessCapabilityFieldsList.remove(usedProcessCapabilityFields);
				multipleUsedProcessCapabilitiesPanel.remove(usedProcessCapabilityFields.asWidget());
			}
		};
		usedProcessCapabilityFields.setDeleteUsedProcessCapabilityListener(deleteUsedProcessCapabilityListener);
		UsedProcessCapabilityFields.UsedProcessCapabilitySelectedListener usedProcessCapabilitySelectedListener = new UsedProcessCapabilityFields.UsedProcessCapabilitySelectedListener() {
			// check if the selected used process capability (parameter) has been selected more than one times and notify
			// user with a warning message.
			public void usedProcessCapabilitySelected(String usedProcessCapabilityId) {
				// Hiding first means the warning reflects only the id just chosen. Only that id is
				// counted, not every pair of fields.
				usedProcessCapabilitiesErrorLabel.setVisible(false);

				// The count includes the field that fired the event, so a second match means a
				// duplicate. For example, fields holding A, B, A give 2 when A is chosen, and the
				// warning shows.
				int timesSelected = 0;
				for (UsedProcessCapabilityFields usedProcessCapabilityField : usedProcessCapabilityFieldsList) {
					// The comparison is on the raw list box value, which can be the "noneSelected"
					// placeholder.
					if (usedProcessCapabilityField.getSelectedUsedProcessCapability().equals(usedProcessCapabilityId))
						timesSelected++;
				}
				if (timesSelected > 1) {
					usedProcessCapabilitiesErrorLabel.setText("The same used process capability has been selected more than once.");
					usedProcessCapabilitiesErrorLabel.setVisible(true);
				}
			}
		};
		usedProcessCapabilityFields.setUsedProcessCapabilitySelectedListener(usedProcessCapabilitySelectedListener);

		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another used process capability");

		// instantiate used process capability fields to be added when user clicks "add more" link.
		addMore.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent clickEvent) {
				final UsedProcessCapabilityFields usedProcessCapabilityFields = new UsedProcessCapabilityFields();
				usedProcessCapabilityFieldsList.add(usedProcessCapabilityFields);
				// Inserting at the current index of addMore puts the new field just above the
				// link, so "add another" stays the last child.
				multipleUsedProcessCapabilitiesPanel.insert(usedProcessCapabilityFields.asWidget(),
						multipleUsedProcessCapabilitiesPanel.getWidgetIndex(addMore));

				// These listeners repeat the constructor's. Each one closes over its own new field
				// instance.
				UsedProcessCapabilityFields.DeleteUsedProcessCapabilityListener deleteUsedProcessCapabilityListener = new UsedProcessCapabilityFields.DeleteUsedProcessCapabilityListener() {
					// remove the specific used process capability from the ones that have to be captured and from the panel.
					public void deleteUsedProcessCapability() {
						usedProcessCapabilityFieldsList.remove(usedProcessCapabilityFields);
						multipleUsedProcessCapabilitiesPanel.remove(usedProcessCapabilityFields.asWidget());
					}
				};
				usedProcessCapabilityFields.setDeleteUsedProcessCapabilityListener(deleteUsedProcessCapabilityListener);

				UsedProcessCapabilityFields.UsedProcessCapabilitySelectedListener usedProcessCapabilitySelectedListener = new UsedProcessCapabilityFields.UsedProcessCapabilitySelectedListener() {
					// check if the selected used process capability (parameter) has been selected more than one times and
					// notify user with a warning message.
					public void usedProcessCapabilitySelected(String usedProcessCapabilityId) {
						usedProcessCapabilitiesErrorLabel.setVisible(false);

						int timesSelected = 0;
						for (UsedProcessCapabilityFields usedProcessCapabilityField : usedProcessCapabilityFieldsList) {
							if (usedProcessCapabilityField.getSelectedUsedProcessCapability().equals(usedProcessCapabilityId))
								timesSelected++;
						}
						if (timesSelected > 1) {
							usedProcessCapabilitiesErrorLabel.setText("The same used process capability has been selected more than once.");
							usedProcessCapabilitiesErrorLabel.setVisible(true);
						}
					}
				};
				usedProcessCapabilityFields.setUsedProcessCapabilitySelectedListener(usedProcessCapabilitySelectedListener);
			}
		});
		// Added after the default field so the link is the last child. The click handler relies on
		// that position.
		multipleUsedProcessCapabilitiesPanel.add(addMore);
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	public Widget asWidget() {
		return usedProcessCapabilitiesPanel;
	}

	/**
	 * Clear all the contained fields.
	 */
	public void clear() {
		usedProcessCapabilitiesErrorLabel.setVisible(false);
		// This removes every child, including the label and the link. They are re-added below in
		// the order label, fields, link.
		multipleUsedProcessCapabilitiesPanel.clear();
		multipleUsedProcessCapabilitiesPanel.add(usedProcessCapabilitiesErrorLabel);
		// A new list is used rather than emptying the old one. Listeners of removed fields read
		// the field, so they see this new list.
		usedProcessCapabilityFieldsList = new ArrayList<UsedProcessCapabilityFields>();
		// add as default one used process capability field.
		final UsedProcessCapabilityFields usedProcessCapabilityFields = new UsedProcessCapabilityFields();
		UsedProcessCapabilityFields.DeleteUsedProcessCapabilityListener deleteUsedProcessCapabilityListener = new UsedProcessCapabilityFields.DeleteUsedProcessCapabilityListener() {
			// remove the specific used process capability from the ones that have to be captured and from the panel.
			public void deleteUsedProcessCapability() {
				usedProcessCapabilityFieldsList.remove(usedProcessCapabilityFields);
				multipleUsedProcessCapabilitiesPanel.remove(usedProcessCapabilityFields.asWidget());
			}
		};
		usedProcessCapabilityFields.setDeleteUsedProcessCapabilityListener(deleteUsedProcessCapabilityListener);
		UsedProcessCapabilityFields.UsedProcessCapabilitySelectedListener usedProcessCapabilitySelectedListener = new UsedProcessCapabilityFields.UsedProcessCapabilitySelectedListener() {
			// check if the selected used process capability (parameter) has been selected more than one times and notify
			// user with a warning message.
			public void usedProcessCapabilitySelected(String usedProcessCapabilityId) {
				usedProcessCapabilitiesErrorLabel.setVisible(false);

				int timesSelected = 0;
				for (UsedProcessCapabilityFields usedProcessCapabilityField : usedProcessCapabilityFieldsList) {
					if (usedProcessCapabilityField.getSelectedUsedProcessCapability().equals(usedProcessCapabilityId))
						timesSelected++;
				}
				if (timesSelected > 1) {
					usedProcessCapabilitiesErrorLabel.setText("The same used process capability has been selected more than once.");
					usedProcessCapabilitiesErrorLabel.setVisible(true);
				}
			}
		};
		usedProcessCapabilityFields.setUsedProcessCapabilitySelectedListener(usedProcessCapabilitySelectedListener);
		// The listeners are set before the field becomes visible, so no event can reach a field
		// without them.
		usedProcessCapabilityFieldsList.add(usedProcessCapabilityFields);
		multipleUsedProcessCapabilitiesPanel.add(usedProcessCapabilityFields.asWidget());
		// The link goes back last, after the single default field.
		multipleUsedProcessCapabilitiesPanel.add(addMore);

	}

	/**
	 * Load the list of used process capabilities from the read parameter, creating one field per used process capability.
	 * An empty or missing list resets the fields.
	 * 
	 * @param usedProcessCapabilities
	 *            the used process capabilities to load.
	 */
	public void loadUsedProcessCapabilities(List<Vocabulary> usedProcessCapabilities) {
		// Null and empty input both end in one blank field, not zero fields.
		if (usedProcessCapabilities == null || usedProcessCapabilities.isEmpty()){
			clear();
			return;
		}
		// The rebuild order matches clear(): label first, one field per entry, link last.
		multipleUsedProcessCapabilitiesPanel.clear();
		multipleUsedProcessCapabilitiesPanel.add(usedProcessCapabilitiesErrorLabel);
		usedProcessCapabilityFieldsList = new ArrayList<UsedProcessCapabilityFields>();

		for (Vocabulary usedProcessCapability : usedProcessCapabilities) {
			final UsedProcessCapabilityFields usedProcessCapabilityFields = new UsedProcessCapabilityFields();
			UsedProcessCapabilityFields.DeleteUsedProcessCapabilityListener deleteUsedProcessCapabilityListener = new UsedProcessCapabilityFields.DeleteUsedProcessCapabilityListener() {
				// remove the specific used process capability from the ones that have to be captured and from the panel.
				public void deleteUsedProcessCapability() {
					usedProcessCapabilityFieldsList.remove(usedProcessCapabilityFields);
					multipleUsedProcessCapabilitiesPanel.remove(usedProcessCapabilityFields.asWidget());
				}
			};
			usedProcessCapabilityFields.setDeleteUsedProcessCapabilityListener(deleteUsedProcessCapabilityListener);
			UsedProcessCapabilityFields.UsedProcessCapabilitySelectedListener usedProcessCapabilitySelectedListener = new UsedProcessCapabilityFields.UsedProcessCapabilitySelectedListener() {
				// check if the selected used process capability (parameter) has been selected more than one times and notify
				// user with a warning message.
				public void usedProcessCapabilitySelected(String usedProcessCapabilityId) {
					usedProcessCapabilitiesErrorLabel.setVisible(false);

					int timesSelected = 0;
					for (UsedProcessCapabilityFields usedProcessCapabilityField : usedProcessCapabilityFieldsList) {
						if (usedProcessCapabilityField.getSelectedUsedProcessCapability().equals(usedProcessCapabilityId))
							timesSelected++;
					}
					if (timesSelected > 1) {
						usedProcessCapabilitiesErrorLabel.setText("The same used process capability has been selected more than once.");
						usedProcessCapabilitiesErrorLabel.setVisible(true);
					}
				}
			};
			usedProcessCapabilityFields.setUsedProcessCapabilitySelectedListener(usedProcessCapabilitySelectedListener);
			// The selection is loaded before the widget is added. Loading does not fire the change
			// listener, so no duplicate warning appears on load.
			usedProcessCapabilityFields.loadUsedProcessCapabilityFields(usedProcessCapability);
			usedProcessCapabilityFieldsList.add(usedProcessCapabilityFields);
			multipleUsedProcessCapabilitiesPanel.add(usedProcessCapabilityFields.asWidget());
		}
		// The link is re-added after all loaded fields.
		multipleUsedProcessCapabilitiesPanel.add(addMore);
	}

	/**
	 * Gets the used process capabilities captured from the read fields, skipping the fields with no selection.
	 * 
	 * @return the captured used process capabilities.
	 */
	public List<Vocabulary> getUsedProcessCapabilities() {
		// A new list is built on every call. Fields left on the placeholder are skipped, and
		// duplicate ids are kept as they are.
		List<Vocabulary> usedProcessCapabilities = new ArrayList<Vocabulary>();

		for (UsedProcessCapabilityFields usedProcessCapabilityFields : usedProcessCapabilityFieldsList) {
			Vocabulary usedProcessCapability = usedProcessCapabilityFields.getUsedProcessCapability();
			if (usedProcessCapability != null)
				usedProcessCapabilities.add(usedProcessCapability);
		}
		return usedProcessCapabilities;
	}
}
