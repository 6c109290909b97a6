package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.FormType;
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

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.shared.GeovertExtent;

import java.util.ArrayList;
import java.util.List;

/**
 * Geovert extents stacked above the "Add another geovert extent" form. geovertExtentsFieldsList
 * and multipleGeovertExtentsPanel hold the same entries in the same order, and addMoreForm always
 * stays last.
 */
public class GeoExtentFieldSet implements IsWidget {

	private boolean hasInvalid = false;
	/**
	 * Decides whether asWidget returns the accordion or the bare panel.
	 */
	private boolean isTopLevel;
	
	private AccordionGroup geovertExtentsAccordion;
	private FlowPanel multipleGeovertExtentsPanel;
	private List<GeovertExtentFields> geovertExtentsFieldsList;
	private Form addMoreForm;
	private IconAnchor addMore;

	/**
	 * Builds a panel with one geovert extent field and the [Add another
	 * geovert extent] button. If this is the top level field set, the panel is
	 * wrapped in a "Geovert Extents" accordion.
	 * 
	 * @param isTopLevel whether the panel is wrapped in an accordion
	 */
	public GeoExtentFieldSet(boolean isTopLevel) {
		super();

		// init the objects
		geovertExtentsAccordion = new AccordionGroup();
		multipleGeovertExtentsPanel = new FlowPanel();
		geovertExtentsFieldsList = new ArrayList<GeovertExtentFields>();

		addMoreForm = new Form();
		addMore = new IconAnchor();

		// see if it is top level
		this.isTopLevel = isTopLevel;

		if (isTopLevel) {
			// set up the accordion
			geovertExtentsAccordion.add(multipleGeovertExtentsPanel);
			geovertExtentsAccordion.setHeading("Geovert Extents");
			geovertExtentsAccordion.setIcon(IconType.ANGLE_DOWN);
			// The icon starts as ANGLE_DOWN and follows the show and hide events: ANGLE_UP when
			// expanded, ANGLE_DOWN when collapsed.
			geovertExtentsAccordion.addShowHandler(new ShowHandler() {
				@Override
				public void onShow(ShowEvent event) {
					geovertExtentsAccordion.setIcon(IconType.ANGLE_UP);
				}
			});
			geovertExtentsAccordion.addHideHandler(new HideHandler() {
				@Override
				public void onHide(HideEvent event) {
					geovertExtentsAccordion.setIcon(IconType.ANGLE_DOWN);
				}
			});
		}

		// set up the geo extent field
		final GeovertExtentFields geoExtentFields = new GeovertExtentFields(true);
		geovertExtentsFieldsList.add(geoExtentFields);
		multipleGeovertExtentsPanel.add(geoExtentFields.asWidget());

		// set the delete listener of the extentFields
		final GeovertExtentFields.DeleteGeovertExtentListener deleteGeovertExtentListener = new GeovertExtentFields.DeleteGeovertExtentListener() {
			@Override
			public void deleteGeoverExtent() {
				// The listener reads the list field when it runs, so it still removes from the
				// current list after clear or load replaced it.
				geovertExtentsFieldsList.remove(geoExtentFields);
				multipleGeovertExtentsPanel.remove(geoExtentFields.asWidget());
			}
		};
		geoExtentFields.setDeleteGeovertExtentListener(deleteGeovertExtentListener);

		// add the add more button
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another geovert extent");
		addMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// set up the geo extent field
				final GeovertExtentFields geoExtentFields = new GeovertExtentFields(true);
				geovertExtentsFieldsList.add(geoExtentFields);
				// Insert just before addMoreForm so the button stays at the bottom.
				multipleGeovertExtentsPanel.insert(geoExtentFields.asWidget(), multipleGeovertExtentsPanel.getWidgetIndex(addMoreForm));

				// set the delete listener of the extentFields
				final GeovertExtentFields.DeleteGeovertExtentListener deleteGeovertExtentListener = new GeovertExtentFields.DeleteGeovertExtentListener() {
					@Override
					public void deleteGeoverExtent() {
						geovertExtentsFieldsList.remove(geoExtentFields);
						multipleGeovertExtentsPanel.remove(geoExtentFields.asWidget());
					}
				};
				geoExtentFields.setDeleteGeovertExtentListener(deleteGeovertExtentListener);
			}
		});
		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null, addMore));

		// add the addMore the multipleGeovertExtentsPanel
		multipleGeovertExtentsPanel.add(addMoreForm);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Widget asWidget() {
		if (isTopLevel) {
			return geovertExtentsAccordion;
		} else {
			return multipleGeovertExtentsPanel;
		}
	}

	/**
	 * Opens the accordion without checking hasInvalid. The caller decides when to call it.
	 */
	public void expandInvalid() {
		geovertExtentsAccordion.show();
	}

	/**
	 * Leaves exactly one empty entry. addMoreForm is re-added because panel.clear() also removed
	 * it.
	 */
	public void clear() {
		// clear the panel
		multipleGeovertExtentsPanel.clear();

		// clear the list
		geovertExtentsFieldsList = new ArrayList<GeovertExtentFields>();

		// init geo extent field
		final GeovertExtentFields geoExtentFields = new GeovertExtentFields(true);

		// set the delete listener of the extentFields
		final GeovertExtentFields.DeleteGeovertExtentListener deleteGeovertExtentListener = new GeovertExtentFields.DeleteGeovertExtentListener() {
			@Override
			public void deleteGeoverExtent() {
				geovertExtentsFieldsList.remove(geoExtentFields);
				multipleGeovertExtentsPanel.remove(geoExtentFields.asWidget());
			}
		};
		geoExtentFields.setDeleteGeovertExtentListener(deleteGeovertExtentListener);

		// add the geoExtentFields to the list
		geovertExtentsFieldsList.add(geoExtentFields);

		// add the geoExtentFields to multipleExtentsPanel
		multipleGeovertExtentsPanel.add(geoExtentFields.asWidget());

		// re-add the addMoreForm to the panel
		multipleGeovertExtentsPanel.add(addMoreForm);
	}

	public void loadGeoExtentFieldSet(List<GeovertExtent> geoExtents) {
		// A null or empty list gives the same single blank entry as clear.
		if (geoExtents == null || geoExtents.isEmpty()) {
			this.clear();
		} else {
			// clear the widget
			multipleGeovertExtentsPanel.clear();

			// clear the list
			geovertExtentsFieldsList = new ArrayList<GeovertExtentFields>();

			for (GeovertExtent geoExtent : geoExtents) {
				// init the geo extent field
				final GeovertExtentFields geoExtentFields = new GeovertExtentFields(true);

				// set the delete listener of the extentFields
				final GeovertExtentFields.DeleteGeovertExtentListener deleteGeovertExtentListener = new GeovertExtentFields.DeleteGeovertExtentListener() {
					@Override
					public void deleteGeoverExtent() {
						geovertExtentsFieldsList.remove(geoExtentFields);
						multipleGeovertExtentsPanel.remove(geoExtentFields.asWidget());
					}
				};
				geoExtentFields.setDeleteGeovertExtentListener(deleteGeovertExtentListener);

				// Loading also shows each entry's error alert when its validity status is Invalid
				// or Unsupported.
				geoExtentFields.loadGeovertExtentFields(geoExtent);

				// add the geoExtentFields to the list
				geovertExtentsFieldsList.add(geoExtentFields);

				// add the geoExtentFields to multipleExtentsPanel
				multipleGeovertExtentsPanel.add(geoExtentFields.asWidget());
			}
			// re-add the addMoreForm to the panel
			multipleGeovertExtentsPanel.add(addMoreForm);
		}
	}

	/**
	 * Entries with a blank GMD are skipped and never count as invalid. hasInvalid is reset on each
	 * call, so it describes only the entries returned here.
	 */
	public List<GeovertExtent> getGeoExtents() {
		hasInvalid = false;

		List<GeovertExtent> result = new ArrayList<GeovertExtent>();
		for (GeovertExtentFields geoExtentFields : geovertExtentsFieldsList) {
			GeovertExtent geoExtent = geoExtentFields.getGeovertExtent();
			if (geoExtent != null) {
				if (!geoExtentFields.isValid()) {
					hasInvalid = true;
				}
				result.add(geoExtent);
			}
		}

		return result;
	}

	/**
	 * Only meaningful after getGeoExtents.
	 */
	public boolean hasInvalid() {
		return hasInvalid;
	}
}
