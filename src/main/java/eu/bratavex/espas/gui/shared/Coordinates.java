/*
 * Holds one latitude and longitude pair as doubles. Both default to 0.0, and nothing here limits
 * them to valid ranges.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A point given by latitude and longitude.
 */
public class Coordinates implements IsSerializable {

	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
