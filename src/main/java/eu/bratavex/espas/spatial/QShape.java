package eu.bratavex.espas.spatial;

import java.util.List;

public abstract class QShape {
	
	protected List<Point> shapePoints;
	/**
	 * Stays null until setEspasCRS is called.
	 */
	protected String espasCRS;

	/**
	 * Keeps the caller's list itself, so later changes to that list show in the shape.
	 */
	protected QShape(List<Point> shapePoints) {
		this.shapePoints = shapePoints;
	}
	
	public String getEspasCRS() {
		return espasCRS;
	}

	public void setEspasCRS(String espasCRS) {
		this.espasCRS = espasCRS;
	}

	public abstract String getQueryString();
	/**
	 * Transforms the coordinates of the space area from the current CRS to the input CRS
	 * @param crs
	 */
	public abstract void transformToCRS(QueryCRS crs);
	
	
	
}
