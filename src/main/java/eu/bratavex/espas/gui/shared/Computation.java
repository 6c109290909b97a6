/*
 * Describes one computation for data registration: its type, version and kind, the algorithms and
 * software behind it, the documentation citing it, the input sources it reads and the single
 * output source it produces. The fields are independent and travel over GWT RPC as a plain bean.
 * It shares the id, identifier, template, validityStatus and deleted header fields that
 * CompositeProcess carries.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Data registration bean for a computation. computationKind is kept as the text the form sends.
 * Every list starts empty.
 */
public class Computation implements IsSerializable {

	private String id;
	private Identifier identifier;
	private String template;
	private ValidityStatus validityStatus;
	private boolean deleted;
	private String name;
	private String description;
	/**
	 * computationType is a vocabulary term, while computationVersion and computationKind are plain
	 * strings that nothing here checks.
	 */
	private Vocabulary computationType;
	private String computationVersion;
	private String computationKind;
	private Vocabulary licence;
	private List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
	/**
	 * documentations and softwares are both lists of Citation and are told apart only by the field
	 * that holds them, so a software entry is described the same way as a documentation entry.
	 */
	private List<Citation> documentations = new ArrayList<Citation>();
	private List<Capability> capabilities = new ArrayList<Capability>();
	private List<Algorithm> algorithms = new ArrayList<Algorithm>();
	private List<Citation> softwares = new ArrayList<Citation>();
	/**
	 * There can be many inputs but only one output. inputs starts as an empty list, while output
	 * stays null until setOutput is called, so readers must null-check the output. They need not
	 * null-check the inputs unless setInputs was given null.
	 */
	private List<Source> inputs = new ArrayList<Source>();
	private Source output;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Vocabulary getComputationType() {
		return computationType;
	}

	public void setComputationType(Vocabulary computationType) {
		this.computationType = computationType;
	}

	public String getComputationVersion() {
		return computationVersion;
	}

	public void setComputationVersion(String computationVersion) {
		this.computationVersion = computationVersion;
	}

	public String getComputationKind() {
		return computationKind;
	}

	public void setComputationKind(String computationKind) {
		this.computationKind = computationKind;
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

	/**
	 * Returns the live list, so adding an Algorithm here attaches it to the computation without a
	 * setter call.
	 */
	public List<Algorithm> getAlgorithms() {
		return algorithms;
	}

	public void setAlgorithms(List<Algorithm> algorithms) {
		this.algorithms = algorithms;
	}

	public List<Citation> getSoftwares() {
		return softwares;
	}

	public void setSoftwares(List<Citation> softwares) {
		this.softwares = softwares;
	}

	public List<Source> getInputs() {
		return inputs;
	}

	public void setInputs(List<Source> inputs) {
		this.inputs = inputs;
	}

	public Source getOutput() {
		return output;
	}

	/**
	 * Accepts null, which clears the output again.
	 */
	public void setOutput(Source output) {
		this.output = output;
	}
}
