package eu.bratavex.espas.gui.client.search.form.location;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.CartesianCoordinatesFormValues;
import eu.bratavex.espas.gui.shared.LocationFormValues;

public class GSECoordinatesForm implements IsWidget {
	
	private FlowPanel gseCoordinatesPanel;
	
	private CartesianCoordinatesForm cartesianCoordinatesForm;
		
	private LocationFormValues locationFormValues;
	
	/**
	 * The coordinate system is set once here and never changes; the other fields are rewritten on
	 * each change or read.
	 */
	public GSECoordinatesForm() {
		
		gseCoordinatesPanel = new FlowPanel();
		cartesianCoordinatesForm = new CartesianCoordinatesForm("boundingSchemeGSE");
		locationFormValues = new LocationFormValues();
		locationFormValues.setCoordinateSystem("GSE");
		
		gseCoordinatesPanel.addStyleName("coordinatesPanel");
		
		gseCoordinatesPanel.add(cartesianCoordinatesForm.asWidget());
		
		CartesianCoordinatesForm.CartesianCoordinatesFormChangeListener cartesianCoordinatesFormChangeListener = new CartesianCoordinatesForm.CartesianCoordinatesFormChangeListener() {
			
			@Override
			public void valueChanged(CartesianCoordinatesFormValues cartesianCoordinatesFormValues) {
				// Spherical values are always set to null, because this panel has no spherical
				// input.
				locationFormValues.setCartesian(true);
				locationFormValues.setCartesianCoordinatesFormValues(cartesianCoordinatesFormValues);
				locationFormValues.setSphericalCoordinatesFormValues(null);
				fireEvent();
			}
		};
		
		cartesianCoordinatesForm.setCartesianCoordinatesFormChangeListener(cartesianCoordinatesFormChangeListener);
		
	}

	@Override
	public Widget asWidget() {
		return gseCoordinatesPanel;
	}
	
	public void clear() {
		cartesianCoordinatesForm.clear();
	}
	
	public interface GSECoordinatesFormChangeListener {
		void valueChanged(LocationFormValues locationFormValues);
	}
	
	private GSECoordinatesFormChangeListener gseCoordinatesFormChangeListener;
	
	public void setGSECoordinatesFormChangeListener(GSECoordinatesFormChangeListener gseCoordinatesFormChangeListener) {
		this.gseCoordinatesFormChangeListener = gseCoordinatesFormChangeListener;
	}
	
	/**
	 * Does nothing until a listener is set; the listener gets the shared instance.
	 */
	private void fireEvent() {
		if (gseCoordinatesFormChangeListener != null) {
			gseCoordinatesFormChangeListener.valueChanged(locationFormValues);
		}
	}

	/**
	 * Completeness is exactly that of the Cartesian sub-form.
	 */
	public boolean isFormComplete() {
		return cartesianCoordinatesForm.isFormComplete();
	}
	
	/**
	 * Reads the sub-form's current values on each call, so the result does not depend on whether
	 * any change event fired.
	 */
	public LocationFormValues getLocationFormValues() {
		locationFormValues.setCartesian(true);
		locationFormValues.setCartesianCoordinatesFormValues(cartesianCoordinatesForm.getValues());
		locationFormValues.setSphericalCoordinatesFormValues(null);
		return locationFormValues;
	}
}
