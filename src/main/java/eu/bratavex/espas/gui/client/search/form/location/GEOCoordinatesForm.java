/*
 * Builds the GEO location panel: a radio pair chooses between a Cartesian and a Spherical
 * sub-form, and only the chosen sub-form is shown below a divider. One LocationFormValues object,
 * tagged "GEO", is shared and changed in place. Radio switches and sub-form edits set its
 * Cartesian flag and its two value slots, with the unused slot set to null, then pass it to the
 * registered listener. getLocationFormValues refills that same object from the current radio
 * state, so callers keep receiving one instance that later edits keep changing.
 */
package eu.bratavex.espas.gui.client.search.form.location;

import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.RadioButton;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.shared.CartesianCoordinatesFormValues;
import eu.bratavex.espas.gui.shared.LocationFormValues;
import eu.bratavex.espas.gui.shared.SphericalCoordinatesFormValues;

public class GEOCoordinatesForm implements IsWidget {
	
	private FlowPanel geoCoordinatesPanel;
	
	private CartesianCoordinatesForm cartesianCoordinatesForm;
	private SphericalCoordinatesForm sphericalCoordinatesForm;
		
	private Form coordinatesForm;
	
	private RadioButton cartesianRadio;
	private RadioButton sphericalRadio;
	
	/**
	 * Single instance handed to the listener and returned by getLocationFormValues; anyone holding
	 * it sees later updates.
	 */
	private LocationFormValues locationFormValues;
		
