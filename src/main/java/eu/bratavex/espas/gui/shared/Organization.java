/*
 * Holds the registration data of one organization as a GWT-serialisable bean: identity and
 * validity fields, names, a description, and lists of contact details and related parties. Each
 * field has a plain getter and setter with no checks. Reference fields start null.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Data registration bean for an organization. Every list starts empty.
 */
public class Organization implements IsSerializable {

	private String id;
	private Identifier identifier;
	private String template;
	private ValidityStatus validityStatus;
	/**
	 * False until setDeleted(true) is called; the other values stay as they are.
	 */
	private boolean deleted;
	private String name;
	/**
	 * Kept apart from name and set independently; neither is derived from the other.
	 */
	private String shortname;
	private String description;
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
	private List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();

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

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the live list rather than a copy, so edits made through it change this organization.
	 */
	public List<ContactInfo> getContactInfos() {
		return contactInfos;
	}

	/**
	 * Replaces the list reference; null is accepted and then returned by getContactInfos.
	 */
	public void setContactInfos(List<ContactInfo> contactInfos) {
		this.contactInfos = contactInfos;
	}

	public List<RelatedParty> getRelatedParties() {
		return relatedParties;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to it show up here.
	 */
	public void setRelatedParties(List<RelatedParty> relatedParties) {
		this.relatedParties = relatedParties;
	}
}
