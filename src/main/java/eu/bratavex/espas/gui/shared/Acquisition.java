/*
 * Holds the form data of one acquisition for the data registration pages and crosses the GWT RPC
 * boundary as an IsSerializable bean. Its fields are exposed only through plain getters and
 * setters. Each getter hands out the stored reference itself, so whatever a caller adds to a
 * returned list changes this bean.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Data registration bean for an acquisition process: its output, licence, parties, documentation and
 * capabilities, and the instruments, platforms and operations it combines. Every list starts empty.
 */
public class Acquisition implements IsSerializable {

	/**
	 * Plain text id, kept apart from the structured identifier below.
	 */
	private String id;
	private Identifier identifier;
	/**
	 * Rendered record text, set and read as a plain string.
	 */
	private String template;
	private ValidityStatus validityStatus;
	/**
	 * A flag only; setting it removes nothing from the bean.
	 */
	private boolean deleted;
	private String description;
	private Vocabulary licence;
	private Source output;
	/**
	 * Every list starts empty rather than null, so callers can add to it without checking.
	 */
	private List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
	private List<Citation> documentations = new ArrayList<Citation>();
	private List<Capability> capabilities = new ArrayList<Capability>();
	private List<Instrument> instruments = new ArrayList<Instrument>();
	private List<Platform> platforms = new ArrayList<Platform>();
	private List<Operation> operations = new ArrayList<Operation>();
	/**
	 * Each tuple joins one platform with one instrument. These pairs are a list of their own and
	 * are not kept in step with the platforms and instruments lists.
	 */
	private List<Tuple<Platform, Instrument>> platformInstrumentPairs = new ArrayList<Tuple<Platform, Instrument>>();
	/**
	 * Each tuple joins one instrument with one operational mode. Like the platform pairs, they are
	 * kept apart from the instruments list.
	 */
	private List<Tuple<Instrument, OperationalMode>> instrumentOperationalModePairs = new ArrayList<Tuple<Instrument, OperationalMode>>();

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

	public Source getOutput() {
		return output;
	}

	public void setOutput(Source output) {
		this.output = output;
	}

	public List<RelatedParty> getRelatedParties() {
		return relatedParties;
	}

	/**
	 * The setters replace the whole list, and a null argument is stored as it is, so the
	 * empty-list start no longer holds after that.
	 */
	public void setRelatedParties(List<RelatedParty> relatedParties) {
		this.relatedParties = relatedParties;
	}

	/**
	 * Returns the stored list itself rather than a copy.
	 */
	public List<Citation> getDocumentations() {
		return documentations;
	}

	public void setDocumentations(List<Citation> documentations) {
		this.documentations = documentations;
	}

	public List<Capability> getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(List<Capability> capabilities) {
		this.capabilities = capabilities;
	}

	public List<Instrument> getInstruments() {
		return instruments;
	}

	public void setInstruments(List<Instrument> instruments) {
		this.instruments = instruments;
	}

	public List<Platform> getPlatforms() {
		return platforms;
	}

	public void setPlatforms(List<Platform> platforms) {
		this.platforms = platforms;
	}

	public List<Operation> getOperations() {
		return operations;
	}

	public void setOperations(List<Operation> operations) {
		this.operations = operations;
	}

	public List<Tuple<Platform, Instrument>> getPlatformInstrumentPairs() {
		return platformInstrumentPairs;
	}

	public void setPlatformInstrumentPairs(List<Tuple<Platform, Instrument>> platformInstrumentPairs) {
		this.platformInstrumentPairs = platformInstrumentPairs;
	}

	public List<Tuple<Instrument, OperationalMode>> getInstrumentOperationalModePairs() {
		return instrumentOperationalModePairs;
	}

	public void setInstrumentOperationalModePairs(List<Tuple<Instrument, OperationalMode>> instrumentOperationalModePairs) {
		this.instrumentOperationalModePairs = instrumentOperationalModePairs;
	}
}
