/*
 * Builds a collapsible Location section with a name text box and a GML text area, and maps between
 * them and a Location object. The constructor looks up help text in ModelDocumentation using keys
 * built from the caller's prefix, adding an info alert and placeholders only where text exists.
 * loadLocationFieldSet fills the fields and shows the error alert when the location's validity
 * status is Invalid or Unsupported, and editing the GML hides that alert again. getLocation reads
 * the fields back and returns null when both are blank.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextArea;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.shared.Location;
import eu.bratavex.espas.gui.shared.ModelDocumentation;
import eu.bratavex.espas.gui.shared.ValidityStatus;

/**
 * Location FieldSet (name and gml)
 *
 */
public class LocationFieldSet implements IsWidget {
	
	/**
	 * Returned by asWidget and opened by expandInvalid; the show and hide handlers keep its arrow
	 * icon in step with its state.
	 */
	private AccordionGroup locationAccordion = new AccordionGroup();
	private FlowPanel locationFormPanel = new FlowPanel();
	
	/**
	 * Added to the panel only when documentation exists for the location key, so it may never
	 * appear.
	 */
	private Alert locationInfoLabel = new Alert();
	/**
	 * Always in the panel, but hidden until loadLocationFieldSet reports a bad GML status.
	 */
	private Alert locationErrorLabel = new Alert();
	private Form locationForm = new Form();
	
	//locationName
	private TextBox locationNameTextBox = new TextBox(); 
	private Label locationNameExample = new Label();
	private FormFieldSet locationNameFieldSet = new FormFieldSet("Location name", locationNameTextBox, locationNameExample);
	
	//locationGML
	private TextArea locationGMLTextBox = new TextArea(); 
	private Label locationGMLExample = new Label();
	private FormFieldSet locationGMLFieldSet = new FormFieldSet("Location gml", locationGMLTextBox, locationGMLExample);
	
	
	/**
	 * documentationPrefix selects the documentation entries; e.g. prefix "project" looks up
	 * "project.location", "project.location.locationName" and "project.location.locationGml".
	 */
	public LocationFieldSet(final String documentationPrefix){
		locationAccordion.add(locationFormPanel);
		locationAccordion.setHeading("Location");
		locationAccordion.setIcon(IconType.ANGLE_DOWN);
		
		locationAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				locationAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		locationAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				locationAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		locationErrorLabel.setType(AlertType.ERROR);
		locationErrorLabel.setClose(false);
		
		locationErrorLabel.setVisible(false);
		
		locationInfoLabel.setType(AlertType.INFO);
		locationInfoLabel.setClose(false);
		
		// The info alert is added before the error alert and the form, so when present it sits at
		// the top of the section.
		if(ModelDocumentation.documentationMap.get(documentationPrefix+"."+"location")!=null){
			locationInfoLabel.setText(ModelDocumentation.documentationMap.get(documentationPrefix+"."+"location"));
			locationFormPanel.add(locationInfoLabel);
		}
		
		
		locationFormPanel.add(locationErrorLabel);
		locationFormPanel.add(locationForm);
		
		locationForm.setType(FormType.HORIZONTAL);
		
		locationNameExample.setText("e.g. Athens, Greece");
		locationNameExample.addStyleName("comment");
		locationNameExample.addStyleName("fontItalic");
		
		locationNameTextBox.setAlternateSize(AlternateSize.XLARGE);
		// The placeholder is set only when documentation exists, while the example label under the
		// field is always shown.
		if(ModelDocumentation.documentationMap.get(documentationPrefix+"."+"location"+"."+"locationName")!=null){
			locationNameTextBox.setPlaceholder(ModelDocumentation.documentationMap.get(documentationPrefix+"."+"location"+"."+"locationName"));
		}
		
		locationForm.add(locationNameFieldSet);
		
		locationGMLExample.setText("e.g. <gml:Point xmlns:gml=\"http://www.opengis.net/gml/3.2\" gml:id=\"p1\" srsName=\"http://ontology.espas-fp7.eu/crs/GEOspherical\" ><gml:pos>38.03 23.52</gml:pos></gml:Point>");
		locationGMLExample.addStyleName("comment");
		locationGMLExample.addStyleName("fontItalic");
		
		locationGMLTextBox.setAlternateSize(AlternateSize.XLARGE);
		if(ModelDocumentation.documentationMap.get(documentationPrefix+"."+"location"+"."+"locationGml")!=null){
			locationGMLTextBox.setPlaceholder(ModelDocumentation.documentationMap.get(documentationPrefix+"."+"location"+"."+"locationGml"));
		}
		// Only the GML field resets the error state on edit, because only the GML carries a
		// validity status; the name box has no such handler.
		locationGMLTextBox.setValueChangeHandler(new ValueChangeHandler() {
			
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				locationErrorLabel.setVisible(false);
				locationGMLFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		
		locationForm.add(locationGMLFieldSet);		
	}
	
	@Override
	public Widget asWidget() {
		return locationAccordion;
	}
	
	/**
	 * Clear everything
	 */
	public void clear(){
		// The text, the error alert and the GML field's error styling are reset.
		locationErrorLabel.setVisible(false);
		locationGMLFieldSet.setControlGroupType(ControlGroupType.NONE);
		locationNameTextBox.setValue("");
		locationGMLTextBox.setValue("");
	}
	
	/**
	 * Expand the location accordion.
	 */
	public void expandInvalid(){
		// Only expands the section; it neither checks validity nor changes the error alert.
		locationAccordion.show();
	}
	
	/**
	 * Load a Location object
	 * @param location
	 */
	public void loadLocationFieldSet(Location location){
		if(location != null){
			// The GML is filled before the status check and the name is filled last; a null
			// location goes to clear instead.
			locationGMLTextBox.setValue(location.getLocationGml());
			// The validity status must be non-null here. Any status other than Invalid or
			// Unsupported hides the error alert and clears the GML field's error styling.
			if(location.getValidityStatus().equals(ValidityStatus.Invalid)){
				locationGMLFieldSet.setControlGroupType(ControlGroupType.ERROR);
				locationErrorLabel.setText("The GML you have inserted is not valid");
				locationErrorLabel.setVisible(true);
			}
			else if(location.getValidityStatus().equals(ValidityStatus.Unsupported)){
				locationGMLFieldSet.setControlGroupType(ControlGroupType.ERROR);
				locationErrorLabel.setText("This GML format is not supported");
				locationErrorLabel.setVisible(true);
			}
			else{
				locationErrorLabel.setVisible(false);
				locationGMLFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
			locationNameTextBox.setValue(location.getLocationName());
		}
		else{
			clear();
		}
	}
	
	/**
	 * Get the location from the filled text fields.
	 * @return
	 */
	public Location getLocation(){
		// A location is built when either field has non-blank text; if both are blank the result
		// is null.
		if(!locationNameTextBox.getValue().trim().equals("") || !locationGMLTextBox.getValue().trim().equals("")){
			Location location = new Location();
			// A blank name is stored as null; e.g. name "  " with GML "<gml:Point .../>" gives a
			// Location whose name is null and whose GML is the trimmed text.
			location.setLocationName(locationNameTextBox.getValue().trim().equals("") ? null : locationNameTextBox.getValue().trim());
			// A blank GML leaves locationGml unset on the new Location instead of assigning it.
			if(!locationGMLTextBox.getValue().trim().equals("")){
				location.setLocationGml(locationGMLTextBox.getValue().trim().equals("") ? null : locationGMLTextBox.getValue().trim());
			}
			return location;
		}
		return null;
	}
}
