package eu.bratavex.espas.spatial;

import eu.bratavex.espas.spatial.Point.PolarCoord;

import java.util.Arrays;

/**
 * A circle on the Earth's surface in spherical coordinates, given by its centre (degrees) and
 * radius (km), with a distance range beyond the mean Earth radius (km). A location is inside when
 * its great-circle distance from the centre is at most the radius.
 */
public class QCircularArea extends QShape {

	static final double MEAN_EARTH_RADIUS = 6371;

	private double radius;
	private double minHeight;
	private double maxHeight;

	/**
	 * @param minHeight minimum distance beyond the mean Earth radius in km; 0 sets no lower bound
	 * @param maxHeight maximum distance beyond the mean Earth radius in km; 0 (a blank form field)
	 * sets no upper bound
	 */
	public QCircularArea(double centerLatitude, double centerLongitude, double radius, double minHeight, double maxHeight) {
		super(Arrays.asList(QRectangularArea.sphericalPoint(centerLatitude, centerLongitude)));
		this.radius = radius;
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
	}

	@Override
	public String getQueryString() {
		Point center = shapePoints.get(0);
		return "ST_DistanceSphere(ST_MakePoint(ST_XMin(location), ST_YMin(location)), ST_MakePoint("
				+ center.getCoordinate(PolarCoord.LON_Cord.name()) + ", " + center.getCoordinate(PolarCoord.LAT_Cord.name())
				+ ")) <= " + (radius * 1000) + QRectangularArea.heightCondition(minHeight, maxHeight);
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
		return "CircularArea[" + getQueryString() + "]";
	}
}
