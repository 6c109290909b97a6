package eu.bratavex.espas.spatial;

import eu.bratavex.espas.spatial.Point.CartesianCoord;

import java.util.Arrays;

/**
 * A box in cartesian coordinates (km), given by its lower and upper corner. A location is inside
 * when all its coordinates lie between the corners'.
 */
public class QBoundingBox extends QShape {

	public QBoundingBox(double xLower, double yLower, double zLower, double xUpper, double yUpper, double zUpper) {
		super(Arrays.asList(cartesianPoint(xLower, yLower, zLower), cartesianPoint(xUpper, yUpper, zUpper)));
	}

	static Point cartesianPoint(double x, double y, double z) {
		Point point = new Point();
		point.setCoordinate(CartesianCoord.X_Cord.name(), x);
		point.setCoordinate(CartesianCoord.Y_Cord.name(), y);
		point.setCoordinate(CartesianCoord.Z_Cord.name(), z);
		return point;
	}

	@Override
	public String getQueryString() {
		Point lower = shapePoints.get(0), upper = shapePoints.get(1);
		return "ST_XMin(location) >= " + lower.getCoordinate(CartesianCoord.X_Cord.name())
				+ " and ST_XMax(location) <= " + upper.getCoordinate(CartesianCoord.X_Cord.name())
				+ " and ST_YMin(location) >= " + lower.getCoordinate(CartesianCoord.Y_Cord.name())
				+ " and ST_YMax(location) <= " + upper.getCoordinate(CartesianCoord.Y_Cord.name())
				+ " and ST_ZMin(location) >= " + lower.getCoordinate(CartesianCoord.Z_Cord.name())
				+ " and ST_ZMax(location) <= " + upper.getCoordinate(CartesianCoord.Z_Cord.name());
	}

	/**
	 * The corners are given in the query CRS, into which every location is transformed.
	 */
	@Override
	public void transformToCRS(QueryCRS crs) {
		setEspasCRS(crs.espasValue());
	}

	@Override
	public String toString() {
		return "BoundingBox[" + getQueryString() + "]";
	}
}
