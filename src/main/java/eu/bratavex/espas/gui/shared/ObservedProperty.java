/*
 * Groups the vocabulary terms that describe one observed property: a main term, a propagation mode
 * and four lists of related terms. It is a GWT-serializable value holder with plain accessors and
 * no behaviour of its own.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class ObservedProperty implements IsSerializable{
	private Vocabulary observedProperty;
	/**
	 * The lists start empty, so an instance built with the no-arg constructor can be appended to
	 * at once. The full constructor replaces them with the caller's lists, which may be null.
	 */
	private List<Vocabulary> phenomenons = new ArrayList<Vocabulary>();
	private List<Vocabulary> measurands= new ArrayList<Vocabulary>();
	private List<Vocabulary> qualifiers= new ArrayList<Vocabulary>();
	private List<Vocabulary> interactions= new ArrayList<Vocabulary>();
	private Vocabulary propagationMode;
	
	public ObservedProperty() {
		super();
	}
	
	/**
	 * Stores the given lists by reference without copying, so later changes the caller makes to
	 * them show up here.
	 */
	public ObservedProperty(Vocabulary observedProperty,
			List<Vocabulary> phenomenons, List<Vocabulary> measurands,
			List<Vocabulary> qualifiers, List<Vocabulary> interactions,
			Vocabulary propagationMode) {
		super();
		this.observedProperty = observedProperty;
		this.phenomenons = phenomenons;
		this.measurands = measurands;
		this.qualifiers = qualifiers;
		this.interactions = interactions;
		this.propagationMode = propagationMode;
	}
	
	public Vocabulary getObservedProperty() {
		return observedProperty;
	}
	public void setObservedProperty(Vocabulary observedProperty) {
		this.observedProperty = observedProperty;
	}
	/**
	 * Getters return the live internal list; adding to it changes this object.
	 */
	public List<Vocabulary> getPhenomenons() {
		return phenomenons;
	}
	public void setPhenomenons(List<Vocabulary> phenomenons) {
		this.phenomenons = phenomenons;
	}
	public List<Vocabulary> getMeasurands() {
		return measurands;
	}
	public void setMeasurands(List<Vocabulary> measurands) {
		this.measurands = measurands;
	}
	public List<Vocabulary> getQualifiers() {
		return qualifiers;
	}
	public void setQualifiers(List<Vocabulary> qualifiers) {
		this.qualifiers = qualifiers;
	}
	public List<Vocabulary> getInteractions() {
		return interactions;
	}
	public void setInteractions(List<Vocabulary> interactions) {
		this.interactions = interactions;
	}
	public Vocabulary getPropagationMode() {
		return propagationMode;
	}
	public void setPropagationMode(Vocabulary propagationMode) {
		this.propagationMode = propagationMode;
	}
}
