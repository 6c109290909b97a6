/*
 * Holds the values of a location form: a coordinate system name, a Cartesian/spherical flag and
 * one value object for each coordinate style.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Implementing both IsSerializable and java.io.Serializable lets it travel over GWT RPC and
 * through standard Java serialization; with no serialVersionUID declared, the latter derives one
 * from the class shape, so adding or removing fields changes it.
 */
public class LocationFormValues implements IsSerializable, Serializable {

	private String coordinateSystem;
	/**
	 * Nothing here links this flag to which value object is filled; both objects may be set or
	 * null whatever the flag says, so code reading it must decide which one to use.
	 */
	private boolean isCartesian;
	private CartesianCoordinatesFormValues cartesianCoordinatesFormValues;	
	private SphericalCoordinatesFormValues sphericalCoordinatesFormValues;
	
	public LocationFormValues () {}
	
	public LocationFormValues(String coordinateSystem, boolean isCartesian,
			CartesianCoordinatesFormValues cartesianCoordinatesFormValues,
			SphericalCoordinatesFormValues sphericalCoordinatesFormValues) {
		super();
		this.coordinateSystem = coordinateSystem;
		this.isCartesian = isCartesian;
		this.cartesianCoordinatesFormValues = cartesianCoordinatesFormValues;
		this.sphericalCoordinatesFormValues = sphericalCoordinatesFormValues;
	}

	public String getCoordinateSystem() {
		return coordinateSystem;
	}

	public void setCoordinateSystem(String coordinateSystem) {
		this.coordinateSystem = coordinateSystem;
	}

	public boolean isCartesian() {
		return isCartesian;
	}

	public void setCartesian(boolean isCartesian) {
		this.isCartesian = isCartesian;
	}

	public CartesianCoordinatesFormValues getCartesianCoordinatesFormValues() {
		return cartesianCoordinatesFormValues;
	}

	public void setCartesianCoordinatesFormValues(
			CartesianCoordinatesFormValues cartesianCoordinatesFormValues) {
		this.cartesianCoordinatesFormValues = cartesianCoordinatesFormValues;
	}

	public SphericalCoordinatesFormValues getSphericalCoordinatesFormValues() {
		return sphericalCoordinatesFormValues;
	}

	public void setSphericalCoordinatesFormValues(
			SphericalCoordinatesFormValues sphericalCoordinatesFormValues) {
		this.sphericalCoordinatesFormValues = sphericalCoordinatesFormValues;
	}	
}
