package eu.bratavex.espas.util;

/**
 * One row of crs_spatial_ref_sys: a portal CRS name and the PostGIS SRID its geometries are stored
 * under. The SRID name is the coordinate system the transformations know it by (GEO, GSE, GEI, ...).
 */
public class CRSMapping {

	private String espasCRS;
	private int srid;
	private String sridName;
	private boolean invertedXY;
	private double zScaleFactor;

	public CRSMapping(String espasCRS, int srid, String sridName, boolean invertedXY, double zScaleFactor) {
		this.espasCRS = espasCRS;
		this.srid = srid;
		this.sridName = sridName;
		this.invertedXY = invertedXY;
		this.zScaleFactor = zScaleFactor;
	}

	public String getEspasCRS() {
		return espasCRS;
	}

	/** The srsName the geometries are written with, e.g. EPSG:4326. */
	public String getSridCode() {
		return "EPSG:" + srid;
	}

	public String getCxformCRS() {
		return sridName;
	}

	public boolean isInvertedXY() {
		return invertedXY;
	}

	/** GSE is given in cartesian form only. */
	public boolean isCartesian() {
		return espasCRS.endsWith("cartesian") || espasCRS.endsWith("/GSE");
	}

	public double getzScaleFactor() {
		return zScaleFactor;
	}
}
