/*
 * Holds human-readable descriptions of data-model entities and their fields in one static string
 * map. Each key is either an entity name or a dot-separated path from an entity down to a field.
 * The string constants supply the entity part of each key, and loadDocumentationMap fills the map;
 * until it or other code puts entries, every lookup returns null. Because the map is static it
 * belongs to the class and not to any serialized instance, so each runtime that reads it has to
 * call the loader itself.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

public class ModelDocumentation implements IsSerializable{
	
	/**
	 * Shared, mutable and unsynchronized HashMap. Keys take the form entity, entity.field or
	 * entity.field.subfield, for example "platform.location.locationName", and the values are the
	 * descriptive text.
	 */
	public static final Map<String,String> documentationMap = new HashMap<String, String>();
	/**
	 * The value of each constant matches its identifier, so the constants can be concatenated
	 * straight into keys.
	 */
	public static final String individual = "individual";
	public static final String organization = "organization";
	public static final String platform = "platform";
	public static final String project = "project";
	public static final String instrument = "instrument";
	public static final String operation = "operation";
	public static final String computation = "computation";
	public static final String acquisition = "acquisition";
	public static final String compositeProcess = "compositeProcess";
	public static final String observationCollection = "observationCollection";
	public static final String observation = "observation";
	public static final String contactInfo = "contactInfo";
	public static final String subPlatform = "subPlatform";
	public static final String relatedParty = "relatedParty";
	public static final String location = "location";
	public static final String locationName = "locationName";
	public static final String locationGml = "locationGml";
	public static final String citation = "citation";
	public static final String subProject = "subProject";
	public static final String keywordSets = "keywordSets";
	public static final String keywordSet = "keywordSet";
	public static final String keyword = "keyword";
	public static final String codeList = "codeList";
	public static final String codeListValue = "codeListValue";
	public static final String status = "status";
	public static final String subOperation = "subOperation";
	public static final String computationKind = "computationKind";
	public static final String algorithm = "algorithm";
	public static final String software = "software";
	public static final String query = "query";
	public static final String subCollection = "subCollection";
	
	/**
	 * Fills the map with fixed text. Calling it again does no harm: put replaces the value under
	 * an existing key, so repeated calls leave the same entries.
	 */
	public static void loadDocumentationMap(){
		// Top-level entries use the bare constant as the key, so a lookup with "individual"
		// returns the entity's own description rather than a field's.
		documentationMap.put(individual,"An individual having a  particular role associated with a real world object.");
		documentationMap.put(organization, "An organization having a  particular role associated with a real world object.");
		documentationMap.put(platform,"A platform is an identifiable object which can either: i)bring the acquisition instrument(s) to the appropriate environment (e.g aircraft, ground station); ii) create the appropriate environment for the  acquisition instrument(s) (e.g a cloud chamber) ; or iii) provide the appropriate operational conditions to the instruments (e.g a ground station provides electricity) in order to acquire the data according to the observation objectives.");
		documentationMap.put(project,"An identifiable activity designed to accomplish a set of objectives. A typical sequence of data capturing involves one or more projects for which a number of observations are conducted, using appropriate tools and methods, to produce data sets.");
		documentationMap.put(instrument,"Designations for the measuring instruments.");
		documentationMap.put(operation, "Information about a platform operation - e.g. flight of an aircraft - which is needed for the data acquisition.");
		documentationMap.put(computation,"A process component which involves only numerical computation.");
		documentationMap.put(acquisition,"A process component which uses at least one instrument to provide a result (i.e., data).An acquisition might involve platforms and platform operations.");
		documentationMap.put(compositeProcess, "A process consisting of more than one components. A component shall be either of acquisition or computation type. The aggregation may include only acquisition or computation types, or both.");
		documentationMap.put(observationCollection,"A collection of existing observations. Observations can be aggregated in collections organised with significantly more flexibility than including only those observations conducted in support of the same  project.");
		documentationMap.put(observation,"Observation is the act that results in the estimation of the value(s) (i.e. data) of a property (e.g. magnetic field density) using a designated process, such as a sensor, instrument, algorithm or process chain.");
		//for Individual
		documentationMap.put(individual + ".contactInfo","Means of communication with this individual.");
		//for Organisation
		documentationMap.put(organization + ".contactInfo","Means of communication with this organisation.");
		//for Platform
		documentationMap.put(platform + ".subPlatform", "A platform can be an aggregation of platforms. The members of the aggregation are indicated in this field.");
		// Field keys append ".field" to the entity constant; this one becomes
		// "platform.relatedParty".
		documentationMap.put(platform + ".relatedParty","Information regarding organisations and/or individuals related to the platform.");
		documentationMap.put(platform + ".location","The location of the platform given by a geometric or geographic description or both. Location is only applicable to static platforms or geostationary satellites."); 
		// Nested fields add one more level, giving "platform.location.locationName". It stays
		// distinct from the operation entry that carries the same text under
		// "operation.location.locationName".
		documentationMap.put(platform + ".location.locationName","Geographic description."); 
		documentationMap.put(platform + ".location.locationGml","Geometric description."); 
		documentationMap.put(platform + ".citation","Reference to documentation describing the platform."); 
		//for Project
		documentationMap.put(project + ".relatedParty","Information regarding organisations and/or individuals related to the project.");
		documentationMap.put(project + ".citation","Reference to documentation describing the project."); 
		documentationMap.put(project + ".subProject", "A project can be an aggregation of projects. The members of the aggregation are indicated in this field."); 
		// Keyword keys skip the keywordSet segment and go straight from keywordSets to the field,
		// giving "project.keywordSets.keyword"; a lookup must use exactly this path.
		documentationMap.put(project + ".keywordSets.keyword", "Common-use word(s) or phrase(s) used to describe the subject."); 
		documentationMap.put(project + ".keywordSets.codeList", "Method used to group similar keywords (e.g. ,discipline)"); 
		documentationMap.put(project + ".keywordSets.codeListValue", "Name of the formally registered thesaurus or a similar authoritative source of keywords"); 
		//for Instrument
		documentationMap.put(instrument + ".relatedParty","Information regarding organisations and/or individuals related to the instrument.");
		documentationMap.put(instrument + ".citation","Reference to documentation describing the instrument.");
		//for Operation
		documentationMap.put(operation + ".relatedParty","Information regarding organisations and/or individuals related to the operation.");
		// Operation repeats the platform's location layout, so the same relative field paths
		// resolve under both entities.
		documentationMap.put(operation + ".location","The location of the platform operation given  by a geometric or geographic description or both."); 
		documentationMap.put(operation + ".location.locationName","Geographic description."); 
		documentationMap.put(operation + ".location.locationGml","Geometric description."); 
		documentationMap.put(operation + ".citation","Reference to documentation describing the operation."); 
		documentationMap.put(operation + ".status","Status of the platform operation.description or both.");
		documentationMap.put(operation + ".subOperation","An operation can be an aggregation of operations. The members of the aggregation are indicated in this field.");
		//for Computation
		documentationMap.put(computation + ".relatedParty","Information regarding organisations and/or individuals related to the computation.");
		documentationMap.put(computation + ".citation","Reference to documentation describing the computation.");
		// The computation kind has entries at two depths: "computation.computationKind" for the
		// kind itself, and longer paths for the citations beneath it.
		documentationMap.put(computation + ".computationKind","This field indicates whether the computation is an algorithm or a software.");
		documentationMap.put(computation + ".computationKind.citation","Reference to documentation describing the software.");
		documentationMap.put(computation + ".computationKind.algorithm.citation","Reference to documentation describing the algorithm.");
		//for Acquisition
		documentationMap.put(acquisition + ".relatedParty","Information regarding organisations and/or individuals related to the acquisition.");
		documentationMap.put(acquisition + ".citation","Reference to documentation describing the acquisition.");
		//for CompositeProcess
		documentationMap.put(compositeProcess + ".relatedParty","Information regarding organisations and/or individuals related to the compositeProcess.");
		documentationMap.put(compositeProcess + ".citation","Reference to documentation describing the composite process.");
		//for ObservationCollection
		documentationMap.put(observationCollection + ".relatedParty","Information regarding organisations and/or individuals related to the observation collection.");
		// Observation collections have a query entry but no citation entry, so looking up
		// "observationCollection.citation" returns null.
		documentationMap.put(observationCollection + ".query","Query that describes the observations which belong to this collection.");
		documentationMap.put(observationCollection + ".subCollection", "An observation collection can be an aggregation of observation collections. The members of the aggregation are indicated in this field.");
		//for Observation
		documentationMap.put(observation + ".relatedParty","Information regarding organisations and/or individuals related to the observation.");
		documentationMap.put(observation + ".citation","Reference to documentation describing the observation.");
		
	}
}
