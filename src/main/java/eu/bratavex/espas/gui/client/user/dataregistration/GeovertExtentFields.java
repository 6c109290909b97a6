/*
 * Builds the editor for one geovert extent: a grouped form with a GMD text area, a sample value
 * beneath it, and, when hasMultiplicity is true, a remove icon that defers to a
 * DeleteGeovertExtentListener. loadGeovertExtentFields fills the text and, from the extent's
 * ValidityStatus, shows an error alert and marks the input as an error. Editing the text later
 * hides that marking. getGeovertExtent turns the current text into a GeovertExtent, while isValid
 * reports the status taken at the last load rather than a check of the current text.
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
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.ValidityStatus;

public class GeovertExtentFields implements IsWidget {

	/**
	 * Implemented by the owning list so the remove icon can drop this block from it.
	 */
	public static interface DeleteGeovertExtentListener {
		void deleteGeoverExtent();
	}

	/**
	 * Set only by loadGeovertExtentFields; getGeovertExtent, clear and editing the text leave it
	 * unchanged.
	 */
	private boolean isValid = true;

	private FlowPanel geovertExtentPanel;
	private FlowPanel geovertExtentFieldsPanel;
	private IconAnchor deleteIcon;
	private Form geovertExtentForm;
	private Label geovertExtentLabel;
	private Alert geovertExtentErrorAlert;
	/**
	 * The alert wrapped in its own field set, so the whole row can be added to and removed from
	 * the form as one widget.
	 */
	private FormFieldSet geovertExtentErrorAlertFieldSet;
	private TextArea gmd;
	private Label gmdExample;
	private FormFieldSet gmdFieldSet;
	private DeleteGeovertExtentListener deleteGeovertExtentListener;

	public GeovertExtentFields(boolean hasMultiplicity) {
		super();

		// init objects
		geovertExtentPanel = new FlowPanel();
		geovertExtentFieldsPanel = new FlowPanel();

		deleteIcon = new IconAnchor();

		geovertExtentForm = new Form();
		geovertExtentLabel = new Label();
		geovertExtentErrorAlert = new Alert();
		geovertExtentErrorAlertFieldSet = new FormFieldSet(null, geovertExtentErrorAlert);
		gmd = new TextArea();
		gmdExample = new Label();
		gmdFieldSet = new FormFieldSet("GMD", gmd, gmdExample);

		geovertExtentFieldsPanel.addStyleName("inlineBlock");
		geovertExtentPanel.add(geovertExtentFieldsPanel);
		// Single-use blocks, such as the one nested in an extent group, get no remove icon, so
		// their listener is never reached.
		if (hasMultiplicity) {
			geovertExtentPanel.add(deleteIcon);
		}

		geovertExtentFieldsPanel.addStyleName("group");

		geovertExtentFieldsPanel.add(geovertExtentForm);

		// make the extent form
		geovertExtentForm.setType(FormType.HORIZONTAL);

		geovertExtentLabel.setText("Location");
		geovertExtentLabel.addStyleName("groupLabel");
		geovertExtentForm.add(new FormFieldSet(null, geovertExtentLabel));

		geovertExtentErrorAlert.setType(AlertType.ERROR);
		geovertExtentErrorAlert.setClose(false);

		gmd.setAlternateSize(AlternateSize.XLARGE);
		// Any edit removes the error row and resets the input's error styling, since the shown
		// message refers to text that has just changed; isValid is left as it is.
		gmd.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent event) {
				geovertExtentForm.remove(geovertExtentErrorAlertFieldSet);
				gmdFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		// Fixed sample text shown beneath the input as a hint.
		gmdExample.setText("e.g. <gmd:EX_BoundingPolygon xmlns:gmd=\"http://www.isotc211.org/2005/gmd\" xmlns:gml=\"http://www.opengis.net/gml/3.2\"><gmd:polygon><gml:Point gml:id=\"p1\" srsName=\"http://ontology.espas-fp7.eu/crs/GEOspherical\"><gml:pos>38.03 23.52</gml:pos></gml:Point></gmd:polygon></gmd:EX_BoundingPolygon>");
		gmdExample.addStyleName("comment");
		gmdExample.addStyleName("fontItalic");
		gmdExample.addStyleName("input-xlarge");

		geovertExtentForm.add(gmdFieldSet);

		// set up the delete icon
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIconForGroup");
		deleteIcon.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (deleteGeovertExtentListener != null) {
					deleteGeovertExtentListener.deleteGeoverExtent();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public Widget asWidget() {
		return geovertExtentPanel;
	}

	public void setDeleteGeovertExtentListener(DeleteGeovertExtentListener deleteGeovertExtentListener) {
		this.deleteGeovertExtentListener = deleteGeovertExtentListener;
	}

	public void clear() {
		// remove the error alert
		geovertExtentForm.remove(geovertExtentErrorAlertFieldSet);
		// clear the gmd
		gmd.setValue("");
	}

	public void loadGeovertExtentFields(GeovertExtent geovertExtent) {
		this.isValid = true;
		// Reset the error display first, so loading twice never adds the alert row a second time
		// and an earlier error does not linger on a valid extent.
		geovertExtentForm.remove(geovertExtentErrorAlertFieldSet);
		gmdFieldSet.setControlGroupType(ControlGroupType.NONE);

		if (geovertExtent != null) {
			gmd.setValue(geovertExtent.getGmd());

			// Invalid and Unsupported each set their own message and mark the block invalid; the
			// other statuses leave it valid.
			if (geovertExtent.getValidityStatus().equals(ValidityStatus.Invalid)) {
				gmdFieldSet.setControlGroupType(ControlGroupType.ERROR);
				geovertExtentErrorAlert.setText("The GML you have inserted is not valid");
				geovertExtentForm.add(geovertExtentErrorAlertFieldSet);
				isValid = false;
			} else if (geovertExtent.getValidityStatus().equals(ValidityStatus.Unsupported)) {
				gmdFieldSet.setControlGroupType(ControlGroupType.ERROR);
				geovertExtentErrorAlert.setText("This GML format is not supported");
				geovertExtentForm.add(geovertExtentErrorAlertFieldSet);
				isValid = false;
			}
		}
	}

	public GeovertExtent getGeovertExtent() {
		// Null or whitespace-only text yields null, which the owning list treats as nothing
		// entered. Otherwise the text is stored trimmed, e.g. "  <a/> " becomes "<a/>".
		if (gmd.getValue() == null || gmd.getValue().trim().equals("")) {
			return null;
		} else {
			GeovertExtent result = new GeovertExtent();
			result.setGmd(gmd.getValue().trim().equals("") ? null : gmd.getValue().trim());
			return result;
		}
	}

	public boolean isValid() {
		return isValid;
	}
}