	public GEOCoordinatesForm(){
		
		geoCoordinatesPanel = new FlowPanel();
		cartesianCoordinatesForm = new CartesianCoordinatesForm("boundingSchemeGEO");
		sphericalCoordinatesForm = new SphericalCoordinatesForm("areaSchemeGEO");
		
		locationFormValues = new LocationFormValues();
		locationFormValues.setCoordinateSystem("GEO");
				
		geoCoordinatesPanel.addStyleName("coordinatesPanel");
		
		// Both radios use the group name "coordinates", so the browser lets only one of them be
		// checked at a time.
		cartesianRadio = new RadioButton("coordinates", "Cartesian", false);		
		sphericalRadio = new RadioButton("coordinates", "Spherical", false);
		
		// Cartesian is the default, matching the Cartesian sub-form that is attached below;
		// setting the value here does not notify the handlers registered later.
		cartesianRadio.setValue(true);
		
		coordinatesForm = new Form();
		coordinatesForm.setType(FormType.HORIZONTAL);
		
		coordinatesForm.add(new FormFieldSet("Select coordinates", new Widget[]{cartesianRadio, sphericalRadio}));
		
		geoCoordinatesPanel.add(coordinatesForm);
		
		geoCoordinatesPanel.add(new HTML("<div class=\"coordinatesPanelDivider\"></div>"));
		
		// Only the Cartesian sub-form is attached at first; the spherical one is added when its
		// radio is chosen.
		geoCoordinatesPanel.add(cartesianCoordinatesForm.asWidget());
		
		locationFormValues.setCoordinateSystem("GEO");
				
		cartesianRadio.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				// Acts only when this radio is now checked, so an event for a deselection does
				// nothing.
				if (cartesianRadio.getValue()) {
					// Removing before adding keeps a single sub-form in the panel; removing a
					// widget that is not attached just returns false.
					geoCoordinatesPanel.remove(sphericalCoordinatesForm.asWidget());
					geoCoordinatesPanel.add(cartesianCoordinatesForm.asWidget());
					updateLocationFormValues(true, cartesianCoordinatesForm.getValues(), null);
					fireEvent();
				}
			}
		});
		
		sphericalRadio.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				if (sphericalRadio.getValue()) {
					geoCoordinatesPanel.remove(cartesianCoordinatesForm.asWidget());
					geoCoordinatesPanel.add(sphericalCoordinatesForm.asWidget());
					updateLocationFormValues(false, null, sphericalCoordinatesForm.getValues());
					fireEvent();
				}
			}
		});
		
		// Edits inside the Cartesian sub-form mark the shared values as Cartesian and carry the
		// sub-form's new values.
		CartesianCoordinatesForm.CartesianCoordinatesFormChangeListener cartesianCoordinatesFormChangeListener = new CartesianCoordinatesForm.CartesianCoordinatesFormChangeListener() {
			
			@Override
			public void valueChanged(CartesianCoordinatesFormValues cartesianCoordinatesFormValues) {
				updateLocationFormValues(true, cartesianCoordinatesFormValues, null);
				fireEvent();
			}
		};
		
		cartesianCoordinatesForm.setCartesianCoordinatesFormChangeListener(cartesianCoordinatesFormChangeListener);
		
		SphericalCoordinatesForm.SphericalCoordinatesFormChangeListener sphericalCoordinatesFormChangeListener = new SphericalCoordinatesForm.SphericalCoordinatesFormChangeListener() {
			
			@Override
			public void valueChanged(SphericalCoordinatesFormValues sphericalCoordinatesFormValues) {
				updateLocationFormValues(false, null, sphericalCoordinatesFormValues);
				fireEvent();
			}
		};
		
		sphericalCoordinatesForm.setSphericalCoordinatesFormChangeListener(sphericalCoordinatesFormChangeListener);
	}

	@Override
	public Widget asWidget() {
		return geoCoordinatesPanel;
	}
	
	/**
	 * Resets to the default Cartesian view without firing the radio handlers, so no listener is
	 * notified; the shared values object is refreshed on the next getLocationFormValues call.
	 */
	public void clear() {
		sphericalRadio.setValue(false);
		cartesianRadio.setValue(true);
		geoCoordinatesPanel.remove(sphericalCoordinatesForm.asWidget());
		geoCoordinatesPanel.add(cartesianCoordinatesForm.asWidget());
		
		cartesianCoordinatesForm.clear();
		sphericalCoordinatesForm.clear();
	}
	
	public interface GEOCoordinatesFormChangeListener {
		void valueChanged(LocationFormValues locationFormValues);
	}
	
	private GEOCoordinatesFormChangeListener geoCoordinatesFormChangeListener;
	
	public void setGEOCoordinatesFormChangeListener(GEOCoordinatesFormChangeListener geoCoordinatesFormChangeListener) {
		this.geoCoordinatesFormChangeListener = geoCoordinatesFormChangeListener;
	}
	
	/**
	 * Does nothing until a listener is set; the listener gets the shared instance, not a snapshot.
	 */
	private void fireEvent() {
		if (geoCoordinatesFormChangeListener != null) {
			geoCoordinatesFormChangeListener.valueChanged(locationFormValues);
		}
	}
	
	/**
	 * Sets all three fields together, so only the slot for the chosen coordinate type holds
	 * values.
	 */
	private void updateLocationFormValues(boolean isCartesian, 
			CartesianCoordinatesFormValues cartesianCoordinatesFormValues,
			SphericalCoordinatesFormValues sphericalCoordinatesFormValues) {
		
		locationFormValues.setCartesian(isCartesian);
		locationFormValues.setCartesianCoordinatesFormValues(cartesianCoordinatesFormValues);
		locationFormValues.setSphericalCoordinatesFormValues(sphericalCoordinatesFormValues);
	}

	/**
	 * Checks only the sub-form whose radio is selected; returns false if neither radio is checked.
	 */
	public boolean isFormComplete() {
		if (cartesianRadio.getValue()) {
			return cartesianCoordinatesForm.isFormComplete();
		} else if (sphericalRadio.getValue()) {
			return sphericalCoordinatesForm.isFormComplete();
		} else {
			return false;
		}
	}
	
	/**
	 * Rebuilt from the radio state at call time rather than from the last event; when the
	 * Cartesian radio is unchecked, the spherical sub-form's values are used.
	 */
	public LocationFormValues getLocationFormValues() {
		if (cartesianRadio.getValue()) {
			locationFormValues.setCartesian(true);
			locationFormValues.setCartesianCoordinatesFormValues(cartesianCoordinatesForm.getValues());
			locationFormValues.setSphericalCoordinatesFormValues(null);
		} else {
			locationFormValues.setCartesian(false);
			locationFormValues.setCartesianCoordinatesFormValues(null);
			locationFormValues.setSphericalCoordinatesFormValues(sphericalCoordinatesForm.getValues());
		}
		return locationFormValues;
	}
}
