package eu.bratavex.espas.util.sat;

import java.sql.Timestamp;

/**
 * Class representation of point in 4 dimensional space (x,y,z + time)
 * For spatial dimensions it also hold information about coordinate system (EPSG i.e. epsg:4978) 
 *
 */
public class Point4D {

	private Timestamp time;
	private Double x,y,z;
	private String coordinateSystem;
	
	
	/**
	 * Coordinates arrive as primitives and are boxed, so the getters never return null; a
	 * coordinate the parser did not read shows as NaN.
	 */
	Point4D ( Timestamp time , double x, double y, double z, String crsName ) {
		
		this.time=time;
		this.x=x;
		this.y=y;
		this.z=z;
		this.coordinateSystem=crsName;
	}


	public Timestamp getTime() {
		return time;
	}


	public Double getX() {
		return x;
	}


	public Double getY() {
		return y;
	}


	public Double getZ() {
		return z;
	}


	public String getCoordinateSystem() {
		return coordinateSystem;
	}
	
}
