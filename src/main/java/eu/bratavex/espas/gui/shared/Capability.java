/*
 * Describes one capability as a set of vocabulary terms, string limits and flags, with no logic
 * beyond getters and setters. deleted and extractedParameter start false, and every other field
 * stays null until its setter runs.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class Capability implements IsSerializable {

	/**
	 * A plain flag; setting it does not clear or change any other field.
	 */
	private boolean deleted = false;

	private String id;

	private String name;

	private Vocabulary observedProperty;

	private Vocabulary dimensionalityInstance;

	private Vocabulary dimensionalityTimeline;

	private Vocabulary unit;

	/**
	 * validMin, validMax and fillValue are kept as strings; nothing here parses or compares them,
	 * so any numeric check falls to the code that reads them.
	 */
	private String validMin;

	private String validMax;
	
	private String fillValue;

	private VectorRepresentation vectorRepresentation;

	private Vocabulary compressedRepresentation;

	private boolean extractedParameter = false;

	/**
	 * Unlike the list fields of other classes in this package, qualifiers has no initial value, so
	 * getQualifiers returns null until setQualifiers is called.
	 */
	private List<Vocabulary> qualifiers;

	/**
	 * @return the deleted
	 */
	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * @param deleted the deleted to set
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Vocabulary getObservedProperty() {
		return observedProperty;
	}

	public void setObservedProperty(Vocabulary observedProperty) {
		this.observedProperty = observedProperty;
	}

	public Vocabulary getDimensionalityInstance() {
		return dimensionalityInstance;
	}

	public void setDimensionalityInstance(Vocabulary dimensionalityInstance) {
		this.dimensionalityInstance = dimensionalityInstance;
	}

	public Vocabulary getDimensionalityTimeline() {
		return dimensionalityTimeline;
	}

	public void setDimensionalityTimeline(Vocabulary dimensionalityTimeline) {
		this.dimensionalityTimeline = dimensionalityTimeline;
	}

	public Vocabulary getUnit() {
		return unit;
	}

	public void setUnit(Vocabulary unit) {
		this.unit = unit;
	}

	public String getValidMin() {
		return validMin;
	}

	public void setValidMin(String validMin) {
		this.validMin = validMin;
	}

	public String getValidMax() {
		return validMax;
	}

	public void setValidMax(String validMax) {
		this.validMax = validMax;
	}

	public String getFillValue() {
		return fillValue;
	}

	public void setFillValue(String fillValue) {
		this.fillValue = fillValue;
	}

	public VectorRepresentation getVectorRepresentation() {
		return vectorRepresentation;
	}

	public void setVectorRepresentation(VectorRepresentation vectorRepresentation) {
		this.vectorRepresentation = vectorRepresentation;
	}

	public Vocabulary getCompressedRepresentation() {
		return compressedRepresentation;
	}

	public void setCompressedRepresentation(Vocabulary compressedRepresentation) {
		this.compressedRepresentation = compressedRepresentation;
	}

	public boolean isExtractedParameter() {
		return extractedParameter;
	}

	public void setExtractedParameter(boolean extractedParameter) {
		this.extractedParameter = extractedParameter;
	}

	public List<Vocabulary> getQualifiers() {
		return qualifiers;
	}

	public void setQualifiers(List<Vocabulary> qualifiers) {
		this.qualifiers = qualifiers;
	}
	
	
}
