/*
 * Builds the editor for one extent: a grouped form holding a time-extent block, a single
 * geovert-extent block and a free-text description, with a remove icon beside the group. The
 * owning list supplies a DeleteExtentListener so the icon can take this group out of that list.
 * getExtent reads the three inputs into an Extent, or null when all are empty, and records whether
 * the sub-blocks passed their own checks. isValid only reports that record, so read it after
 * getExtent.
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
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextArea;
import eu.bratavex.espas.gui.shared.Extent;

public class ExtentFields implements IsWidget {

	/**
	 * Implemented by the owning list to drop this group; the icon's click only calls it and
	 * removes nothing itself.
	 */
	public static interface DeleteExtentListener {
		void deleteExtent();
	}

	/**
	 * Result of the last getExtent call; stays true when that call found nothing entered.
	 */
	private boolean isValid = true;

	private FlowPanel extentPanel;
	private FlowPanel extentFieldsPanel;
	private IconAnchor deleteIcon;
	private Form extentForm;
	private Label extentLabel;
	private Alert extentErrorAlert;
	private TimeExtentFields timeExtent;
	private GeovertExtentFields geoExtent;
	private TextArea description;
	private FormFieldSet descriptionFieldSet;
	private DeleteExtentListener deleteExtentListener;

	public ExtentFields() {
		super();

		// init the objects
		extentPanel = new FlowPanel();
		extentFieldsPanel = new FlowPanel();

		deleteIcon = new IconAnchor();

		extentForm = new Form();
		extentLabel = new Label();
		extentErrorAlert = new Alert();
		timeExtent = new TimeExtentFields("", false);
		// Built with false, so the nested geovert block shows no remove icon of its own; only the
		// whole extent group can be removed.
		geoExtent = new GeovertExtentFields(false);
		description = new TextArea();
		descriptionFieldSet = new FormFieldSet("Description", description);

		extentFieldsPanel.addStyleName("inlineBlock");
		extentPanel.add(extentFieldsPanel);
		extentPanel.add(deleteIcon);

		extentFieldsPanel.addStyleName("group");

		extentFieldsPanel.add(extentForm);

		// make the extent form
		extentForm.setType(FormType.HORIZONTAL);

		extentLabel.setText("Extent");
		extentLabel.addStyleName("groupLabel");
		extentForm.add(new FormFieldSet(null, extentLabel));

		extentErrorAlert.setType(AlertType.ERROR);
		extentErrorAlert.setClose(false);

		extentForm.add(timeExtent.asWidget());
		extentForm.add(geoExtent.asWidget());
		extentForm.add(descriptionFieldSet);

		// set up the delete icon
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIconForGroup");
		deleteIcon.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// With no listener set, clicking the icon does nothing.
				if (deleteExtentListener != null) {
					deleteExtentListener.deleteExtent();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public Widget asWidget() {
		return extentPanel;
	}

	public void setDeleteExtentListener(DeleteExtentListener deleteExtentListener) {
		this.deleteExtentListener = deleteExtentListener;
	}

	public void clear() {
		// remove the error alert
		extentForm.remove(extentErrorAlert);
		// clear the extent panel
		timeExtent.clear();
		geoExtent.clear();
		// clear the description
		description.setValue("");
	}

	public void loadExtentFields(Extent extent) {
		if (extent != null) {
			// load the extent panel
			timeExtent.loadTimeExtentFields(extent.getTimeExtent());
			geoExtent.loadGeovertExtentFields(extent.getGeovertExtent());
			// load the description
			description.setValue(extent.getDescription());
		}
	}

	public Extent getExtent() {
		isValid = true;
		// All three inputs empty (a whitespace-only description counts as empty) means nothing was
		// entered, so null is returned and the owning list leaves this group out.
		if (timeExtent.getTimeExtent() == null && geoExtent.getGeovertExtent() == null && (description.getValue() == null || description.getValue().trim().equals(""))) {
			return null;
		} else {
			// Validity comes from the sub-blocks; the Extent is still built and returned when they
			// fail, so callers must check isValid separately.
			if (!timeExtent.isValid()) {
				isValid = false;
			}
			if (!geoExtent.isValid()) {
				isValid = false;
			}
			Extent result = new Extent();
			result.setTimeExtent(timeExtent.getTimeExtent());
			result.setGeovertExtent(geoExtent.getGeovertExtent());
			// Stores the trimmed description, or null when it is blank, e.g. "  north  " becomes
			// "north" and "   " becomes null.
			result.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
			return result;
		}
	}

	public boolean isValid() {
		return isValid;
	}
}
