/*
 * Bundles a composite process with the computations and acquisitions it is made of, plus its
 * parties, citations and capabilities, for GWT RPC transfer. Its id, identifier, template,
 * validityStatus and deleted fields match the header fields that Computation, Individual and
 * Instrument carry.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Data registration bean for a composite process made of computations and acquisitions. Every list
 * starts empty.
 */
public class CompositeProcess implements IsSerializable {

	private String id;
	private Identifier identifier;
	private String template;
	/**
	 * This is separate from the validityStatus held inside identifier, and nothing here keeps the
	 * two in step.
	 */
	private ValidityStatus validityStatus;
	private boolean deleted;
	private String description;
	private Vocabulary licence;
	private List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
	private List<Citation> citations = new ArrayList<Citation>();
	private List<Capability> capabilities = new ArrayList<Capability>();
	/**
	 * Each entry is a full Computation bean with its own inputs and output, so the object graph
	 * sent over RPC nests several levels.
	 */
	private List<Computation> computations = new ArrayList<Computation>();
	private List<Acquisition> acquisitions = new ArrayList<Acquisition>();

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Vocabulary getLicence() {
		return licence;
	}

	public void setLicence(Vocabulary licence) {
		this.licence = licence;
	}

	public List<RelatedParty> getRelatedParties() {
		return relatedParties;
	}

	public void setRelatedParties(List<RelatedParty> relatedParties) {
		this.relatedParties = relatedParties;
	}

	public List<Citation> getCitations() {
		return citations;
	}

	public void setCitations(List<Citation> citations) {
		this.citations = citations;
	}

	public List<Capability> getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(List<Capability> capabilities) {
		this.capabilities = capabilities;
	}

	/**
	 * Like every list getter in this bean, this returns the live list, so edits through it change
	 * the process without a setter call.
	 */
	public List<Computation> getComputations() {
		return computations;
	}

	public void setComputations(List<Computation> computations) {
		this.computations = computations;
	}

	public List<Acquisition> getAcquisitions() {
		return acquisitions;
	}

	/**
	 * Replaces the list reference without copying, so later changes to the caller's list show up
	 * here too.
	 */
	public void setAcquisitions(List<Acquisition> acquisitions) {
		this.acquisitions = acquisitions;
	}
}
