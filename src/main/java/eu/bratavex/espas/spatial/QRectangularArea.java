package eu.bratavex.espas.spatial;

import eu.bratavex.espas.spatial.Point.PolarCoord;

import java.util.Arrays;

/**
 * A latitude/longitude rectangle (degrees) in spherical coordinates, with a distance range beyond
 * the mean Earth radius (km). A lower longitude above the upper one crosses the 180th meridian.
 */
public class QRectangularArea extends QShape {

	private double minHeight;
	private double maxHeight;

	/**
	 * @param minHeight minimum distance beyond the mean Earth radius in km; 0 sets no lower bound
	 * @param maxHeight maximum distance beyond the mean Earth radius in km; 0 (a blank form field)
	 * sets no upper bound
	 */
	public QRectangularArea(double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude,
			double upperRightLongitude, double minHeight, double maxHeight) {
		super(Arrays.asList(sphericalPoint(lowerLeftLatitude, lowerLeftLongitude), sphericalPoint(upperRightLatitude, upperRightLongitude)));
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
	}

	static Point sphericalPoint(double latitude, double longitude) {
		Point point = new Point();
		point.setCoordinate(PolarCoord.LAT_Cord.name(), latitude);
		point.setCoordinate(PolarCoord.LON_Cord.name(), longitude);
		return point;
	}

	/**
	 * Condition on the third coordinate (r, km from the Earth's centre) of a location.
	 */
	static String heightCondition(double minHeight, double maxHeight) {
		String condition = "";
		if (minHeight > 0)
			condition += " and ST_ZMin(location) >= " + (QCircularArea.MEAN_EARTH_RADIUS + minHeight);
		if (maxHeight > 0)
			condition += " and ST_ZMax(location) <= " + (QCircularArea.MEAN_EARTH_RADIUS + maxHeight);
		return condition;
	}

	@Override
	public String getQueryString() {
		Point lowerLeft = shapePoints.get(0), upperRight = shapePoints.get(1);
		Double lowerLon = lowerLeft.getCoordinate(PolarCoord.LON_Cord.name());
		Double upperLon = upperRight.getCoordinate(PolarCoord.LON_Cord.name());
		String lonCondition = lowerLon <= upperLon
				? "ST_XMin(location) >= " + lowerLon + " and ST_XMax(location) <= " + upperLon
				: "(ST_XMin(location) >= " + lowerLon + " or ST_XMax(location) <= " + upperLon + ")";
		return lonCondition
				+ " and ST_YMin(location) >= " + lowerLeft.getCoordinate(PolarCoord.LAT_Cord.name())
				+ " and ST_YMax(location) <= " + upperRight.getCoordinate(PolarCoord.LAT_Cord.name())
				+ heightCondition(minHeight, maxHeight);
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
		return "RectangularArea[" + getQueryString() + "]";
	}
}
