/*
 * Builds the form for one vector representation: a CRS drop-down filled from UserEntrypoint.crses,
 * followed by the component and projection field sets. loadVectorRepresentation fills the widgets
 * from a VectorRepresentation, and getVectorRepresentation reads them back while checking that a
 * CRS is chosen. The result of that check is stored in isValid, so isValid() only reflects the
 * last call to getVectorRepresentation. When the check fails, an error alert is shown above the
 * CRS field. Changing the CRS, clearing the form, loading values or reading them again removes
 * that alert.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.VectorRepresentation;
import eu.bratavex.espas.gui.shared.Vocabulary;

/**
 * The vector representation fields frameset.
 * 
 */
public class VectorRepresentationFields implements IsWidget {

	// indicates if the captured fields are valid.
	private boolean isValid = true;

	/* graphical */
	private FlowPanel platformInstrumentPairPanel = new FlowPanel();
	private Form platformInstrumentPairForm = new Form();
	private Label platformInstrumentPairLabel = new Label();
	private Alert platformInstrumentPairErrorAlert = new Alert();
	/**
	 * The alert is wrapped in a field set so it can be inserted into and removed from the form as
	 * one widget; several methods remove it without first checking whether it is shown.
	 */
	private FormFieldSet platformInstrumentPairErrorAlertFieldSet = new FormFieldSet(null, platformInstrumentPairErrorAlert);
	private ListBox crsList = new ListBox();
	private FormFieldSet crsFieldSet = new FormFieldSet("Crs (*)", crsList);
	private ComponentFieldSet componentFieldSet = new ComponentFieldSet();
	private ProjectionFieldSet projectionFieldSet = new ProjectionFieldSet();

	/**
	 * Instantiates a new vector representation fields.
	 */
	public VectorRepresentationFields() {
		platformInstrumentPairPanel.addStyleName("group");

		platformInstrumentPairPanel.add(platformInstrumentPairForm);
		platformInstrumentPairForm.setType(FormType.HORIZONTAL);

		platformInstrumentPairLabel.setText("Vector Representation");
		platformInstrumentPairLabel.addStyleName("groupLabel");
		platformInstrumentPairForm.add(new FormFieldSet(null, platformInstrumentPairLabel));

		platformInstrumentPairErrorAlert.setType(AlertType.ERROR);
		platformInstrumentPairErrorAlert.setClose(false);

		// The "noneSelected" value marks an empty choice; clear() and getVectorRepresentation
		// compare against this same string, so all of them must stay equal.
		crsList.addItem("-- none selected --", "noneSelected");

		for (Vocabulary crs : UserEntrypoint.crses) {
			// Each item shows the CRS name and carries its id as the value;
			// getVectorRepresentation rebuilds the Vocabulary from both.
			crsList.addItem(crs.getName(), crs.getId());
		}

		crsList.setAlternateSize(AlternateSize.XLARGE);
		// when a crs has been selected remove error message.
		crsList.addChangeHandler(new ChangeHandler() {

			public void onChange(ChangeEvent event) {
				// Any change, even back to the none entry, hides the error and resets the field's
				// styling; isValid is only recomputed on the next getVectorRepresentation.
				platformInstrumentPairForm.remove(platformInstrumentPairErrorAlertFieldSet);
				crsFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		platformInstrumentPairForm.add(crsFieldSet);
		platformInstrumentPairForm.add(componentFieldSet.asWidget());
		platformInstrumentPairForm.add(projectionFieldSet.asWidget());
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	public Widget asWidget() {
		return platformInstrumentPairPanel;
	}

	/**
	 * Clear all the captured fields.
	 */
	public void clear() {
		// Error display and field values are reset here, but isValid keeps the result of the last
		// read.
		platformInstrumentPairForm.remove(platformInstrumentPairErrorAlertFieldSet);
		crsFieldSet.setControlGroupType(ControlGroupType.NONE);

		crsList.setSelectedValue("noneSelected");
		componentFieldSet.clear();
		projectionFieldSet.clear();
	}

	/**
	 * Load the vector representation values.
	 * 
	 * @param vectorRepresentation
	 *            the vector representation
	 */
	public void loadVectorRepresentation(VectorRepresentation vectorRepresentation) {
		platformInstrumentPairForm.remove(platformInstrumentPairErrorAlertFieldSet);
		// A null argument leaves the current selections in place, and so does a null CRS, which
		// leaves the CRS list untouched.
		if (vectorRepresentation != null) {

			if (vectorRepresentation.getCrs() != null) {
				crsList.setSelectedValue(vectorRepresentation.getCrs().getId());
			}
			componentFieldSet.loadComponents(vectorRepresentation.getComponents());
			projectionFieldSet.loadProjections(vectorRepresentation.getProjections());
		}
	}

	/**
	 * Gets the vector representation.
	 * 
	 * @return the vector representation
	 */
	public VectorRepresentation getVectorRepresentation() {
		// Validity and the alert are reset first so that a failure from an earlier call is neither
		// kept nor shown twice.
		isValid = true;
		platformInstrumentPairForm.remove(platformInstrumentPairErrorAlertFieldSet);

		// Three outcomes: nothing entered gives null with isValid true; components or projections
		// without a CRS give an error; a chosen CRS gives a full object. For example, no CRS but
		// one component takes the second branch.
		if (crsList.getValue().equals("noneSelected")
				&& (componentFieldSet.getComponents() == null || componentFieldSet.getComponents().isEmpty())
				&& (projectionFieldSet.getProjections() == null || projectionFieldSet.getProjections().isEmpty())) {
			// nothing has been filled in.
			return null;
		} else if (crsList.getValue().equals("noneSelected")) {
			// the case where user has forgotten to fill a mandatory field.
			platformInstrumentPairErrorAlert.setText("Crs is required in a vector representation");

			// Inserting at the CRS field set's index places the alert directly above it.
			int idIndex = platformInstrumentPairForm.getWidgetIndex(crsFieldSet);
			platformInstrumentPairForm.insert(platformInstrumentPairErrorAlertFieldSet.asWidget(), idIndex);

			crsFieldSet.setControlGroupType(ControlGroupType.ERROR);
			isValid = false;
			// An empty object is returned here, unlike the null for an untouched form, and
			// isValid() reports the failure.
			return new VectorRepresentation();
		} else if (!crsList.getValue().equals("noneSelected")) {
			// the ok case where the crs is defined.

			VectorRepresentation vectorRepresentation = new VectorRepresentation();

			Vocabulary crs = new Vocabulary();
			crs.setId(crsList.getValue());
			// The name comes from the selected item's text, which the constructor set to the
			// vocabulary name.
			crs.setName(crsList.getItemText(crsList.getSelectedIndex()));
			vectorRepresentation.setCrs(crs);

			vectorRepresentation.setComponents(componentFieldSet.getComponents());
			vectorRepresentation.setProjections(projectionFieldSet.getProjections());
			return vectorRepresentation;
		}
		return null;
	}

	/**
	 * Checks if captured fields are consistent.
	 * 
	 * @return true, if the captured fields are consistent.
	 */
	public boolean isValid() {
		return isValid;
	}
}
