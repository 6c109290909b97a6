/*
 * Builds the collapsible "Inputs" section of the data registration form, which holds a variable
 * number of InputFields rows followed by an add link. inputFieldsList and multipleInputsPanel are
 * kept in step: every row is appended to the list and placed in the panel just above addMoreForm,
 * and each row gets a delete listener that removes it from both. clear() and loadInputFieldSet
 * rebuild the panel from scratch. getInputs reads the rows back in list order and drops those that
 * yield no Source.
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
import eu.bratavex.espas.gui.shared.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the form that allows the user to enter all input-related information on the Data Registration page. User can register multiple inputs.
 * 
 */
public class InputFieldSet implements IsWidget {

	private AccordionGroup inputsAccordion = new AccordionGroup();
	private FlowPanel multipleInputsPanel = new FlowPanel();
	/**
	 * Holds the rows in display order. Only rows in this list are read by getInputs, so any row
	 * added to the panel must also be added here.
	 */
	private List<InputFields> inputFieldsList = new ArrayList<InputFields>();
	private Form addMoreForm = new Form();
	private IconAnchor addMore = new IconAnchor();

	public InputFieldSet() {
		inputsAccordion.add(multipleInputsPanel);
		inputsAccordion.setHeading("Inputs");
		// No default-open flag is set here, unlike the instruments section, so the icon starts
		// pointing down; the handlers below swap it to up when shown and back to down when hidden.
		inputsAccordion.setIcon(IconType.ANGLE_DOWN);
		inputsAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				inputsAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		inputsAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				inputsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		// The section starts with one empty row so the user can type straight away.
		final InputFields inputFields = new InputFields();
		inputFieldsList.add(inputFields);
		multipleInputsPanel.add(inputFields.asWidget());
		// The listener captures this specific row, so its delete icon removes exactly that row.
		// inputFieldsList is read through the outer field when the listener runs, so the listener
		// acts on whatever list is current at that moment.
		InputFields.DeleteInputListener deleteInputListener = new InputFields.DeleteInputListener() {
			@Override
			public void deleteInput() {
				inputFieldsList.remove(inputFields);
				multipleInputsPanel.remove(inputFields.asWidget());
			}
		};
		inputFields.setDeleteInputListener(deleteInputListener);
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another input");
		addMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				final InputFields inputFields = new InputFields();
				inputFieldsList.add(inputFields);
				// Inserting at the current index of addMoreForm keeps the add link last: with two
				// rows the form sits at index 2, the new row goes to index 2 and the form moves to
				// index 3.
				multipleInputsPanel.insert(inputFields.asWidget(), multipleInputsPanel.getWidgetIndex(addMoreForm));
				InputFields.DeleteInputListener deleteInputListener = new InputFields.DeleteInputListener() {
					@Override
					public void deleteInput() {
						inputFieldsList.remove(inputFields);
						multipleInputsPanel.remove(inputFields.asWidget());
					}
				};
				inputFields.setDeleteInputListener(deleteInputListener);
			}
		});
		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null, addMore));
		multipleInputsPanel.add(addMoreForm);
	}

	@Override
	public Widget asWidget() {
		return inputsAccordion;
	}

	public void clear() {
		// Clearing the panel also detaches addMoreForm, which is why it is re-added last below.
		// The same form instance and its click handler are reused.
		multipleInputsPanel.clear();
		// A fresh list drops every old row, so getInputs no longer sees them.
		inputFieldsList = new ArrayList<InputFields>();
		final InputFields inputFields = new InputFields();
		InputFields.DeleteInputListener deleteInputListener = new InputFields.DeleteInputListener() {
			@Override
			public void deleteInput() {
				inputFieldsList.remove(inputFields);
				multipleInputsPanel.remove(inputFields.asWidget());
			}
		};
		inputFields.setDeleteInputListener(deleteInputListener);
		inputFieldsList.add(inputFields);
		multipleInputsPanel.add(inputFields.asWidget());
		multipleInputsPanel.add(addMoreForm);
	}

	public void loadInputFieldSet(List<Source> inputs) {
		// Null or empty data falls back to clear(), so after a load the section never ends up with
		// zero rows.
		if (inputs != null && !inputs.isEmpty()) {
			multipleInputsPanel.clear();
			inputFieldsList = new ArrayList<InputFields>();
			for (Source input : inputs) {
				final InputFields inputFields = new InputFields();
				InputFields.DeleteInputListener deleteInputListener = new InputFields.DeleteInputListener() {
					@Override
					public void deleteInput() {
						inputFieldsList.remove(inputFields);
						multipleInputsPanel.remove(inputFields.asWidget());
					}
				};
				inputFields.setDeleteInputListener(deleteInputListener);
				// Each Source fills one row, in list order. The delete listener is attached first,
				// so a loaded row can be removed like a row added by hand.
				inputFields.loadInputFields(input);
				inputFieldsList.add(inputFields);
				multipleInputsPanel.add(inputFields.asWidget());
			}
			multipleInputsPanel.add(addMoreForm);
		} else {
			clear();
		}
	}

	/**
	 * Builds a new list on each call. Rows whose getInput returns null are skipped, so three rows
	 * with one blank row yield two sources.
	 */
	public List<Source> getInputs() {
		List<Source> inputs = new ArrayList<Source>();
		for (InputFields inputFields : inputFieldsList) {
			Source input = inputFields.getInput();
			if (input != null) {
				inputs.add(input);
			}
		}
		return inputs;
	}

}
