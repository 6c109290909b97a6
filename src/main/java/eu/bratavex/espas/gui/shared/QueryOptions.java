/*
 * Collects a search's selected criteria: twelve lists of vocabulary terms or time periods, plus
 * two objects holding location form input. The lists start empty, and the getters return the live
 * lists, so callers can add to them directly. The copy constructor builds new lists holding the
 * same elements. Adding or removing terms in the copy therefore leaves the source unchanged,
 * though both share the element objects.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryOptions implements IsSerializable, Serializable{
	/**
	 * Each list field is initialised at declaration, so an instance from either constructor never
	 * starts with a null list; only a setter can store null.
	 */
	private List<Vocabulary> instruments=new ArrayList<Vocabulary>();
	private List<Vocabulary> computations=new ArrayList<Vocabulary>();
	private List<Vocabulary> procedures=new ArrayList<Vocabulary>();
	private List<Vocabulary> observedProperties=new ArrayList<Vocabulary>();
	private List<Vocabulary> observationCollections=new ArrayList<Vocabulary>();
	private List<TimePeriodQueryOption> timePeriods=new ArrayList<TimePeriodQueryOption>();
	private List<Vocabulary> platforms=new ArrayList<Vocabulary>();
	private List<Vocabulary> regionsOfSpace=new ArrayList<Vocabulary>();
	private List<Vocabulary> dimensionalityTimelines=new ArrayList<Vocabulary>();
	private List<Vocabulary> dimensionalityInstances=new ArrayList<Vocabulary>();
	private List<Vocabulary> projects=new ArrayList<Vocabulary>();
	private List<Vocabulary> years=new ArrayList<Vocabulary>();
	/**
	 * These two fields have no initialiser and stay null until set.
	 */
	private TimePeriodElementValues locationTimePeriod;
	private LocationFormValues locationFormValues;

	public QueryOptions() {}
	
	/**
	 * Copies the twelve lists element by element into this object's own lists. For example, a
	 * source with two instruments yields a copy whose instruments list holds the same two
	 * Vocabulary objects in the same order. locationTimePeriod and locationFormValues are not
	 * copied and remain null. A null source, or a null list stored in it by a setter, makes addAll
	 * throw NullPointerException.
	 */
	public QueryOptions(QueryOptions queryOptions) {
		instruments.addAll(queryOptions.getInstruments());
		computations.addAll(queryOptions.getComputations());
		procedures.addAll(queryOptions.getProcedures());
		observedProperties.addAll(queryOptions.getObservedProperties());
		observationCollections.addAll(queryOptions.getObservationCollections());
		timePeriods.addAll(queryOptions.getTimePeriods());
		platforms.addAll(queryOptions.getPlatforms());
		regionsOfSpace.addAll(queryOptions.getRegionsOfSpace());
		dimensionalityTimelines.addAll(queryOptions.getDimensionalityTimelines());
		dimensionalityInstances.addAll(queryOptions.getDimensionalityInstances());
		projects.addAll(queryOptions.getProjects());
		years.addAll(queryOptions.getYears());
	}
	
	public List<Vocabulary> getInstruments() {
		return instruments;
	}
	/**
	 * Replaces the list reference, so the caller's list is shared rather than copied.
	 */
	public void setInstruments(List<Vocabulary> instruments) {
		this.instruments = instruments;
	}
	public List<Vocabulary> getComputations() {
		return computations;
	}
	public void setComputations(List<Vocabulary> computations) {
		this.computations = computations;
	}
	public List<Vocabulary> getProcedures() {
		return procedures;
	}
	public void setProcedures(List<Vocabulary> procedures) {
		this.procedures = procedures;
	}
	public List<Vocabulary> getObservedProperties() {
		return observedProperties;
	}
	public void setObservedProperties(List<Vocabulary> observedProperties) {
		this.observedProperties = observedProperties;
	}
	public List<Vocabulary> getObservationCollections() {
		return observationCollections;
	}
	public void setObservationCollections(List<Vocabulary> observationCollections) {
		this.observationCollections = observationCollections;
	}
	public List<TimePeriodQueryOption> getTimePeriods() {
		return timePeriods;
	}
	public void setTimePeriods(List<TimePeriodQueryOption> timePeriods) {
		this.timePeriods = timePeriods;
	}
	public List<Vocabulary> getPlatforms() {
		return platforms;
	}
	public void setPlatforms(List<Vocabulary> platforms) {
		this.platforms = platforms;
	}
	public List<Vocabulary> getRegionsOfSpace() {
		return regionsOfSpace;
	}
	public void setRegionsOfSpace(List<Vocabulary> regionsOfSpace) {
		this.regionsOfSpace = regionsOfSpace;
	}
	public List<Vocabulary> getDimensionalityTimelines() {
		return dimensionalityTimelines;
	}
	public void setDimensionalityTimelines(List<Vocabulary> dimensionalityTimelines) {
		this.dimensionalityTimelines = dimensionalityTimelines;
	}
	public List<Vocabulary> getDimensionalityInstances() {
		return dimensionalityInstances;
	}
	public void setDimensionalityInstances(List<Vocabulary> dimensionalityInstances) {
		this.dimensionalityInstances = dimensionalityInstances;
	}
	public List<Vocabulary> getProjects() {
		return projects;
	}
	public void setProjects(List<Vocabulary> projects) {
		this.projects = projects;
	}
	public List<Vocabulary> getYears() {
		return years;
	}
	public void setYears(List<Vocabulary> years) {
		this.years = years;
	}
	public TimePeriodElementValues getLocationTimePeriod() {
		return locationTimePeriod;
	}
	public void setLocationTimePeriod(TimePeriodElementValues locationTimePeriod) {
		this.locationTimePeriod = locationTimePeriod;
	}
	public LocationFormValues getLocationFormValues() {
		return locationFormValues;
	}
	public void setLocationFormValues(LocationFormValues locationFormValues) {
		this.locationFormValues = locationFormValues;
	}
	
	
	
	
	
}
