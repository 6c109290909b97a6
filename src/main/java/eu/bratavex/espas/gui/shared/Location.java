/*
 * Describes one location for GWT RPC transfer: an id, a display name, a GML text form and a
 * validity flag.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Location implements IsSerializable {

	/**
	 * Defaults to Valid, so a location built with the no-argument constructor is valid until
	 * setValidityStatus changes it.
	 */
	private ValidityStatus validityStatus = ValidityStatus.Valid;
	private String id;
	private String locationGml;
	private String locationName;
	
	public ValidityStatus getValidityStatus() {
		return validityStatus;
	}
	
	public void setValidityStatus(ValidityStatus validityStatus) {
		this.validityStatus = validityStatus;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getLocationGml() {
		return locationGml;
	}

	public void setLocationGml(String locationGml) {
		this.locationGml = locationGml;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}	
}
