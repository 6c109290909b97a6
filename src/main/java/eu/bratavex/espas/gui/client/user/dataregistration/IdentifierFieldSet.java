/*
 * Builds a collapsible form section for an entry's identifier: a required local id box, a
 * namespace list filled from UserEntrypoint.namespaces, and read-only creation and
 * last-modification dates. loadIdentifierFields fills and locks the fields from an existing
 * Identifier and keeps it, so getIdentifier later reuses its creation date; otherwise a fresh
 * creation date is used. getIdentifier checks the local id, showing the error alert and marking
 * the control group when it fails, and any value change in that box hides the error again. getId
 * joins entry type, namespace and local id into a resource URI ending in version 1.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Identifier;

import java.util.Date;

public class IdentifierFieldSet implements IsWidget {

	private AccordionGroup identifierFieldSet = new AccordionGroup();
	private FlowPanel identifierFormPanel = new FlowPanel();
	private Alert errorLabel = new Alert();
	private Form identifierForm = new Form();
	private TextBox localIdTextBox = new TextBox();
	private FormFieldSet localIDFieldSet = new FormFieldSet("LocalID (*)",localIdTextBox);
	private ListBox namespacesListBox = new ListBox();
	private TextBox creationDate = new TextBox();
	private TextBox lastModificationDate = new TextBox();
	/**
	 * Dates are shown as yyyy-MM-dd with a zero-minute offset, so the displayed day is the UTC
	 * day, not the browser's local one.
	 */
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd");
	private TimeZone tz =TimeZone.createTimeZone(0);


	/**
	 * Identifier last passed to loadIdentifierFields, or null for a new entry; getIdentifier takes
	 * the creation date from it when present.
	 */
	private Identifier identifier;
	
	public IdentifierFieldSet() {

		
			identifierFieldSet.add(identifierFormPanel);
			identifierFieldSet.setHeading("Identifier (*)");
			identifierFieldSet.setDefaultOpen(true);
			identifierFieldSet.setIcon(IconType.ANGLE_UP);

			// The icon points up while the group is open and down while collapsed; the ANGLE_UP
			// set above matches the default-open state.
			identifierFieldSet.addShowHandler(new ShowHandler() {

				@Override
				public void onShow(ShowEvent showEvent) {
					identifierFieldSet.setIcon(IconType.ANGLE_UP);

				}
			});

			identifierFieldSet.addHideHandler(new HideHandler() {

				@Override
				public void onHide(HideEvent hideEvent) {
					identifierFieldSet.setIcon(IconType.ANGLE_DOWN);
				}
			});

			errorLabel.setType(AlertType.ERROR);
			errorLabel.setClose(false);
			// Hidden until getIdentifier or sameIdForceInvalid sets a message and shows it.
			errorLabel.setVisible(false);
			identifierFormPanel.add(errorLabel);
			
			identifierFormPanel.add(identifierForm);
			identifierForm.setType(FormType.HORIZONTAL);

			localIdTextBox.setAlternateSize(AlternateSize.XLARGE);
			// Clears both the alert and the error styling, so either message disappears as soon as
			// the local id is edited.
			localIdTextBox.setValueChangeHandler(new ValueChangeHandler() {
				
				@Override
				public void handle(ValueChangeEvent valueChangeEvent) {
					errorLabel.setVisible(false);
					localIDFieldSet.setControlGroupType(ControlGroupType.NONE);
				}
			});
			
			
			
			
			identifierForm.add(localIDFieldSet);

			for (String namespace : UserEntrypoint.namespaces) {
				namespacesListBox.addItem(namespace);
			}

			namespacesListBox.setAlternateSize(AlternateSize.XLARGE);
			identifierForm.add(new FormFieldSet("Namespace (*)", namespacesListBox));
			
			// Both dates start as today for a new entry and are disabled; getIdentifier never
			// reads these boxes and sets the dates itself.
			creationDate.setValue(dtf.format(new Date(), tz));
			creationDate.setAlternateSize(AlternateSize.XLARGE);
			creationDate.setEnabled(false);
			identifierForm.add(new FormFieldSet("Creation Date", creationDate));
			
			lastModificationDate.setValue(dtf.format(new Date(), tz));
			lastModificationDate.setAlternateSize(AlternateSize.XLARGE);
			lastModificationDate.setEnabled(false);
			identifierForm.add(new FormFieldSet("Last Modification Date", lastModificationDate));
	}

	@Override
	public Widget asWidget() {
		return identifierFieldSet;
	}

	public void expandInvalid() {
		identifierFieldSet.show();
	}

	/**
	 * The message starts with entryName, so "Dataset" yields "Dataset with the same localId and
	 * version already exists"; it stays until the local id changes or clear runs.
	 */
	public void sameIdForceInvalid(String entryName)  {
		errorLabel.setText(entryName +" with the same localId and version already exists");
		errorLabel.setVisible(true);
		localIDFieldSet.setControlGroupType(ControlGroupType.ERROR);
	}

	/**
	 * Resets the local id and its error; namespace, dates and disabled state stay as they were.
	 */
	public void clear() {
		errorLabel.setVisible(false);
		localIDFieldSet.setControlGroupType(ControlGroupType.NONE);
		localIdTextBox.setValue("");

	}

	/**
	 * A null argument only forgets the stored identifier and leaves the fields as they are. A
	 * non-null one disables the local id and namespace, so an edit cannot change the entry's
	 * identity.
	 */
	public void loadIdentifierFields(Identifier identifier) {
		
		this.identifier = identifier;
		
		if (identifier!=null) {
		localIdTextBox.setValue(identifier.getLocalId());
		localIdTextBox.setEnabled(false);
		
		namespacesListBox.setSelectedValue(identifier.getNamespace());
		namespacesListBox.setEnabled(false);
		
		creationDate.setValue(dtf.format(identifier.getCreationDate(), tz));
		lastModificationDate.setValue(dtf.format(identifier.getLastModificationDate(), tz));
		}
	}

	public Identifier getIdentifier() {

		// A null, empty or whitespace-only local id is rejected: the error shows and null is
		// returned instead of an Identifier.
		if (localIdTextBox.getValue()==null || localIdTextBox.getValue().trim().equals("")) {
			errorLabel.setText("LocalId field is required");
			errorLabel.setVisible(true);
			localIDFieldSet.setControlGroupType(ControlGroupType.ERROR);
			return null;
		}

		if ((localIdTextBox.getValue()==null || localIdTextBox.getValue().trim().equals("")) && 
				namespacesListBox.getValue()==null &&
				creationDate.getValue()==null &&
				lastModificationDate.getValue()==null) return null;
		
		Identifier identifier = new Identifier();
		// The value is trimmed, so "  abc " is stored as "abc". The version is always "1".
		identifier.setLocalId(localIdTextBox.getValue().trim());
		identifier.setNamespace(namespacesListBox.getValue());
		identifier.setVersion("1");
		// Only a loaded identifier keeps its creation date; the last modification date is always
		// the current time.
		if (this.identifier==null) {
			identifier.setCreationDate(new Date());
		} else {
			identifier.setCreationDate(this.identifier.getCreationDate());
		}
		identifier.setLastModificationDate(new Date());
		return identifier;
	}

	/**
	 * Performs no validation; with entryType "project", namespace "ns" and local id " x " the
	 * result ends in "/project/ns/x/1" after the fixed registry base.
	 */
	public String getId(String entryType) {
		String id = "http://resources.registry.example/"
				+ entryType
				+ "/"
				+ namespacesListBox.getValue().trim()
				+ "/"
				+ localIdTextBox.getValue().trim()
				+ "/1";
		return id;
	}
	
	
	
}
