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
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.ArrayList;
import java.util.List;

/**
 * Platform-Instrument Pair fields component of the data registration form;
 * through the component, users can define a set of platforms and instruments
 * that are related with the dataset that they want to register. The component 
 * is rendered as an Accordion group.
 * 
 */
public class PlatformInstrumentFieldSet implements IsWidget{
	
	/**
	 * Only recomputed by getPlatformInstrumentPairs, so it reflects the last collection, not the
	 * current selections.
	 */
	private boolean hasInvalid = false;
	
	private AccordionGroup platformInstrumentPairsAccordion = new AccordionGroup();
	private FlowPanel multiplePlatformInstrumentPairsPanel = new FlowPanel();
    /**
     * Kept in step with the widgets in multiplePlatformInstrumentPairsPanel; every add or delete
     * touches both.
     */
    private List<PlatformInstrumentFields> platformInstrumentPairsFieldsList = new ArrayList<PlatformInstrumentFields>();

    private Form addMoreForm = new Form();
    private IconAnchor addMore = new IconAnchor();
	
	/**
	 * Constructor of the Platform-Instrument Pair fields component
	 */
	public PlatformInstrumentFieldSet(){
		
		//layout of the accordion group and add shown/hide events
		this.platformInstrumentPairsAccordion.add(this.multiplePlatformInstrumentPairsPanel);
		this.platformInstrumentPairsAccordion.setHeading("Platform - Instrument Pairs");
		this.platformInstrumentPairsAccordion.setIcon(IconType.ANGLE_DOWN);
		this.platformInstrumentPairsAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				PlatformInstrumentFieldSet.this.platformInstrumentPairsAccordion.setIcon(IconType.ANGLE_UP);				
			}
		});
		this.platformInstrumentPairsAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				PlatformInstrumentFieldSet.this.platformInstrumentPairsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
    		
		//initialize the 1st Platform-Instrument Pair fields component 
		final PlatformInstrumentFields platformInstrumentFields = new PlatformInstrumentFields();
		// The first pair is added before addMoreForm, so the add link ends up below it.
		this.platformInstrumentPairsFieldsList.add(platformInstrumentFields);
		this.multiplePlatformInstrumentPairsPanel.add(platformInstrumentFields.asWidget());
		//delete platformInstrumentPair listener
		PlatformInstrumentFields.DeletePlatformInstrumentPairListener deletePlatformInstrumentPairListener = new PlatformInstrumentFields.DeletePlatformInstrumentPairListener() {
			
			@Override
			public void deletePlatformInstrumentPair() {
				// Removal matches the captured instance, since PlatformInstrumentFields does not
				// override equals. Deleting the last pair is allowed and leaves no pairs, so
				// collection then returns an empty list.
				PlatformInstrumentFieldSet.this.platformInstrumentPairsFieldsList.remove(platformInstrumentFields);
				PlatformInstrumentFieldSet.this.multiplePlatformInstrumentPairsPanel.remove(platformInstrumentFields.asWidget());				
			}

		};
		platformInstrumentFields.setDeletePlatformInstrumentPairListener(deletePlatformInstrumentPairListener);

		
		//add more icon
		this.addMore.setIcon(IconType.PLUS);
		this.addMore.setText("Add another platform - instrument pair");
		this.addMore.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
				//add new Platform-Instrument Pair fields component 
				final PlatformInstrumentFields platformInstrumentFields = new PlatformInstrumentFields();
				PlatformInstrumentFieldSet.this.platformInstrumentPairsFieldsList.add(platformInstrumentFields);	
				// Inserting at the index of addMoreForm keeps the add link as the last widget.
				// This relies on addMoreForm being in the panel, which every layout path ensures.
				PlatformInstrumentFieldSet.this.multiplePlatformInstrumentPairsPanel.insert(platformInstrumentFields.asWidget(),
						PlatformInstrumentFieldSet.this.multiplePlatformInstrumentPairsPanel.getWidgetIndex(addMoreForm));
				PlatformInstrumentFields.DeletePlatformInstrumentPairListener deletePlatformInstrumentPairListener = new PlatformInstrumentFields.DeletePlatformInstrumentPairListener() {
	
					@Override
					public void deletePlatformInstrumentPair() {
						PlatformInstrumentFieldSet.this.platformInstrumentPairsFieldsList.remove(platformInstrumentFields);
						PlatformInstrumentFieldSet.this.multiplePlatformInstrumentPairsPanel.remove(platformInstrumentFields.asWidget());				
					}
	
				};
				platformInstrumentFields.setDeletePlatformInstrumentPairListener(deletePlatformInstrumentPairListener);
			}
		});
		this.addMoreForm.setType(FormType.HORIZONTAL);
		this.addMoreForm.add( new FormFieldSet(null, this.addMore));

		//layout components
		this.multiplePlatformInstrumentPairsPanel.add(this.addMoreForm);
	} 

	
	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	@Override
	public Widget asWidget() {
		return this.platformInstrumentPairsAccordion;
	}
	
	/**
	 * Reset the component to a single empty Platform-Instrument Pair fields component
	 */
	public void clear() {
		
		//reset the panel and the fields list
		this.multiplePlatformInstrumentPairsPanel.clear();
		// A new list is assigned because the panel was just emptied; listeners of the old fields
		// only touch widgets no longer shown.
		this.platformInstrumentPairsFieldsList = new ArrayList<PlatformInstrumentFields>();
		
		//initialize the 1st Platform-Instrument Pair fields component 
		final PlatformInstrumentFields platformInstrumentFields = new PlatformInstrumentFields();
		PlatformInstrumentFields.DeletePlatformInstrumentPairListener deletePlatformInstrumentPairListener = new PlatformInstrumentFields.DeletePlatformInstrumentPairListener() {
			
			@Override
			public void deletePlatformInstrumentPair() {
				PlatformInstrumentFieldSet.this.platformInstrumentPairsFieldsList.remove(platformInstrumentFields);
				PlatformInstrumentFieldSet.this.multiplePlatformInstrumentPairsPanel.remove(platformInstrumentFields.asWidget());				
			}

		};
		platformInstrumentFields.setDeletePlatformInstrumentPairListener(deletePlatformInstrumentPairListener);	
		this.platformInstrumentPairsFieldsList.add(platformInstrumentFields);
		this.multiplePlatformInstrumentPairsPanel.add(platformInstrumentFields.asWidget());
		
		//extra component
		this.multiplePlatformInstrumentPairsPanel.add(this.addMoreForm);
	}
	
	/**
	 * Load a list of Platform-Instrument Pairs
	 * 
	 * @param platformInstrumentPairs the list of Tuples<Platform, Instrument> containing the 
	 * pairs to be loaded the Platform-Instrument Fields 
	 */
	public void loadPlatformInstruments(List<Tuple<Platform, Instrument>> platformInstrumentPairs) {
		// A null or empty list resets to a single empty pair rather than showing no pairs.
		if(platformInstrumentPairs == null || platformInstrumentPairs.isEmpty()){
			this.clear();
		}else{
			this.multiplePlatformInstrumentPairsPanel.clear();
			this.platformInstrumentPairsFieldsList = new ArrayList<PlatformInstrumentFields>();
		
			// One field per tuple is created in list order; a null tuple still gets an empty
			// field.
			for(final Tuple<Platform, Instrument> platformInstrumentTuple: platformInstrumentPairs){
				//initialize the Platform-Instrument fields component 
				final PlatformInstrumentFields platformInstrumentFields = new PlatformInstrumentFields();
				
				PlatformInstrumentFields.DeletePlatformInstrumentPairListener deletePlatformInstrumentPairListener = new PlatformInstrumentFields.DeletePlatformInstrumentPairListener() {
					
					@Override
					public void deletePlatformInstrumentPair() {
						PlatformInstrumentFieldSet.this.platformInstrumentPairsFieldsList.remove(platformInstrumentFields);
						PlatformInstrumentFieldSet.this.multiplePlatformInstrumentPairsPanel.remove(platformInstrumentFields.asWidget());				
					}
	
				};
				platformInstrumentFields.setDeletePlatformInstrumentPairListener(deletePlatformInstrumentPairListener);
				
				platformInstrumentFields.loadPlatformInstrumentFields(platformInstrumentTuple);
				this.platformInstrumentPairsFieldsList.add(platformInstrumentFields);
				this.multiplePlatformInstrumentPairsPanel.add(platformInstrumentFields.asWidget());
			}
			
			//extra component
			this.multiplePlatformInstrumentPairsPanel.add(this.addMoreForm);
		}
	}


	/**
	 * Convert data in the Platform-Instrument Pair fields to a List of Tuples<Platform, Instrument>
	 * in order to perform the validation.
	 * 
	 * @return a List of Tuples<Platform, Instrument> with the platform - instrument pairs defined 
	 * by the users in the Platform-Instrument Pair fields
	 */
	public List<Tuple<Platform, Instrument>> getPlatformInstrumentPairs(){
		// Reset on every call, so hasInvalid() is meaningful only after this method runs.
		this.hasInvalid = false;
		List<Tuple<Platform, Instrument>> platformInstrumentPairs = new ArrayList<Tuple<Platform,Instrument>>();
		
		for(PlatformInstrumentFields platformInstrumentFields: this.platformInstrumentPairsFieldsList){
			// This call also shows or hides the error alert in each field.
			final Tuple<Platform, Instrument> platformInstrumentPair = platformInstrumentFields.getPlatformInstrumentPair();
			// Pairs with neither field chosen return null and are skipped; half-filled pairs
			// return an empty tuple, which is still added, so callers must check hasInvalid()
			// before using the list.
			if(platformInstrumentPair != null){
				if (!platformInstrumentFields.isValid()) {
					this.hasInvalid = true;
				}
				platformInstrumentPairs.add(platformInstrumentPair);
			}
		}
		
		return platformInstrumentPairs;
	}

	/**
	 * Indicated whether any of the Platform-Instrument Pairs defined by the users
	 * is invalid
	 * 
	 * @return true if at least one Platform-Instrument Pair defined by the users in the 
	 * fields is invalid
	 */
	public boolean hasInvalid() {
		return this.hasInvalid;
	}
	
	/**
	 * Expand the Platform-Instrument Pair fields in order to show the erroneous 
	 * pairs defined by the users after the form validation.
	 */
	public void expandInvalid() {
		// Opens the accordion whether or not any pair is invalid; the caller decides when to call
		// it.
		this.platformInstrumentPairsAccordion.show();
	}
}
