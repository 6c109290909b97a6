/*
 * Builds the form for one capability and reads it back as a Capability. The form has text boxes,
 * list boxes filled once from the UserEntrypoint vocabulary lists, nested vector representation
 * and qualifier groups, and a True/False radio pair, with a delete icon beside them.
 * loadCapabilityFields and clear push values into the widgets, and getCapability pulls them out.
 * getCapability returns null when nothing is entered, an empty Capability when validation fails,
 * or the filled Capability otherwise. isValid only reports the result of the most recent
 * getCapability call, so call getCapability first. Deleting is handed to the
 * DeleteCapabilityListener that the owner registers.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.RadioButton;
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
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Capability;
import eu.bratavex.espas.gui.shared.Vocabulary;

public class CapabilitiesFields implements IsWidget {
	//the class representing a capability fields group
	//getCapability returns null if all fields are empty, otherwise builds the capability
	//and validates it (the observed property is required)
	private boolean isValid=true;
	
	
	/**
	 * Outer panel returned by asWidget; its two children, the fields panel and the delete icon,
	 * both get the inlineBlock style so the icon sits beside the group rather than below it.
	 */
	private FlowPanel capabilityPanel=new FlowPanel();
	private FlowPanel capabilityFieldsPanel=new FlowPanel();
		private IconAnchor deleteIcon=new IconAnchor();
	
		private Form capabilityForm=new Form();
			private Label capabilityLabel=new Label(); //the group label of the capability fields
			private Alert capabilityErrorAlert=new Alert(); //errors that involve the whole capabilities group are printed in this
			/**
			 * Not added to the form in the constructor; getCapability inserts it only when the
			 * observed property is missing, and the change handler, clear and loadCapabilityFields
			 * take it out again.
			 */
			private FormFieldSet capabilityErrorAlertFieldSet=new FormFieldSet(null,capabilityErrorAlert);
			private TextBox name=new TextBox();
			private FormFieldSet nameFieldSet=new FormFieldSet("Name",name);
			/**
			 * Each vocabulary list box stores Vocabulary ids as item values, and its first item
			 * has the sentinel value "noneSelected", which every read treats as no choice.
			 */
			private ListBox observedPropertyListBox=new ListBox();
			private FormFieldSet observedPropertyFieldSet=new FormFieldSet("Observed Property (*)",observedPropertyListBox);
			private ListBox dimensionalityInstanceListBox=new ListBox();
			private FormFieldSet dimensionalityInstanceFieldSet=new FormFieldSet("Dimensionality Instance",dimensionalityInstanceListBox);
			private ListBox dimensionalityTimelineListBox=new ListBox();
			private FormFieldSet dimensionalityTimelineFieldSet=new FormFieldSet("Dimensionality Timeline",dimensionalityTimelineListBox);
			private ListBox unitListBox=new ListBox();
			private FormFieldSet unitFieldSet=new FormFieldSet("Unit",unitListBox);
			private TextBox validMinimum=new TextBox();
			private FormFieldSet validMinimumFieldSet=new FormFieldSet("Valid Minimum",validMinimum);
			private TextBox validMaximum=new TextBox();
			private FormFieldSet validMaximumFieldSet=new FormFieldSet("Valid Maximum",validMaximum);
			private TextBox fillValue=new TextBox();
			private FormFieldSet fillValueFieldSet=new FormFieldSet("Fill Value",fillValue);
			private ListBox compressedRepresentationListBox=new ListBox();
			private FormFieldSet compressedRepresentationFieldSet=new FormFieldSet("Compressed Representation",compressedRepresentationListBox);
			private VectorRepresentationFields vectorRepresentationFields=new VectorRepresentationFields();
			
			
			
			private QualifierFieldSet qualifierFieldSet=new QualifierFieldSet();
			
			/**
			 * Both radios share the group name "extractedParameter", so checking one unchecks the
			 * other; only trueRadio is read when building the Capability.
			 */
			private RadioButton trueRadio=new RadioButton("extractedParameter","True",false);
			private RadioButton falseRadio=new RadioButton("extractedParameter","False",false);
			private FormFieldSet extractedParameterFieldSet=new FormFieldSet("Extracted Parameter",trueRadio,falseRadio);
	
	/**
	 * Stays null until setDeleteCapabilityListener is called, and a click on the delete icon does
	 * nothing while it is null.
	 */
	private DeleteCapabilityListener deleteCapabilityListener;
	
	public CapabilitiesFields()
	{
		
		capabilityFieldsPanel.addStyleName("inlineBlock");
		capabilityPanel.add(capabilityFieldsPanel);
		capabilityPanel.add(deleteIcon);
		

		capabilityFieldsPanel.addStyleName("group");
		
		
		
		//*********************************************
		//the "group's" label
		capabilityFieldsPanel.add(capabilityForm);
		capabilityForm.setType(FormType.HORIZONTAL);
		capabilityLabel.setText("Capability");
		capabilityLabel.addStyleName("groupLabel");
		capabilityForm.add(new FormFieldSet(null,capabilityLabel));
		
		
		//the error returned when a capability is not valid
		capabilityErrorAlert.setType(AlertType.ERROR);
		capabilityErrorAlert.setClose(false);
		
		
		
		
		
		//***********************************************
		//fields and functionality
		
		//name/label
		name.setAlternateSize(AlternateSize.XLARGE);
		capabilityForm.add(nameFieldSet);
		
		//observed properties
		observedPropertyListBox.addItem("-- none selected --", "noneSelected");
		// The loop runs once, at construction, so UserEntrypoint.observedProperties must already
		// be filled by then; entries added later never appear in this list box.
		for (Vocabulary observedProperty : UserEntrypoint.observedProperties){
			observedPropertyListBox.addItem(observedProperty.getName(),observedProperty.getId());
		}
		observedPropertyListBox.setAlternateSize(AlternateSize.XLARGE);
		// Picking any new value, including the sentinel, hides the required-field alert and the
		// error styling; getCapability adds them back if the sentinel is still selected.
		observedPropertyListBox.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				//clear errors!
				capabilityForm.remove(capabilityErrorAlertFieldSet);
				
				observedPropertyFieldSet.setControlGroupType(ControlGroupType.NONE);
				
			}
		});
		capabilityForm.add(observedPropertyFieldSet);
		
		//Dimensionality Instance
		dimensionalityInstanceListBox.addItem("-- none selected --", "noneSelected");
		for (Vocabulary dimensionalityInstance : UserEntrypoint.dimensionalityInstances){
			dimensionalityInstanceListBox.addItem(dimensionalityInstance.getName(),dimensionalityInstance.getId());
		}
		dimensionalityInstanceListBox.setAlternateSize(AlternateSize.XLARGE);
		capabilityForm.add(dimensionalityInstanceFieldSet);
		
		
		//Dimensionality Timeline
		dimensionalityTimelineListBox.addItem("-- none selected --", "noneSelected");
		for (Vocabulary dimensionalityTimeline : UserEntrypoint.dimensionalityTimelines){
			dimensionalityTimelineListBox.addItem(dimensionalityTimeline.getName(),dimensionalityTimeline.getId());
		}
		dimensionalityTimelineListBox.setAlternateSize(AlternateSize.XLARGE);
		capabilityForm.add(dimensionalityTimelineFieldSet);
		
		
		
		//Unit
		unitListBox.addItem("-- none selected --", "noneSelected");
		for (Vocabulary unit : UserEntrypoint.units){
			unitListBox.addItem(unit.getName(),unit.getId());
		}
		unitListBox.setAlternateSize(AlternateSize.XLARGE);
		capabilityForm.add(unitFieldSet);
		
		//Valid minimum
		validMinimum.setAlternateSize(AlternateSize.XLARGE);
		capabilityForm.add(validMinimumFieldSet);
		
		//Valid maximum
		validMaximum.setAlternateSize(AlternateSize.XLARGE);
		capabilityForm.add(validMaximumFieldSet);
		
		//fill value
		fillValue.setAlternateSize(AlternateSize.XLARGE);
		
		capabilityForm.add(fillValueFieldSet);
		
		//compressed representation
		compressedRepresentationListBox.addItem("-- none selected --", "noneSelected");
		for (Vocabulary compressedRepresentation : UserEntrypoint.compressedRepresentations){
			compressedRepresentationListBox.addItem(compressedRepresentation.getName(),compressedRepresentation.getId());
		}
		compressedRepresentationListBox.setAlternateSize(AlternateSize.XLARGE);
		capabilityForm.add(compressedRepresentationFieldSet);		
		
		//vector representation----------------------------
		capabilityForm.add(vectorRepresentationFields.asWidget());
		
		
		//qualifier info-------------------------------------------
		capabilityForm.add(qualifierFieldSet.asWidget());
		
		
		
		//extracted parameter
		trueRadio.addStyleName("inlineBlock");
		// False is the default, matching what clear restores.
		falseRadio.setValue(true);//default
		falseRadio.addStyleName("inlineBlock");
		capabilityForm.add(extractedParameterFieldSet);
		
		
		
		//add the delete icon
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIconForGroup");
		deleteIcon.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
				// Removing this widget from its parent is left to the listener; the group only
				// signals the click.
				if (deleteCapabilityListener!=null)
					deleteCapabilityListener.deleteCapability();
				
			}
		});
		
		
	}

	@Override
	public Widget asWidget() {
		return capabilityPanel;
	}
	
	
	
	//sets the listener called when the delete icon is clicked
	public void setDeleteCapabilityListener(
			DeleteCapabilityListener deleteCapabilityListener) {
		this.deleteCapabilityListener = deleteCapabilityListener;
	}

	
	
	
	
	//***********************************************************************
	//handy interfaces
	
	//called when the delete icon of this capability is clicked
	public interface DeleteCapabilityListener{
		public void deleteCapability();
	}
	
	//end - handy interfaces
	//***********************************************************************
	
	
	//***********************************************************************
	//various functions
	
	
	public void clear(){
		
		// Also drops any error shown by an earlier getCapability so the reset form starts without
		// it.
		capabilityForm.remove(capabilityErrorAlertFieldSet);
		observedPropertyFieldSet.setControlGroupType(ControlGroupType.NONE);
		
		name.setValue("");
		observedPropertyListBox.setSelectedValue("noneSelected");
		dimensionalityInstanceListBox.setSelectedValue("noneSelected");
		dimensionalityTimelineListBox.setSelectedValue("noneSelected");
		unitListBox.setSelectedValue("noneSelected");
		validMinimum.setValue("");
		validMaximum.setValue("");
		fillValue.setValue("");
		compressedRepresentationListBox.setSelectedValue("noneSelected");
		vectorRepresentationFields.clear();
		qualifierFieldSet.clear();
		//default for extractedParameter
		trueRadio.setValue(false,true);
		falseRadio.setValue(true, true); //default False
		
		
	}
	
	//loads the fields from the given capability
	public void loadCapabilityFields(Capability capability){
		capabilityForm.remove(capabilityErrorAlertFieldSet);
		observedPropertyFieldSet.setControlGroupType(ControlGroupType.NONE);
		
		// With a null capability only the error state is cleared and all field values are left as
		// they were.
		if (capability!=null){
			name.setValue(capability.getName());
			// A null vocabulary leaves the list box on its current selection instead of resetting
			// it to "noneSelected", so call clear first when loading into a form that was already
			// used.
			if (capability.getObservedProperty()!=null){
				observedPropertyListBox.setSelectedValue(capability.getObservedProperty().getId());
			}
			
			if (capability.getDimensionalityInstance()!=null){
				
				dimensionalityInstanceListBox.setSelectedValue(capability.getDimensionalityInstance().getId());
	
			}
			if (capability.getDimensionalityTimeline()!=null){
				dimensionalityTimelineListBox.setSelectedValue(capability.getDimensionalityTimeline().getId());
	
			}
			
			if (capability.getUnit()!=null){
				unitListBox.setSelectedValue(capability.getUnit().getId());
	
			}
			
			validMinimum.setValue(capability.getValidMin());
			validMaximum.setValue(capability.getValidMax());
			fillValue.setValue(capability.getFillValue());
			
			if (capability.getCompressedRepresentation()!=null){
				compressedRepresentationListBox.setSelectedValue(capability.getCompressedRepresentation().getId());
	
			}
			
			vectorRepresentationFields.loadVectorRepresentation(capability.getVectorRepresentation());
			
			
			
			qualifierFieldSet.loadQualifiers(capability.getQualifiers());
			// The radios are set in this order so the one being unchecked goes first and the pair
			// never shows both checked while events fire.
			if (capability.isExtractedParameter()){
				falseRadio.setValue(false, true);
				trueRadio.setValue(true, true);
			}else{
				trueRadio.setValue(false, true);
				falseRadio.setValue(true, true);
			}
			
		}
	}
	
	//returns null if all the capability fields are empty
	//returns an empty Capability and marks this as invalid if the observed property is missing
	//or the vector representation is invalid, otherwise returns the filled Capability
	public Capability getCapability(){
		isValid=true;
		// All-empty test: each text box must be null or blank after trimming, each list box on the
		// sentinel, the vector representation null and the qualifiers null or empty. For example,
		// a name of "   " with everything else untouched still yields null.
		if ((name.getValue()==null || name.getValue().trim().equals("")) && 
				(validMinimum.getValue()==null || validMinimum.getValue().trim().equals("")) && 
				(validMaximum.getValue()==null || validMaximum.getValue().trim().equals("")) && 
				(fillValue.getValue()==null || fillValue.getValue().trim().equals("")) && 
				 
				(observedPropertyListBox.getValue().equals("noneSelected")) && 
				(dimensionalityInstanceListBox.getValue().equals("noneSelected")) && 
				(dimensionalityTimelineListBox.getValue().equals("noneSelected")) && 
				(unitListBox.getValue().equals("noneSelected")) && 
				(compressedRepresentationListBox.getValue().equals("noneSelected")) && 
				
				(vectorRepresentationFields.getVectorRepresentation()==null) && 
				(qualifierFieldSet.getQualifiers()==null || qualifierFieldSet.getQualifiers().isEmpty())
				
			){
			return null; //for empty fields!
		}
		
		//this field (observedProperty) is compulsory
		if (observedPropertyListBox.getValue().equals("noneSelected") || 
				(vectorRepresentationFields.getVectorRepresentation()!=null && !vectorRepresentationFields.isValid())){
			if (observedPropertyListBox.getValue().equals("noneSelected")){
				capabilityErrorAlert.setText("Observed property field is required");
				// Inserting at the index of the name field places the alert directly under the
				// group label and above the first field.
				int idIndex=capabilityForm.getWidgetIndex(nameFieldSet);
				capabilityForm.insert(capabilityErrorAlertFieldSet.asWidget(), idIndex);
				
				
				observedPropertyFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			isValid=false;
			// An empty Capability, rather than null, separates a failed group from an untouched
			// one, so callers must check isValid before using the result.
			return new Capability(); //empty capability
		}else{

			//create the capability vocabulary field, and return it!
	
			Capability capability=new Capability();
			
			// Blank text becomes null and other text is trimmed; for example "  5 " is stored as
			// "5".
			capability.setName((name.getValue().trim().equals("")) ? null : name.getValue().trim());
			capability.setValidMin((validMinimum.getValue().trim().equals("")) ? null : validMinimum.getValue().trim());
			capability.setValidMax((validMaximum.getValue().trim().equals("")) ? null : validMaximum.getValue().trim());
			capability.setFillValue((fillValue.getValue().trim().equals("")) ? null : fillValue.getValue().trim());
			
			if (!observedPropertyListBox.getValue().equals("noneSelected")){
				// The Vocabulary is rebuilt from the selected item, taking the id from the item
				// value and the name from the visible item text, rather than reusing the
				// UserEntrypoint object.
				Vocabulary observedProperty=new Vocabulary();
				observedProperty.setId(observedPropertyListBox.getValue());
				observedProperty.setName(observedPropertyListBox.getItemText(observedPropertyListBox.getSelectedIndex()));
				capability.setObservedProperty(observedProperty);
			}
			if (!dimensionalityInstanceListBox.getValue().equals("noneSelected")){
				Vocabulary dimensionalityInstance=new Vocabulary();
				dimensionalityInstance.setId(dimensionalityInstanceListBox.getValue());
				dimensionalityInstance.setName(dimensionalityInstanceListBox.getItemText(dimensionalityInstanceListBox.getSelectedIndex()));
				capability.setDimensionalityInstance(dimensionalityInstance);
			}
			
			if (!dimensionalityTimelineListBox.getValue().equals("noneSelected")){
				Vocabulary dimensionalityTimeline=new Vocabulary();
				dimensionalityTimeline.setId(dimensionalityTimelineListBox.getValue());
				dimensionalityTimeline.setName(dimensionalityTimelineListBox.getItemText(dimensionalityTimelineListBox.getSelectedIndex()));
				capability.setDimensionalityTimeline(dimensionalityTimeline);
			}
			if (!unitListBox.getValue().equals("noneSelected")){
				Vocabulary unit=new Vocabulary();
				unit.setId(unitListBox.getValue());
				unit.setName(unitListBox.getItemText(unitListBox.getSelectedIndex()));
				capability.setUnit(unit);
			}
			
			if (!compressedRepresentationListBox.getValue().equals("noneSelected")){
				Vocabulary compressedRepresentation=new Vocabulary();
				compressedRepresentation.setId(compressedRepresentationListBox.getValue());
				compressedRepresentation.setName(compressedRepresentationListBox.getItemText(compressedRepresentationListBox.getSelectedIndex()));
				capability.setCompressedRepresentation(compressedRepresentation);
			}
			
			//null if there is no vector representation
			capability.setVectorRepresentation(vectorRepresentationFields.getVectorRepresentation());
			
			// Passed through unchanged, so the Capability can hold null or an empty list depending
			// on what the qualifier group returns.
			capability.setQualifiers(qualifierFieldSet.getQualifiers()); //could be null..pass it as it is!

			// Only trueRadio is consulted; with the radios unchecked this is false.
			capability.setExtractedParameter(trueRadio.getValue());
			
			
			return capability;
			
		}
	}
	
	/**
	 * Meaningful only after getCapability, since that method is what sets it.
	 */
	public boolean isValid(){
		return isValid;
	}
	
	//end - various functions
	//***********************************************************************
	
	
	

}
