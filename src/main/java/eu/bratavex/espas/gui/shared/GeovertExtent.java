/*
 * Holds a gmd string with a validity flag for GWT RPC transfer; the flag starts as
 * ValidityStatus.Valid, so new instances count as valid until set otherwise.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class GeovertExtent implements IsSerializable {

	private ValidityStatus validityStatus = ValidityStatus.Valid;
	private String gmd;
	
	public ValidityStatus getValidityStatus() {
		return validityStatus;
	}
	
	public void setValidityStatus(ValidityStatus validityStatus) {
		this.validityStatus = validityStatus;
	}
	
	public String getGmd() {
		return gmd;
	}
	
	public void setGmd(String gmd) {
		this.gmd = gmd;
	}	
	
}
