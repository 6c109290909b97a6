/*
 * Groups a time extent, a geovert extent and a free-text description into one GWT RPC value; the
 * implicit no-argument constructor leaves all three null until their setters run.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Extent implements IsSerializable {
	
	private TimeExtent timeExtent;
	private GeovertExtent geovertExtent;
	private String description;
	
	public TimeExtent getTimeExtent() {
		return timeExtent;
	}
	public void setTimeExtent(TimeExtent timeExtent) {
		this.timeExtent = timeExtent;
	}
	public GeovertExtent getGeovertExtent() {
		return geovertExtent;
	}
	public void setGeovertExtent(GeovertExtent geovertExtent) {
		this.geovertExtent = geovertExtent;
	}	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}	
}
