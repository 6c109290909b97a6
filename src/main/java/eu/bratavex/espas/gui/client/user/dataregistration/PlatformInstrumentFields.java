package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.Tuple;

/**
 * Platform-Instrument Pair fields component of the data registration form;
 * through the component, users can define platforms and instruments that 
 * related with the dataset that they want to register. 
 * 
 *
 */
public class PlatformInstrumentFields implements IsWidget  {
	
	/**
	 * Starts true and is only set to false by getPlatformInstrumentPair when exactly one of the
	 * two lists is chosen.
	 */
	private boolean isValid = true;
	
	private FlowPanel platformInstrumentPairPanel = new FlowPanel();
	private FlowPanel platformInstrumentPairFieldsPanel = new FlowPanel();
	private IconAnchor deleteIcon = new IconAnchor();

	private Form platformInstrumentPairForm = new Form();
	private Label platformInstrumentPairLabel = new Label();
	private Alert platformInstrumentPairErrorAlert = new Alert();
	/**
	 * The alert is wrapped once and inserted into or removed from the form on demand, so the same
	 * instance is reused for every message.
	 */
	private FormFieldSet platformInstrumentPairErrorAlertFieldSet = new FormFieldSet(null, platformInstrumentPairErrorAlert);
	
	private ListBox platformsList = new ListBox();
	private FormFieldSet platformFieldSet = new FormFieldSet("Platform", platformsList);
	
	private ListBox instrumentsList = new ListBox();
	private FormFieldSet instrumentFieldSet = new FormFieldSet("Instrument", instrumentsList);
	
	private DeletePlatformInstrumentPairListener deletePlatformInstrumentPairListener;
	
