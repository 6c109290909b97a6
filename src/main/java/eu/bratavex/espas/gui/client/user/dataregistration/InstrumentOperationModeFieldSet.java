/*
 * Builds a collapsible section that holds any number of instrument–operational-mode rows, followed
 * by an "add another" link. Each row is kept both as a widget in the panel and as an entry in a
 * parallel list. Every row gets a delete listener that removes it from both, and the add link
 * inserts new rows just before itself, so the link always stays last. clear and
 * loadOperationalModeFieldSet rebuild the panel and the list from scratch.
 * getInstrumentOperationalModePairs gathers the filled rows and records whether any was invalid,
 * so call it before hasInvalid().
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
import eu.bratavex.espas.gui.client.user.dataregistration.InstrumentOperationModeFields.DeleteInstrumentOperationalModeListener;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.OperationalMode;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.ArrayList;
import java.util.List;

public class InstrumentOperationModeFieldSet implements IsWidget{

	/**
	 * Set only by getInstrumentOperationalModePairs(), so it reflects the last such call and stays
	 * false until then.
	 */
	private boolean hasInvalid = false;
	
	// the instrumentOperationalModePair fields are in an accordion 
	private AccordionGroup instrumentOperationalModePairsAccordion = new AccordionGroup();	
	// the (multiple) fields appear in a panel for properly positioning the elements
	private FlowPanel multipleInstrumentOperationalModePairsPanel = new FlowPanel();
	// keep these fields in a list
	private List<InstrumentOperationModeFields> instrumentOperationalModePairsFieldsList = new ArrayList<InstrumentOperationModeFields>();
	
	// add a link for adding a new instrument - operational mode pair
	private Form addMoreForm = new Form();
	/**
	 * Lives inside addMoreForm, which must be the last widget in the panel, because new rows are
	 * inserted at that form's index.
	 */
	private IconAnchor addMore = new IconAnchor();
	
	public InstrumentOperationModeFieldSet () {
		instrumentOperationalModePairsAccordion.add(multipleInstrumentOperationalModePairsPanel);
		instrumentOperationalModePairsAccordion.setHeading("Instrument - Operational Mode Pairs");
	
		// The icon starts pointing down while the section is collapsed, and the show and hide
		// handlers flip it to match the current state.
		instrumentOperationalModePairsAccordion.setIcon(IconType.ANGLE_DOWN);
		instrumentOperationalModePairsAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				instrumentOperationalModePairsAccordion.setIcon(IconType.ANGLE_UP);				
			}
		});
		
		instrumentOperationalModePairsAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				instrumentOperationalModePairsAccordion.setIcon(IconType.ANGLE_DOWN);				
			}
		});
					
		// The section starts with one blank row. The variable is final so the delete listener
		// below can capture this exact row.
		final InstrumentOperationModeFields instrumentOperationModeFields = new InstrumentOperationModeFields();
		
		instrumentOperationalModePairsFieldsList.add(instrumentOperationModeFields);
		multipleInstrumentOperationalModePairsPanel.add(instrumentOperationModeFields.asWidget());
		
		// The listener reads the list field when it fires, not when it is created, so it acts on
		// whichever list is current. Deleting the only row leaves no rows, and the link can still
		// add more.
		DeleteInstrumentOperationalModeListener deleteInstrumentOperationalModeListener = new DeleteInstrumentOperationalModeListener() {
			@Override
			public void deleteInstrumentOperationalMode() {
				instrumentOperationalModePairsFieldsList.remove(instrumentOperationModeFields);
				multipleInstrumentOperationalModePairsPanel.remove(instrumentOperationModeFields.asWidget());
				
			}
		};		
		
		instrumentOperationModeFields.setDeleteInstrumentOperationalModeListener(deleteInstrumentOperationalModeListener);
		
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another instrument - operational mode pair");
		
		addMore.addClickHandler(new ClickHandler() {
					
			@Override
			public void onClick(ClickEvent clickEvent) {
						
				final InstrumentOperationModeFields instrumentOperationModeFields = new InstrumentOperationModeFields();
				instrumentOperationalModePairsFieldsList.add(instrumentOperationModeFields);
						
				// Insertion goes at the link form's current index. For example, with two rows at
				// indices 0 and 1 and the form at 2, the new row takes index 2 and the form moves
				// to 3.
				multipleInstrumentOperationalModePairsPanel.insert(instrumentOperationModeFields.asWidget(), multipleInstrumentOperationalModePairsPanel.getWidgetIndex(addMoreForm));
					
				DeleteInstrumentOperationalModeListener deleteInstrumentOperationalModeListener = new DeleteInstrumentOperationalModeListener() {
					
					@Override
					public void deleteInstrumentOperationalMode() {
										
						instrumentOperationalModePairsFieldsList.remove(instrumentOperationModeFields);
						multipleInstrumentOperationalModePairsPanel.remove(instrumentOperationModeFields.asWidget());
					}
				};
						
				instrumentOperationModeFields.setDeleteInstrumentOperationalModeListener(deleteInstrumentOperationalModeListener);
			}
		});
				
		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null, addMore));
		
		multipleInstrumentOperationalModePairsPanel.add(addMoreForm);
	}

	@Override
	public Widget asWidget() {
		return instrumentOperationalModePairsAccordion;
	}

	public void clear() {
		
		// This also removes addMoreForm, which is re-added last at the end of the method to
		// restore the rows-then-link order.
		multipleInstrumentOperationalModePairsPanel.clear();
		instrumentOperationalModePairsFieldsList = new ArrayList<InstrumentOperationModeFields>();
		
		final InstrumentOperationModeFields instrumentOperationModeFields = new InstrumentOperationModeFields();
		
		DeleteInstrumentOperationalModeListener deleteInstrumentOperationalModeListener = new DeleteInstrumentOperationalModeListener() {
					
			@Override
			public void deleteInstrumentOperationalMode() {
						
				instrumentOperationalModePairsFieldsList.remove(instrumentOperationModeFields);
				multipleInstrumentOperationalModePairsPanel.remove(instrumentOperationModeFields.asWidget());
					
			}
		};		
				
		instrumentOperationModeFields.setDeleteInstrumentOperationalModeListener(deleteInstrumentOperationalModeListener);
	
		instrumentOperationalModePairsFieldsList.add(instrumentOperationModeFields);
		multipleInstrumentOperationalModePairsPanel.add(instrumentOperationModeFields.asWidget());
		multipleInstrumentOperationalModePairsPanel.add(addMoreForm);		
	}

	public void loadOperationalModeFieldSet(List<Tuple<Instrument, OperationalMode>> instrumentOperationalModePairs) {
		
		// Null or empty input leaves one blank row, through clear(), rather than an empty section.
		if (instrumentOperationalModePairs == null || instrumentOperationalModePairs.isEmpty()) {
			// clear content
			clear();				
		} 
		
		else {
			// Old rows are discarded from both the panel and the list before the new ones are
			// built, so loading replaces the rows instead of appending to them.
			multipleInstrumentOperationalModePairsPanel.clear();
			instrumentOperationalModePairsFieldsList = new ArrayList<InstrumentOperationModeFields>();
			
			for (Tuple<Instrument, OperationalMode> instrumentOperationalModeTuple : instrumentOperationalModePairs) {
				
				final InstrumentOperationModeFields instrumentOperationModeFields = new InstrumentOperationModeFields();
				
				DeleteInstrumentOperationalModeListener deleteInstrumentOperationalModeListener = new DeleteInstrumentOperationalModeListener() {
					
					@Override
					public void deleteInstrumentOperationalMode() {
				
						instrumentOperationalModePairsFieldsList.remove(instrumentOperationModeFields);
						multipleInstrumentOperationalModePairsPanel.remove(instrumentOperationModeFields.asWidget());
							
					}
				};		
						
				instrumentOperationModeFields.setDeleteInstrumentOperationalModeListener(deleteInstrumentOperationalModeListener);
				
				// Each row is filled from its tuple before it is added, so the rows keep the input
				// order.
				instrumentOperationModeFields.loadInstrumentOperationalModeFields(instrumentOperationalModeTuple);
			
				instrumentOperationalModePairsFieldsList.add(instrumentOperationModeFields);
				multipleInstrumentOperationalModePairsPanel.add(instrumentOperationModeFields.asWidget());
					
			}
			
			
			// Re-added after all the rows so new rows are still inserted before the link.
			multipleInstrumentOperationalModePairsPanel.add(addMoreForm);
		}
		
	}

	
	public List<Tuple<Instrument, OperationalMode>> getInstrumentOperationalModePairs() {
		
		// Reset on each call so that an invalid row from an earlier read does not linger.
		hasInvalid = false;
		List<Tuple<Instrument, OperationalMode>> instrumentOperationalModePairs = new ArrayList<Tuple<Instrument,OperationalMode>>();
		
		for (InstrumentOperationModeFields instrumentOperationModeFields : instrumentOperationalModePairsFieldsList) {
			Tuple<Instrument, OperationalMode> instrumentOperationalModePair = instrumentOperationModeFields.getInstrumentOperationalModePair();
			
			// Rows that yield null are skipped and not validated, while invalid rows are still
			// returned. For example, with three rows where one is null and one is invalid, the
			// result has two pairs and hasInvalid becomes true.
			if (instrumentOperationalModePair != null) {
				if (!instrumentOperationModeFields.isValid()) {
					hasInvalid = true;
				}
				
				instrumentOperationalModePairs.add(instrumentOperationalModePair);
			}
		}
		
		return instrumentOperationalModePairs;
	}

	public boolean hasInvalid() {
		
		return hasInvalid;
	}
	
	public void expandInvalid() {
		// Only opens the accordion; it does not single out which row is invalid.
		instrumentOperationalModePairsAccordion.show();
	}
}
