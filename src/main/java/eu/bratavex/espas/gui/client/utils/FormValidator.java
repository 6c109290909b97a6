/*
 * Static checks for form input: three parse-based tests report whether a string reads as a double,
 * an int or a float, and four range tests bound years, latitudes, longitudes and a longitude pair,
 * with a sign test accepting zero and above. The methods hold no state and can be called in any
 * order.
 */
package eu.bratavex.espas.gui.client.utils;

import java.util.Date;

public class FormValidator {

	/**
	 * An empty string counts as valid, so blank optional fields pass; a null argument fails at
	 * length() with a NullPointerException.
	 */
	public static boolean isDouble(String itemNewValue) {
	    if (itemNewValue.length() != 0) {
	    	try {  
	    		Double.parseDouble(itemNewValue);  
	    	}
	    	catch (NumberFormatException nfe) {
	    		return false;  
	    	}  
	    }
	    
	    return true;
	}
	
	public static boolean isInteger(String itemNewValue) {
		if (itemNewValue.length() != 0) {
			
			try {  
	    		Integer.parseInt(itemNewValue);  
	    	}
	    	catch (NumberFormatException nfe) {
	    		return false;  
	    	}  
		}
		
		return true;
	}
	
public static boolean isFloat(String itemNewValue) {
		
		if (itemNewValue.length() != 0) {
			try {  
	    		Float.parseFloat(itemNewValue);  
	    	}
	    	catch (NumberFormatException nfe) {
	    		return false;  
	    	} 
		}
		
		return true;
		
	}
	
	/**
	 * The upper bound is the year on the client clock, since getYear() counts from 1900; because
	 * the compare is on floats, 1969.5 fails.
	 */
	public static boolean isValidYear(float year) { // Valid years >= 1970 and <= current year
		
		if (year < ((float) 1970) || (year > (new Date().getYear()+1900))){
			return false;
		}
		
		return true;
		
	}
	
	public static boolean isValidLatitude(double latitude) { // Valid latitudes between -90 and 90 degrees 
		
		if (latitude < -90. || latitude > 90.){
			return false;
		}
		
		return true;
		
	}
	
	public static boolean isValidLongitude(double longitude) { // Valid longitudes between -180 and 360 degrees
		
		if (longitude < -180.0 || longitude > 360.0){
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Returns false when one end is below 0 and the other is above 180, e.g. min -10 with max 200,
	 * so both ends must use the same convention; whether min is below max is not checked.
	 */
	public static boolean isValidLongitudeRange(double minLongitude, double maxLongitude){
		
		if (minLongitude < 0.0 && maxLongitude > 180.0){
			return false;
		}
		
		if (maxLongitude < 0.0 && minLongitude > 180.0){
			return false;
		}
		
		return true;
		
	}
	
	public static boolean isPositiveDouble(double number){
		
		if (number >= 0.0){
			return true;
		}
		
		return false;
		
	}
	
	
}
