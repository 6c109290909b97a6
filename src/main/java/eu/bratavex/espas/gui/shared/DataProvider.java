/*
 * Describes one data provider with its names, namespace, service addresses, location, terms and
 * administrator e-mails, as a GWT-serializable bean whose fields are set and read independently.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A data provider and the e-mails of its administrators. The list starts empty.
 */
public class DataProvider implements IsSerializable {

	private String name;
	private String shortName;
	private String namespace;
	private String wrapperURL;
	private String sosServiceURL;
	/**
	 * Latitude and longitude are stored inline as doubles rather than as a Coordinates bean, so an
	 * unset location reads as 0.0, 0.0 instead of null.
	 */
	private double latitude;
	private double longitude;
	private String terms;
	/**
	 * These are plain strings with no check of format or duplicates, so the same address may
	 * appear twice.
	 */
	private List<String> administratorEmails = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getWrapperURL() {
		return wrapperURL;
	}

	public void setWrapperURL(String wrapperURL) {
		this.wrapperURL = wrapperURL;
	}

	public String getSosServiceURL() {
		return sosServiceURL;
	}

	public void setSosServiceURL(String sosServiceURL) {
		this.sosServiceURL = sosServiceURL;
	}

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

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public List<String> getAdministratorEmails() {
		// Returns the live list, so callers add administrators to it directly.
		return administratorEmails;
	}

	public void setAdministratorEmails(List<String> administratorEmails) {
		this.administratorEmails = administratorEmails;
	}
}
