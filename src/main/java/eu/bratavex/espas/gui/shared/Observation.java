/*
 * Records one observation for data registration: the process that produced it, its phenomenonTime,
 * validTime and resultTime, and the feature and property observed. Results, contexts, projects,
 * citations, related parties and geovertExtents are attached to it. Unlike the other registration
 * beans it has no deleted flag. Plain lists start empty and their getters return them live, while
 * geovertExtents uses BeanList, and every single-valued field stays null until set.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Date;

/**
 * Data registration bean for an observation. procedure is this package's Process, not
 * java.lang.Process. Every list starts empty; geovertExtents stays null until set.
 */
public class Observation implements IsSerializable {

	/**
	 * id and identifier are separate. id is a plain string, while identifier carries the
	 * namespace, version and dates.
	 */
	private String id;
	private Identifier identifier;
	private String template;
	private ValidityStatus validityStatus;
	private String description;
	/**
	 * Holds the procedure by reference, so the process data travels with every serialized
	 * observation.
	 */
	private Process procedure;
	/**
	 * phenomenonTime and validTime use TimeExtent, while resultTime is a single Date. The three
	 * are independent, and nothing here orders them.
	 */
	private TimeExtent phenomenonTime;
	private TimeExtent validTime;
	private Date resultTime;
	/**
	 * Five vocabulary terms describe the observation. Each is an independent reference and may be
	 * null.
	 */
	private Vocabulary featureOfInterest;
	private Vocabulary observedProperty;
	private Vocabulary resultAccumulation;
	/**
	 * status is a vocabulary term, not a boolean like the flag in DataProviderStatus.
	 */
	private Vocabulary status;
	private Vocabulary licence;
	/**
	 * Both resolutions are free text, so nothing here enforces a unit or format.
	 */
	private String resolution;
	private String temporalResolution;
	private List<Citation> citations = new ArrayList<Citation>();
	private List<Project> projects = new ArrayList<Project>();
	private List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
	private List<Context> contexts = new ArrayList<Context>();
	/**
	 * Starts as an empty list, and results are attached by adding to the list that getResults
	 * returns.
	 */
	private List<Result> results = new ArrayList<Result>();
	/**
	 * Unlike the lists above, this starts null, so code reading it must null-check before
	 * iterating.
	 */
	private BeanList<GeovertExtent> geovertExtents;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Process getProcedure() {
		return procedure;
	}

	public void setProcedure(Process procedure) {
		this.procedure = procedure;
	}

	public TimeExtent getPhenomenonTime() {
		return phenomenonTime;
	}

	public void setPhenomenonTime(TimeExtent phenomenonTime) {
		this.phenomenonTime = phenomenonTime;
	}

	public TimeExtent getValidTime() {
		return validTime;
	}

	public void setValidTime(TimeExtent validTime) {
		this.validTime = validTime;
	}

	public Date getResultTime() {
		return resultTime;
	}

	public void setResultTime(Date resultTime) {
		this.resultTime = resultTime;
	}

	public Vocabulary getFeatureOfInterest() {
		return featureOfInterest;
	}

	public void setFeatureOfInterest(Vocabulary featureOfInterest) {
		this.featureOfInterest = featureOfInterest;
	}

	public Vocabulary getObservedProperty() {
		return observedProperty;
	}

	public void setObservedProperty(Vocabulary observedProperty) {
		this.observedProperty = observedProperty;
	}

	public Vocabulary getResultAccumulation() {
		return resultAccumulation;
	}

	public void setResultAccumulation(Vocabulary resultAccumulation) {
		this.resultAccumulation = resultAccumulation;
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

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getTemporalResolution() {
		return temporalResolution;
	}

	public void setTemporalResolution(String temporalResolution) {
		this.temporalResolution = temporalResolution;
	}

	public List<Citation> getCitations() {
		return citations;
	}

	public void setCitations(List<Citation> citations) {
		this.citations = citations;
	}

	public List<Project> getProjects() {
		return projects;
	}

	public void setProjects(List<Project> projects) {
		this.projects = projects;
	}

	public List<RelatedParty> getRelatedParties() {
		return relatedParties;
	}

	/**
	 * Replaces the reference without copying. A null argument leaves getRelatedParties returning
	 * null.
	 */
	public void setRelatedParties(List<RelatedParty> relatedParties) {
		this.relatedParties = relatedParties;
	}

	public List<Context> getContexts() {
		return contexts;
	}

	public void setContexts(List<Context> contexts) {
		this.contexts = contexts;
	}

	public List<Result> getResults() {
		return results;
	}

	public void setResults(List<Result> results) {
		this.results = results;
	}

	/**
	 * Returns null until setGeovertExtents has been called.
	 */
	public BeanList<GeovertExtent> getGeovertExtents() {
		return geovertExtents;
	}

	public void setGeovertExtents(BeanList<GeovertExtent> geovertExtents) {
		this.geovertExtents = geovertExtents;
	}
}
