/*
 * Holds a point as named double coordinates in a sorted map; setting an existing name replaces its
 * value.
 */
package eu.bratavex.espas.spatial;

import java.util.Map;
import java.util.TreeMap;

public class Point {
	
	public enum CartesianCoord{
		X_Cord,
		Y_Cord,
		Z_Cord
	}
	
	public enum PolarCoord{
		LON_Cord,
		LAT_Cord,
		R_Cord
	}
		
	/**
	 * Unknown coordinate names read back as null.
	 */
	private Map<String, Double> coordinates = new TreeMap<String, Double>();
	
	public void setCoordinate(String cName, Double cValue){
		coordinates.put(cName, cValue);
	}
	
	public Double getCoordinate(String cName){
		return coordinates.get(cName);
	}
	
	public int getCoordinateSize(){
		return coordinates.size();
	}

}
