package eu.bratavex.espas.spatial;

import eu.bratavex.espas.spatial.Point.CartesianCoord;

import java.util.Arrays;

/**
 * A box in cartesian coordinates (km), given by its lower and upper corner. A location is inside
 * when all its cartesian coordinates lie between the corners'.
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
		return cartesian("X") + " between " + lower.getCoordinate(CartesianCoord.X_Cord.name()) + " and " + upper.getCoordinate(CartesianCoord.X_Cord.name())
				+ " and " + cartesian("Y") + " between " + lower.getCoordinate(CartesianCoord.Y_Cord.name()) + " and " + upper.getCoordinate(CartesianCoord.Y_Cord.name())
				+ " and " + cartesian("Z") + " between " + lower.getCoordinate(CartesianCoord.Z_Cord.name()) + " and " + upper.getCoordinate(CartesianCoord.Z_Cord.name());
	}

	/**
	 * The cartesian coordinate (km) of a location: the transformation into the query CRS gives the
	 * location in spherical form (longitude, latitude in degrees, radius in km; the middle of its
	 * extent for a shape that is not a point).
	 */
	static String cartesian(String axis) {
		String lon = "radians((ST_XMin(location) + ST_XMax(location)) / 2)";
		String lat = "radians((ST_YMin(location) + ST_YMax(location)) / 2)";
		String r = "((ST_ZMin(location) + ST_ZMax(location)) / 2)";
		if (axis.equals("X"))
			return r + " * cos(" + lat + ") * cos(" + lon + ")";
		if (axis.equals("Y"))
			return r + " * cos(" + lat + ") * sin(" + lon + ")";
		return r + " * sin(" + lat + ")";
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
