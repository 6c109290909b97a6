/*
 * Keeps the values of a spherical-coordinates location form as raw strings, along with a flag
 * saying whether the area is rectangular. Nothing here parses, validates or converts the strings,
 * so empty or non-numeric input passes unchanged to whatever reads it. The corner fields and the
 * centre-and-radius fields are both stored whatever the flag says. It implements both
 * IsSerializable and java.io.Serializable, so it can travel over GWT RPC and through standard Java
 * serialization.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SphericalCoordinatesFormValues implements IsSerializable, Serializable{
	/**
	 * Exposed as the bean property rectangularArea: the getter is isRectangularArea() and the
	 * setter is setRectangularArea().
	 */
	private boolean isRectangularArea;
	private String lowerLeftLatitude;
	private String lowerLeftLongitude;
	private String upperRightLatitude;
	private String upperRightLongitude;
	private String radius;
	private String centerLatitude;
	private String centerLongitude;
	/**
	 * Heights are strings like the coordinates; no unit and no order between minHeight and
	 * maxHeight is enforced here.
	 */
	private String minHeight;
	private String maxHeight;
	
	public SphericalCoordinatesFormValues() {
		super();
	}
	
	/**
	 * Assigns each argument to the field of the same name; any string argument may be null.
	 */
	public SphericalCoordinatesFormValues(boolean isRectangularArea,
			String lowerLeftLatitude, String lowerLeftLongitude,
			String upperRightLatitude, String upperRightLongitude,
			String radius, String centerLatitude, String centerLongitude,
			String minHeight, String maxHeight) {
		super();
		this.isRectangularArea = isRectangularArea;
		this.lowerLeftLatitude = lowerLeftLatitude;
		this.lowerLeftLongitude = lowerLeftLongitude;
		this.upperRightLatitude = upperRightLatitude;
		this.upperRightLongitude = upperRightLongitude;
		this.radius = radius;
		this.centerLatitude = centerLatitude;
		this.centerLongitude = centerLongitude;
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
	}

	public boolean isRectangularArea() {
		return isRectangularArea;
	}

	public void setRectangularArea(boolean isRectangularArea) {
		this.isRectangularArea = isRectangularArea;
	}

	public String getLowerLeftLatitude() {
		return lowerLeftLatitude;
	}

	public void setLowerLeftLatitude(String lowerLeftLatitude) {
		this.lowerLeftLatitude = lowerLeftLatitude;
	}

	public String getLowerLeftLongitude() {
		return lowerLeftLongitude;
	}

	public void setLowerLeftLongitude(String lowerLeftLongitude) {
		this.lowerLeftLongitude = lowerLeftLongitude;
	}

	public String getUpperRightLatitude() {
		return upperRightLatitude;
	}

	public void setUpperRightLatitude(String upperRightLatitude) {
		this.upperRightLatitude = upperRightLatitude;
	}

	public String getUpperRightLongitude() {
		return upperRightLongitude;
	}

	public void setUpperRightLongitude(String upperRightLongitude) {
		this.upperRightLongitude = upperRightLongitude;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getCenterLatitude() {
		return centerLatitude;
	}

	public void setCenterLatitude(String centerLatitude) {
		this.centerLatitude = centerLatitude;
	}

	public String getCenterLongitude() {
		return centerLongitude;
	}

	public void setCenterLongitude(String centerLongitude) {
		this.centerLongitude = centerLongitude;
	}

	public String getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(String minHeight) {
		this.minHeight = minHeight;
	}

	public String getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(String maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	

}
