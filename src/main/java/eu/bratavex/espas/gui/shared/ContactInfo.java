/*
 * Holds the postal, telephone and online contact details of one party as a GWT-serializable bean,
 * kept in lists such as Individual's contactInfos. Each field is independent, and this class
 * requires none of them.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Address, phone and online contact of a party.
 */
public class ContactInfo implements IsSerializable {

	/**
	 * Only one address line is stored, so any longer address has to fit in this single string.
	 */
	private String addressFirstLine;
	private String city;
	private String administrativeArea;
	private String postalCode;
	/**
	 * country is a vocabulary term rather than free text, unlike city and administrativeArea.
	 */
	private Vocabulary country;
	private String email;
	private String telephone;
	private String fax;
	private String hoursOfService;
	private String contactInstructions;
	/**
	 * Holds a single online resource, unlike Citation, which keeps a list of them. It stays null
	 * until set.
	 */
	private OnlineResource onlineResource;
	/**
	 * Defaults to false. A contact marked deleted keeps its data, so readers that skip deleted
	 * contacts must test this flag themselves.
	 */
	private boolean deleted;

	public String getAddressFirstLine() {
		return addressFirstLine;
	}

	public void setAddressFirstLine(String addressFirstLine) {
		this.addressFirstLine = addressFirstLine;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAdministrativeArea() {
		return administrativeArea;
	}

	public void setAdministrativeArea(String administrativeArea) {
		this.administrativeArea = administrativeArea;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public Vocabulary getCountry() {
		return country;
	}

	public void setCountry(Vocabulary country) {
		this.country = country;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getHoursOfService() {
		return hoursOfService;
	}

	public void setHoursOfService(String hoursOfService) {
		this.hoursOfService = hoursOfService;
	}

	public String getContactInstructions() {
		return contactInstructions;
	}

	public void setContactInstructions(String contactInstructions) {
		this.contactInstructions = contactInstructions;
	}

	public OnlineResource getOnlineResource() {
		return onlineResource;
	}

	public void setOnlineResource(OnlineResource onlineResource) {
		this.onlineResource = onlineResource;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
