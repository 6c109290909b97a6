/*
 * Builds a collapsible "Operational Modes" section holding a variable number of
 * OperationalModeFields rows and returns them as OperationalMode objects. Rows are kept in
 * operationalModeFieldsList for reading and in multipleOperationalModesPanel for display, and each
 * row's delete listener removes it from both. The add link is wrapped in addMoreForm, which is
 * kept as the last child of the panel so that new rows are inserted above it. getOperationalModes
 * also records in hasInvalid whether any returned row failed validation, so it must be called
 * before hasInvalid gives a current answer.
 */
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
import eu.bratavex.espas.gui.client.user.dataregistration.OperationalModeFields.DeleteOperationalModeListener;
import eu.bratavex.espas.gui.shared.OperationalMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The operational mode fieldset is a composition of all the operational mode fields involved in a data registration
 * 
 */
public class OperationalModeFieldSet implements IsWidget {

	/** a flag to notify whether there are invalid inputs */
	private boolean hasInvalid = false;
	
	/** an accordion that contains all the fields */
	private AccordionGroup operationalModesAccordion = new AccordionGroup();
	
	/** a panel with all operational mode fields */
	private FlowPanel multipleOperationalModesPanel = new FlowPanel();
	
	/** a list of all operational mode fields */
	private List<OperationalModeFields> operationalModeFieldsList = new ArrayList<OperationalModeFields>();
	
	/** a form for the add another button */
	private Form addMoreForm = new Form();
	
