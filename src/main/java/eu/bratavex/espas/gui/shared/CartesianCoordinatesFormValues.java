package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * All coordinates and the radius are held as strings; nothing here parses them or checks ranges.
 */
public class CartesianCoordinatesFormValues implements IsSerializable, Serializable {
	private boolean isBoundingBox;
	private String xLower, yLower, zLower, xUpper, yUpper, zUpper, radius;
	private String xCenter, yCenter, zCenter;

	/**
	 * No-arg constructor for serialization; every value stays null and isBoundingBox false.
	 */
	public CartesianCoordinatesFormValues() {
		super();
	}

	/**
	 * Argument order: flag, x/y/z lower, x/y/z upper, radius, then x/y/z center. The radius comes
	 * before the centers, so positional mistakes compile silently.
	 */
	public CartesianCoordinatesFormValues(boolean isBoundingBox, String xLower, String yLower, String zLower, String xUpper,
			String yUpper, String zUpper, String radius, String xCenter, String yCenter, String zCenter) {
		super();
		this.isBoundingBox = isBoundingBox;
		this.xLower = xLower;
		this.yLower = yLower;
		this.zLower = zLower;
		this.xUpper = xUpper;
		this.yUpper = yUpper;
		this.zUpper = zUpper;
		this.radius = radius;
		this.xCenter = xCenter;
		this.yCenter = yCenter;
		this.zCenter = zCenter;
	}
	
	/**
	 * @return the isBoundingBox
	 */
	public boolean isBoundingBox() {
		return isBoundingBox;
	}
	/**
	 * @param isBoundingBox the isBoundingBox to set
	 */
	public void setBoundingBox(boolean isBoundingBox) {
		this.isBoundingBox = isBoundingBox;
	}
	/**
	 * @return the xLower
	 */
	public String getXLower() {
		return xLower;
	}
	/**
	 * @param xLower the xLower to set
	 */
	public void setXLower(String xLower) {
		this.xLower = xLower;
	}
	/**
	 * @return the yLower
	 */
	public String getYLower() {
		return yLower;
	}
	/**
	 * @param yLower the yLower to set
	 */
	public void setYLower(String yLower) {
		this.yLower = yLower;
	}
	/**
	 * @return the zLower
	 */
	public String getZLower() {
		return zLower;
	}
	/**
	 * @param zLower the zLower to set
	 */
	public void setZLower(String zLower) {
		this.zLower = zLower;
	}
	/**
	 * @return the xUpper
	 */
	public String getXUpper() {
		return xUpper;
	}
	/**
	 * @param xUpper the xUpper to set
	 */
	public void setXUpper(String xUpper) {
		this.xUpper = xUpper;
	}
	/**
	 * @return the yUpper
	 */
	public String getYUpper() {
		return yUpper;
	}
	/**
	 * @param yUpper the yUpper to set
	 */
	public void setYUpper(String yUpper) {
		this.yUpper = yUpper;
	}
	/**
	 * @return the zUpper
	 */
	public String getZUpper() {
		return zUpper;
	}
	/**
	 * @param zUpper the zUpper to set
	 */
	public void setZUpper(String zUpper) {
		this.zUpper = zUpper;
	}
	/**
	 * @return the radius
	 */
	public String getRadius() {
		return radius;
	}
	/**
	 * @param radius the radius to set
	 */
	public void setRadius(String radius) {
		this.radius = radius;
	}
	/**
	 * @return the xCenter
	 */
	public String getXCenter() {
		return xCenter;
	}
	/**
	 * @param xCenter the xCenter to set
	 */
	public void setXCenter(String xCenter) {
		this.xCenter = xCenter;
	}
	/**
	 * @return the yCenter
	 */
	public String getYCenter() {
		return yCenter;
	}
	/**
	 * @param yCenter the yCenter to set
	 */
	public void setYCenter(String yCenter) {
		this.yCenter = yCenter;
	}
	/**
	 * @return the zCenter
	 */
	public String getZCenter() {
		return zCenter;
	}
	/**
	 * @param zCenter the zCenter to set
	 */
	public void setZCenter(String zCenter) {
		this.zCenter = zCenter;
	}

	


	
	
}
