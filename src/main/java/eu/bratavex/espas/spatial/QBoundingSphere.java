package eu.bratavex.espas.spatial;

import eu.bratavex.espas.spatial.Point.CartesianCoord;

import java.util.Arrays;

/**
 * A sphere in cartesian coordinates (km), given by its centre and radius. A location is inside
 * when its distance from the centre is at most the radius.
 */
public class QBoundingSphere extends QShape {

	private double radius;

	public QBoundingSphere(double xCenter, double yCenter, double zCenter, double radius) {
		super(Arrays.asList(QBoundingBox.cartesianPoint(xCenter, yCenter, zCenter)));
		this.radius = radius;
	}

	@Override
	public String getQueryString() {
		Point center = shapePoints.get(0);
		return "sqrt(power(" + QBoundingBox.cartesian("X") + " - " + center.getCoordinate(CartesianCoord.X_Cord.name())
				+ ", 2) + power(" + QBoundingBox.cartesian("Y") + " - " + center.getCoordinate(CartesianCoord.Y_Cord.name())
				+ ", 2) + power(" + QBoundingBox.cartesian("Z") + " - " + center.getCoordinate(CartesianCoord.Z_Cord.name())
				+ ", 2)) <= " + radius;
	}

	/**
	 * The centre is given in the query CRS, into which every location is transformed.
	 */
	@Override
	public void transformToCRS(QueryCRS crs) {
		setEspasCRS(crs.espasValue());
	}

	@Override
	public String toString() {
		return "BoundingSphere[" + getQueryString() + "]";
	}
}