	/** the add another operational mode button */
	private IconAnchor addMore = new IconAnchor();
	
	
	/**
	 * Instantiates a new operational mode field set.
	 */
	public OperationalModeFieldSet() {
		
		// The rows panel goes straight into the accordion, with no alert or outer form around it.
		operationalModesAccordion.add(multipleOperationalModesPanel);
		operationalModesAccordion.setHeading("Operational Modes");
		// The arrow starts pointing down, and the handlers below switch it to follow the
		// accordion's shown or hidden state.
		operationalModesAccordion.setIcon(IconType.ANGLE_DOWN);

		operationalModesAccordion.addShowHandler(new ShowHandler() {
	
			@Override
			public void onShow(ShowEvent showEvent) {
				operationalModesAccordion.setIcon(IconType.ANGLE_UP);
			}
		});

		operationalModesAccordion.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				operationalModesAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		// initialize the first operational mode field
		final OperationalModeFields operationalModeFields = new OperationalModeFields();
		// The section starts with one empty row, added before addMoreForm so that the form ends up
		// last.
		operationalModeFieldsList.add(operationalModeFields);
		multipleOperationalModesPanel.add(operationalModeFields.asWidget());
	
		// This listener is bound to the first row only, and deleting that row may leave the
		// section with no rows.
		final DeleteOperationalModeListener deleteOperationalModeListener = new DeleteOperationalModeListener() {

			@Override
			public void deleteOperationalMode() {
				operationalModeFieldsList.remove(operationalModeFields);
				multipleOperationalModesPanel.remove(operationalModeFields.asWidget());
			}
		};
		operationalModeFields.setDeleteOperationalModeListener(deleteOperationalModeListener);
		
		
		
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another operational mode");
		
		addMore.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
				
				final OperationalModeFields operationalModeFields = new OperationalModeFields();
				operationalModeFieldsList.add(operationalModeFields);
				// The index of addMoreForm is used, not that of addMore, because addMore sits
				// inside that form rather than directly in the panel.
				multipleOperationalModesPanel.insert(operationalModeFields.asWidget(), multipleOperationalModesPanel.getWidgetIndex(addMoreForm));
				
				final DeleteOperationalModeListener deleteOperationalModeListener = new DeleteOperationalModeListener() {

					@Override
					public void deleteOperationalMode() {
						operationalModeFieldsList.remove(operationalModeFields);
						multipleOperationalModesPanel.remove(operationalModeFields.asWidget());
					}
				};
				operationalModeFields.setDeleteOperationalModeListener(deleteOperationalModeListener);
			}
		});
		
		addMoreForm.setType(FormType.HORIZONTAL);
		// The null label means the fieldset carries only the add link.
		addMoreForm.add(new FormFieldSet(null, addMore));

		multipleOperationalModesPanel.add(addMoreForm);

	}
	
	
	/**
	 * Gets the widget representation.
	 *
	 * @return the widget
	 */
	@Override
	public Widget asWidget() {
		return operationalModesAccordion;
	}

	/**
	 * Clear all operational modes.
	 */
	public void clear() {
		// Returns the section to one empty row. panel.clear() also drops addMoreForm, so the form
		// is re-added last. hasInvalid keeps its old value until the next getOperationalModes
		// call.
		multipleOperationalModesPanel.clear();
		
		operationalModeFieldsList = new ArrayList<OperationalModeFields>(); 
		final OperationalModeFields operationalModeFields = new OperationalModeFields();
		
		final DeleteOperationalModeListener deleteOperationalModeListener = new DeleteOperationalModeListener() {

			@Override
			public void deleteOperationalMode() {
				operationalModeFieldsList.remove(operationalModeFields);
				multipleOperationalModesPanel.remove(operationalModeFields.asWidget());
			}
		};
		operationalModeFields.setDeleteOperationalModeListener(deleteOperationalModeListener);
		
		operationalModeFieldsList.add((operationalModeFields));
		
		multipleOperationalModesPanel.add(operationalModeFields.asWidget());
		multipleOperationalModesPanel.add(addMoreForm);
	}

	
	/**
	 * Load the fields of the operational modes given.
	 *
	 * @param operationalModes the operational modes
	 */
	public void loadOperationalModeFieldSet(List<OperationalMode> operationalModes) {
		// Null or empty input falls back to clear, so one empty row remains.
		if (operationalModes == null || operationalModes.isEmpty()) {
			clear();
		} else {
			
			multipleOperationalModesPanel.clear();
			operationalModeFieldsList = new ArrayList<OperationalModeFields>();
			
			for (OperationalMode operationalMode : operationalModes) {
				
				final OperationalModeFields operationalModeFields = new OperationalModeFields();
				
				final DeleteOperationalModeListener deleteOperationalModeListener = new DeleteOperationalModeListener() {

					@Override
					public void deleteOperationalMode() {
						operationalModeFieldsList.remove(operationalModeFields);
						multipleOperationalModesPanel.remove(operationalModeFields.asWidget());
					}
				};
				operationalModeFields.setDeleteOperationalModeListener(deleteOperationalModeListener);
				
				// Each row is filled from its mode before it is listed and shown, in the input
				// order.
				operationalModeFields.loadOperationalModeFields(operationalMode);
				operationalModeFieldsList.add(operationalModeFields);
				multipleOperationalModesPanel.add(operationalModeFields.asWidget());
			}
			
			multipleOperationalModesPanel.add(addMoreForm);
			
		}
		
	}

	/**
	 * Gets the operational modes.
	 *
	 * @return the operational modes
	 */
	public List<OperationalMode> getOperationalModes() {
		// The flag is reset on every call, so it reflects only the rows read now. A row whose
		// getOperationalMode returns null is skipped and never validated, while a non-null but
		// invalid row is still included in the result. Example: rows giving a valid mode, null and
		// an invalid mode return two modes and set hasInvalid to true.
		hasInvalid = false;
		List <OperationalMode> operationalModes = new ArrayList<OperationalMode>();
		for (OperationalModeFields operationalModeFields : operationalModeFieldsList) {
			OperationalMode operationalMode = operationalModeFields.getOperationalMode();
			if (operationalMode != null) {
				if (!operationalModeFields.isValid()) {
					hasInvalid = true;
				}
				operationalModes.add(operationalMode);
			}
		}
		return operationalModes;
	}
	
	
	/**
	 * Checks for invalid fields.
	 *
	 * @return true, if has invalid
	 */
	public boolean hasInvalid() {
		// The value is meaningful only after getOperationalModes has run, and before the first
		// call it is false.
		return hasInvalid;
	}
	
	/**
	 * Expands the invalid fields in the form.
	 */
	public void expandInvalid() {
		// Opens the whole section so its rows become visible, without marking which rows are
		// invalid.
		operationalModesAccordion.show();
	}
	
}
