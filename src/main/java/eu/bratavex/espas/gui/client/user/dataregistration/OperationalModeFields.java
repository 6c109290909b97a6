/*
 * Builds one operational-mode entry of the data registration form and turns its inputs into an
 * OperationalMode. The entry is a group of id, name and description inputs with a remove icon
 * beside it. getOperationalMode checks the three fields together; when only some are filled it
 * inserts an error alert above the id row, marks the blank fields, and records the outcome in a
 * flag that isValid reports afterwards. Editing any field removes the alert and clears that
 * field's error marking. The remove icon only notifies a listener set by the owner.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextArea;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.shared.OperationalMode;

public class OperationalModeFields implements IsWidget {
	
	/**
	 * Callback that the owner registers to react to the remove icon; this class never detaches its
	 * own widget.
	 */
	public static interface DeleteOperationalModeListener {
		public void deleteOperationalMode();
	}

	/**
	 * Outcome of the last getOperationalMode call. It is reset to true at the start of every call
	 * and set to false only for a partly filled entry, so it carries meaning only after
	 * getOperationalMode has run.
	 */
	private boolean isValid = true;

	private FlowPanel operationalModePanel = new FlowPanel();
	private FlowPanel operationalModeFieldsPanel = new FlowPanel();
	private IconAnchor deleteIcon = new IconAnchor();
	
	private Form operationalModeForm = new Form();
	private Label operationalModeLabel = new Label();

	private Alert operationalModeErrorAlert = new Alert();
	/**
	 * Wraps the error alert without a label. The form holds it only while a validation has failed,
	 * and it is always inserted and removed as this one unit.
	 */
	private FormFieldSet operationalModerErrorAlertFieldSet = new FormFieldSet(null, operationalModeErrorAlert);
	
	private TextBox id = new TextBox();
	private FormFieldSet idFieldSet = new FormFieldSet("Id", id);
	private TextBox name = new TextBox();
	private FormFieldSet nameFieldSet = new FormFieldSet("Name", name);
	private TextArea description = new TextArea();
	private FormFieldSet descriptionFieldSet = new FormFieldSet("Description", description);
	
	private DeleteOperationalModeListener deleteOperationalModeListener;

	/**
	 * The outer panel holds the field group and then the delete icon, both styled inline-block so
	 * the icon sits beside the group.
	 */
	public OperationalModeFields() {
		operationalModeFieldsPanel.addStyleName("inlineBlock");
		operationalModePanel.add(operationalModeFieldsPanel);
		operationalModePanel.add(deleteIcon);
		
		operationalModeFieldsPanel.addStyleName("group");
		operationalModeFieldsPanel.add(operationalModeForm);

		operationalModeForm.setType(FormType.HORIZONTAL);
		
		operationalModeLabel.setText("Operational Mode");
		operationalModeLabel.addStyleName("groupLabel");
		operationalModeForm.add(new FormFieldSet(null, operationalModeLabel));

		operationalModeErrorAlert.setType(AlertType.ERROR);
		operationalModeErrorAlert.setClose(false);
		
		id.setAlternateSize(AlternateSize.XLARGE);
		// Typing withdraws the shared alert but resets only this field's error state; the other
		// fields keep their marking until they are edited or checked again.
		id.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				operationalModeForm.remove(operationalModerErrorAlertFieldSet);

				idFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		operationalModeForm.add(idFieldSet);
		name.setAlternateSize(AlternateSize.XLARGE);
		name.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				operationalModeForm.remove(operationalModerErrorAlertFieldSet);

				nameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		operationalModeForm.add(nameFieldSet);
		description.setAlternateSize(AlternateSize.XLARGE);
		description.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				operationalModeForm.remove(operationalModerErrorAlertFieldSet);

				descriptionFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		operationalModeForm.add(descriptionFieldSet);
		
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIconForGroup");
		// With no listener registered, a click does nothing.
		deleteIcon.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent clickEvent) {
				if (deleteOperationalModeListener != null) {
					deleteOperationalModeListener.deleteOperationalMode();
				}
			}
		});
	}

	@Override
	public Widget asWidget() {
		return operationalModePanel;
	}

	public void setDeleteOperationalModeListener(DeleteOperationalModeListener deleteOperationalModeListener) {
		this.deleteOperationalModeListener = deleteOperationalModeListener;
	}

	/**
	 * Empties the three inputs and removes any error alert.
	 */
	public void clear() {
		operationalModeForm.remove(operationalModerErrorAlertFieldSet);

		id.setValue("");
		name.setValue("");
		description.setValue("");
	}

	/**
	 * A null argument leaves the current values in place, but any alert is still removed.
	 */
	public void loadOperationalModeFields(OperationalMode operationalMode) {
		operationalModeForm.remove(operationalModerErrorAlertFieldSet);
		
		if (operationalMode != null) {
			id.setValue(operationalMode.getId());
			name.setValue(operationalMode.getName());
			description.setValue(operationalMode.getDescription());
		}
	}

	/**
	 * Returns null when all three fields are blank after trimming. Returns an empty
	 * OperationalMode and sets isValid to false when some fields are filled but not all. Otherwise
	 * returns one filled with the trimmed values. Example: id " A1 ", name "Mode", description ""
	 * shows the alert, marks only description, and returns an empty object.
	 */
	public OperationalMode getOperationalMode() {
		isValid = true;
		operationalModeForm.remove(operationalModerErrorAlertFieldSet);

		if (
			(name.getValue() != null && !name.getValue().trim().equals(""))
			|| (id.getValue() != null && !id.getValue().trim().equals(""))
			|| (description.getValue() != null && !description.getValue().trim().equals(""))
		) {
			if (
				(name.getValue() == null || name.getValue().trim().equals(""))
				|| (id.getValue() == null || id.getValue().trim().equals(""))
				|| (description.getValue() == null || description.getValue().trim().equals(""))
			) {
				operationalModeErrorAlert.setText("All three fields are required");

				// Inserting at the id field set's index places the alert just above the id row and
				// below the group label.
				int idIndex = operationalModeForm.getWidgetIndex(idFieldSet);
				operationalModeForm.insert(operationalModerErrorAlertFieldSet.asWidget(), idIndex);
				
				if (name.getValue() == null || name.getValue().trim().equals("")) {
					nameFieldSet.setControlGroupType(ControlGroupType.ERROR);
				}
				if (id.getValue() == null || id.getValue().trim().equals("")) {
					idFieldSet.setControlGroupType(ControlGroupType.ERROR);
				}
				if (description.getValue() == null || description.getValue().trim().equals("")) {
					descriptionFieldSet.setControlGroupType(ControlGroupType.ERROR);
				}
				
				isValid = false;
				
				// A non-null empty object tells "partly filled" apart from "nothing entered"
				// (null), so callers must also check isValid.
				return new OperationalMode();
				
			} else if (
				name.getValue() != null && !name.getValue().trim().equals("")
				&& id.getValue() != null && !id.getValue().trim().equals("")
				&& description.getValue() != null &&  !description.getValue().trim().equals("")
			) {
				// This branch is reached only when all three fields are non-blank, so each
				// property receives its trimmed text.
				OperationalMode operationalMode = new OperationalMode();
				operationalMode.setId(id.getValue().trim().equals("") ? null : id.getValue().trim());
				operationalMode.setName(name.getValue().trim().equals("") ? null : name.getValue().trim());
				operationalMode.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
				
				return operationalMode;
			}
		}

		return null;
	}
	
	public boolean isValid() {
		return isValid;
	}

}
