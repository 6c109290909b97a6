/*
 * Registers one person by name and position, linked to an Organization and to any number of
 * contact records. It carries the same id, identifier, template, validityStatus and deleted fields
 * as the other registration beans.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Data registration bean for an individual, with the organization it belongs to. The list starts
 * empty.
 */
public class Individual implements IsSerializable {

	private String id;
	private Identifier identifier;
	private String template;
	private ValidityStatus validityStatus;
	/**
	 * Defaults to false. Setting it marks the individual but removes nothing.
	 */
	private boolean deleted;
	private String name;
	private String positionName;
	/**
	 * Holds the Organization object itself rather than its id, so serializing an individual also
	 * sends the whole organization.
	 */
	private Organization organization;
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Identifier identifier) {
		this.identifier = identifier;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public ValidityStatus getValidityStatus() {
		return validityStatus;
	}

	public void setValidityStatus(ValidityStatus validityStatus) {
		this.validityStatus = validityStatus;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public List<ContactInfo> getContactInfos() {
		// Returns the live list, so a contact added here belongs to this individual at once.
		// Entries flagged deleted stay in the list.
		return contactInfos;
	}

	public void setContactInfos(List<ContactInfo> contactInfos) {
		this.contactInfos = contactInfos;
	}
}
