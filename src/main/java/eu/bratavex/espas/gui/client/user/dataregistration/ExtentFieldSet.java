package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.shared.Extent;

import java.util.ArrayList;
import java.util.List;

/**
 * Extent groups stacked above the "Add another extent" form. extentsFieldsList and the panel hold
 * the same groups in the same order, and the add-more form always stays the last widget.
 */
public class ExtentFieldSet implements IsWidget {

	private boolean hasInvalid = false;
	private FlowPanel multipleExtentsPanel;
	private List<ExtentFields> extentsFieldsList;
	private Form addMoreForm;
	private IconAnchor addMore;

	public ExtentFieldSet() {
		super();

		// init the objects
		multipleExtentsPanel = new FlowPanel();
		extentsFieldsList = new ArrayList<ExtentFields>();

		addMoreForm = new Form();
		addMore = new IconAnchor();

		// set up the extent field
		final ExtentFields extentFields = new ExtentFields();
		extentsFieldsList.add(extentFields);
		multipleExtentsPanel.add(extentFields.asWidget());
		
		// set the delete listener of the extentFields
		final ExtentFields.DeleteExtentListener deleteExtentListener = new ExtentFields.DeleteExtentListener() {
			@Override
			public void deleteExtent() {
				// The listener reads the extentsFieldsList field when it runs, so it also works
				// after clear or load has replaced the list.
				extentsFieldsList.remove(extentFields);
				multipleExtentsPanel.remove(extentFields.asWidget());
			}
		};
		extentFields.setDeleteExtentListener(deleteExtentListener);

		// add the add more button
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another extent");
		addMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				final ExtentFields extentFields = new ExtentFields();
				// add to the list
				extentsFieldsList.add(extentFields);
				// add the form in the panel
				multipleExtentsPanel.insert(extentFields.asWidget(), multipleExtentsPanel.getWidgetIndex(addMoreForm));

				// set the delete listener of the extentFields
				final ExtentFields.DeleteExtentListener deleteExtentListener = new ExtentFields.DeleteExtentListener() {
					@Override
					public void deleteExtent() {
						extentsFieldsList.remove(extentFields);
						multipleExtentsPanel.remove(extentFields.asWidget());
					}
				};
				extentFields.setDeleteExtentListener(deleteExtentListener);
			}
		});

		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null, addMore));

		// add the addmore the multipleExtentsPanel
		multipleExtentsPanel.add(addMoreForm);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Widget asWidget() {
		return multipleExtentsPanel;
	}

	/**
	 * Leaves exactly one empty group. The add-more form is re-added because panel.clear() also
	 * removed it.
	 */
	public void clear() {
		// clear the panel
		multipleExtentsPanel.clear();

		// clear the list
		extentsFieldsList = new ArrayList<ExtentFields>();

		// init the extent field
		final ExtentFields extentFields = new ExtentFields();

		// set the delete listener of the extentFields
		final ExtentFields.DeleteExtentListener deleteExtentListener = new ExtentFields.DeleteExtentListener() {
			@Override
			public void deleteExtent() {
				extentsFieldsList.remove(extentFields);
				multipleExtentsPanel.remove(extentFields.asWidget());
			}
		};
		extentFields.setDeleteExtentListener(deleteExtentListener);
		
		// add the extentFields to the list
		extentsFieldsList.add(extentFields);

		// add the extentFields to multipleExtentsPanel
		multipleExtentsPanel.add(extentFields.asWidget());

		// re-add the addMoreForm to the panel
		multipleExtentsPanel.add(addMoreForm);
	}

	public void loadExtentFieldSet(List<Extent> extents) {
		// A null or empty list gives the same single blank group as clear.
		if (extents == null || extents.isEmpty()) {
			this.clear();
		} else {
			// clear the widget
			multipleExtentsPanel.clear();

			// clear the list
			extentsFieldsList = new ArrayList<ExtentFields>();

			for (Extent extent : extents) {
				// init the extent field
				final ExtentFields extentFields = new ExtentFields();
				
				// set the delete listener of the extentFields
				final ExtentFields.DeleteExtentListener deleteExtentListener = new ExtentFields.DeleteExtentListener() {
					@Override
					public void deleteExtent() {
						extentsFieldsList.remove(extentFields);
						multipleExtentsPanel.remove(extentFields.asWidget());
					}
				};
				extentFields.setDeleteExtentListener(deleteExtentListener);
				
				extentFields.loadExtentFields(extent);

				// add the extentFields to the list
				extentsFieldsList.add(extentFields);

				// add the extentFields to multipleExtentsPanel
				multipleExtentsPanel.add(extentFields.asWidget());
			}

			// re-add the addMoreForm to the panel
			multipleExtentsPanel.add(addMoreForm);
		}
	}

	/**
	 * Groups with nothing filled in (getExtent returns null) are skipped and never count as
	 * invalid, so deleting or blanking every group yields an empty list. hasInvalid is reset on
	 * each call.
	 */
	public List<Extent> getExtents() {
		hasInvalid = false;

		List<Extent> result = new ArrayList<Extent>();
		for (ExtentFields extentFields : extentsFieldsList) {
			Extent extent = extentFields.getExtent();
			if (extent != null) {
				if (!extentFields.isValid()) {
					hasInvalid = true;
				}
				result.add(extent);
			}
		}

		return result;
	}

	/**
	 * Only meaningful after getExtents, and it reflects that call's groups.
	 */
	public boolean hasInvalid() {
		return hasInvalid;
	}
}
