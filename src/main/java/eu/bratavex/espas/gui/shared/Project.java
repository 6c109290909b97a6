/*
 * Holds the registration data of one project as a GWT-serialisable bean: identity and validity
 * fields, names, a URL, an abstract, status and licence terms, an optional parent project, and
 * lists of citations, keyword sets and related parties. Each field has a plain getter and setter
 * with no checks. The parent is a whole Project object, so a project can point up a chain of
 * parents, each with its own fields and lists.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Data registration bean for a project. Every list starts empty; parentProject stays null until set.
 */
public class Project implements IsSerializable {

	private String id;
	private Identifier identifier;
	private String template;
	private ValidityStatus validityStatus;
	/**
	 * False until setDeleted(true) is called; the other values stay as they are.
	 */
	private boolean deleted;
	private String name;
	private String shortName;
	private String description;
	private String url;
	/**
	 * Held apart from description, and neither field is filled from the other.
	 */
	private String projectAbstract;
	private Vocabulary status;
	private Vocabulary licence;
	/**
	 * Held by reference: changes made to the parent object later are also seen through
	 * getParentProject, and serialising this project carries the parent and its own parent in
	 * turn.
	 */
	private Project parentProject;
	private List<Citation> citations = new ArrayList<Citation>();
	private List<KeywordSet> keywordSets = new ArrayList<KeywordSet>();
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

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProjectAbstract() {
		return projectAbstract;
	}

	public void setProjectAbstract(String projectAbstract) {
		this.projectAbstract = projectAbstract;
	}

	public Vocabulary getStatus() {
		return status;
	}

	public void setStatus(Vocabulary status) {
		this.status = status;
	}

	public Vocabulary getLicence() {
		return licence;
	}

	public void setLicence(Vocabulary licence) {
		this.licence = licence;
	}

	public Project getParentProject() {
		return parentProject;
	}

	/**
	 * Stores the given object without checks; passing null removes the parent link.
	 */
	public void setParentProject(Project parentProject) {
		this.parentProject = parentProject;
	}

	public List<Citation> getCitations() {
		return citations;
	}

	public void setCitations(List<Citation> citations) {
		this.citations = citations;
	}

	/**
	 * Returns the live list rather than a copy, so edits made through it change this project.
	 */
	public List<KeywordSet> getKeywordSets() {
		return keywordSets;
	}

	/**
	 * Replaces the list reference; null is accepted and then returned by getKeywordSets.
	 */
	public void setKeywordSets(List<KeywordSet> keywordSets) {
		this.keywordSets = keywordSets;
	}

	public List<RelatedParty> getRelatedParties() {
		return relatedParties;
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setRelatedParties(List<RelatedParty> relatedParties) {
		this.relatedParties = relatedParties;
	}
}