	/**
	 * Constructor of the Platform-Instrument Pair fields component 
	 */
	public PlatformInstrumentFields() {
		
		//create panel for the input fields
		this.platformInstrumentPairFieldsPanel.addStyleName("inlineBlock");
		// The delete icon sits outside the bordered fields panel, next to it.
		this.platformInstrumentPairPanel.add(this.platformInstrumentPairFieldsPanel);
		this.platformInstrumentPairPanel.add(this.deleteIcon);
		
		//add border to the panel
		this.platformInstrumentPairFieldsPanel.addStyleName("group");
		
		//create Platform-Instrument Pair form for the platform and instrument input
		this.platformInstrumentPairFieldsPanel.add(this.platformInstrumentPairForm);
		this.platformInstrumentPairForm.setType(FormType.HORIZONTAL);
		
		//add label to the Platform-Instrument Pair form
		this.platformInstrumentPairLabel.setText("Platform - Instrument Pair");
		this.platformInstrumentPairLabel.addStyleName("groupLabel");
		this.platformInstrumentPairForm.add(new FormFieldSet(null, this.platformInstrumentPairLabel));
		
		//Platform-Instrument Pair - Error message initialization
		this.platformInstrumentPairErrorAlert.setType(AlertType.ERROR);
		this.platformInstrumentPairErrorAlert.setClose(false);
	
		//Platform List Initialization
		this.platformsList.addItem("-- none selected --", "noneSelected");
		// Options are taken from UserEntrypoint.platforms once, at construction.
		for (final Platform platform : UserEntrypoint.platforms) {
			this.platformsList.addItem(platform.getName(), platform.getId());
		}
		this.platformsList.setAlternateSize(AlternateSize.XLARGE);		
		this.platformsList.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				//remove error messages
				PlatformInstrumentFields.this.platformInstrumentPairForm.remove(PlatformInstrumentFields.this.platformInstrumentPairErrorAlertFieldSet);
				// Only the platform field loses its error state here; the instrument field keeps
				// its error state until it changes too.
				PlatformInstrumentFields.this.platformFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		this.platformInstrumentPairForm.add(this.platformFieldSet);
		
		//Instrument List Initialization
		this.instrumentsList.addItem("-- none selected --", "noneSelected");
		// Options are taken from UserEntrypoint.instruments once, at construction.
		for (final Instrument instrument : UserEntrypoint.instruments) {
			this.instrumentsList.addItem(instrument.getName(), instrument.getId());
		}
		this.instrumentsList.setAlternateSize(AlternateSize.XLARGE);
		this.instrumentsList.addStyleName("inlineBlock");
		this.instrumentsList.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				//remove error messages
				PlatformInstrumentFields.this.platformInstrumentPairForm.remove(PlatformInstrumentFields.this.platformInstrumentPairErrorAlertFieldSet);
				// Only the instrument field loses its error state here, the mirror of the platform
				// handler.
				PlatformInstrumentFields.this.instrumentFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		this.platformInstrumentPairForm.add(this.instrumentFieldSet);
		
		//Delete Icon Initialization
		this.deleteIcon.setIcon(IconType.REMOVE);
		this.deleteIcon.addStyleName("inlineBlock");
		this.deleteIcon.addStyleName("deleteIconForGroup");
		this.deleteIcon.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent clickEvent) {
				// Without a listener the icon does nothing; the owner removes this component from
				// its list and panel.
				if (PlatformInstrumentFields.this.deletePlatformInstrumentPairListener!= null) {
					PlatformInstrumentFields.this.deletePlatformInstrumentPairListener.deletePlatformInstrumentPair();
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	@Override
	public Widget asWidget() {
		return this.platformInstrumentPairPanel;
	}

	
	/**
	 * Set listener on deletePlatformInstrumentPair event
	 * 
	 * @param deletePlatformInstrumentPairListener the deletePlatformInstrumentPair event listener reference
	 */
	public void setDeletePlatformInstrumentPairListener(
			DeletePlatformInstrumentPairListener deletePlatformInstrumentPairListener) {
		this.deletePlatformInstrumentPairListener = deletePlatformInstrumentPairListener;
	}
	
	/**
	 * Clear all the Platform-Instrument Pair fields
	 */
	public void clear() {
		// Hides the alert and clears the field error states set by validation.
		this.platformInstrumentPairForm.remove(this.platformInstrumentPairErrorAlertFieldSet);
		this.platformFieldSet.setControlGroupType(ControlGroupType.NONE);
		this.instrumentFieldSet.setControlGroupType(ControlGroupType.NONE);
		this.platformsList.setSelectedValue("noneSelected");
		this.instrumentsList.setSelectedValue("noneSelected");
	}

	/**
	 * Load data into the Platform-Instrument Pair fields
	 * 
	 * @param platformInstrumentPair the tuple of Platform and Instrument to be selected in the fields
	 */
	public void loadPlatformInstrumentFields(Tuple<Platform, Instrument> platformInstrumentPair) {
		// Any earlier error message is hidden before loading new selections.
		this.platformInstrumentPairForm.remove(this.platformInstrumentPairErrorAlertFieldSet);
		this.platformFieldSet.setControlGroupType(ControlGroupType.NONE);
		this.instrumentFieldSet.setControlGroupType(ControlGroupType.NONE);
		
		if (platformInstrumentPair != null){
			if(platformInstrumentPair.getFirst() != null){
				// A null platform or instrument leaves that list's current selection unchanged.
				this.platformsList.setSelectedValue(platformInstrumentPair.getFirst().getId());
			}
			if(platformInstrumentPair.getSecond() != null){
				this.instrumentsList.setSelectedValue(platformInstrumentPair.getSecond().getId());
			}
		}
	}


	/**
	 * Convert the selections of the Platform-Instrument Pair fields to a tuple,
	 * showing an error message if only one of the two fields is selected
	 * 
	 * @return the tuple of Platform and Instrument that was defined in the 
	 * Platform-Instrument Pair fields, an empty tuple if only one field is selected,
	 * or null if none is selected
	 */
	public Tuple<Platform, Instrument> getPlatformInstrumentPair(){
		// Validation state and alert are reset first, so each call reflects only the current
		// selections.
		this.isValid = true;
		this.platformInstrumentPairForm.remove(this.platformInstrumentPairErrorAlertFieldSet);
		
		Tuple<Platform, Instrument> platformInstrumentPair = null;
		// Nothing chosen counts as valid and unfilled, so the caller can skip this pair.
		if(this.platformsList.getValue().equals("noneSelected") && this.instrumentsList.getValue().equals("noneSelected")){
			return null;
		}
		
		if(this.platformsList.getValue().equals("noneSelected") || this.instrumentsList.getValue().equals("noneSelected")){
			this.platformInstrumentPairErrorAlert.setText("Both fields are required");			
			// The alert is placed at the platform field's index, i.e. just after the pair label
			// and above both lists.
			int idIndex = this.platformInstrumentPairForm.getWidgetIndex(this.platformFieldSet) ;
			this.platformInstrumentPairForm.insert(this.platformInstrumentPairErrorAlertFieldSet.asWidget(), idIndex);
			
			if (this.platformsList.getValue().equals("noneSelected")) {
				// Only the empty list(s) get the error state; a platform-only choice marks just
				// the instrument field.
				this.platformFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			
			if (this.instrumentsList.getValue().equals("noneSelected")) {
				this.instrumentFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			
			this.isValid = false;
			// A non-null empty tuple tells the caller the pair was attempted but invalid, as
			// opposed to null for unfilled.
			return new Tuple<Platform, Instrument>(); //empty pair; the error message is shown in the form
		} 
		
		if(!this.platformsList.getValue().equals("noneSelected") && !this.instrumentsList.getValue().equals("noneSelected")){
			platformInstrumentPair = new Tuple<Platform, Instrument>();
		}
		
		
		if(!this.platformsList.getValue().equals("noneSelected") && !this.instrumentsList.getValue().equals("noneSelected")){
			//platform
			int index = this.platformsList.getSelectedIndex();
			final Platform platform = new Platform();
			platform.setId(this.platformsList.getValue());
			// Names come from the option text, i.e. from the lists as built at construction.
			platform.setName(this.platformsList.getItemText(index));
			platformInstrumentPair.setFirst(platform);
		
			//instrument
			index = this.instrumentsList.getSelectedIndex();
			final Instrument instrument = new Instrument();
			instrument.setId(this.instrumentsList.getValue());
			instrument.setName(this.instrumentsList.getItemText(index));
			platformInstrumentPair.setSecond(instrument);	
		}
		
		return platformInstrumentPair;
	}

	/**
	 * Indicated whether the given Platform-Instrument Pair defined by the users
	 * is valid or not
	 * 
	 * @return true if the Platform-Instrument Pair defined by the users in the 
	 * fields is valid
	 */
	public boolean isValid(){
		return this.isValid;
	}
	
	/**
	 * DeletePlatformInstrumentPair Event
	 */
	public interface DeletePlatformInstrumentPairListener {

		/**
		 * deletePlatformInstrumentPair event is fired when a user selects to delete the current Platform - Istrument Pair fields 
		 */
		public void deletePlatformInstrumentPair();
	}

}
