package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * The Class StoreData.
 */
public class StoreData implements IsSerializable {

	/** The admin users. */
	private List<User> adminUsers;

	/** The organizations. */
	private List<Organization> organizations;

	/** The observed properties. */
	private List<Vocabulary> observedProperties;

	/** The dimensionality instances. */
	private List<Vocabulary> dimensionalityInstances;

	/** The dimensionality timelines. */
	private List<Vocabulary> dimensionalityTimelines;

	/** The units. */
	private List<Vocabulary> units;

	/** The computation types. */
	private List<Vocabulary> computationTypes;

	/** The vertical srs list. */
	private List<Vocabulary> verticalSrsList;

	/** The srs list. */
	private List<Vocabulary> srsList;

	/** The instrument types. */
	private List<Vocabulary> instrumentTypes;

	/** The instruments. */
	private List<Instrument> instruments;

	/** The statuses. */
	private List<Vocabulary> statuses;

	/** The platforms. */
	private List<Platform> platforms;

	/** The platform types. */
	private List<Vocabulary> platformTypes;

	/** The parties. */
	private List<Party> parties;

	/** The roles. */
	private List<Vocabulary> roles;

	/** The operations. */
	private List<Operation> operations;

	/** The projects. */
	private List<Project> projects;

	/** The observation collections. */
	private List<ObservationCollection> observationCollections;

	/** The computations. */
	private List<Computation> computations;

	/** The acquisitions. */
	private List<Acquisition> acquisitions;

	/** The procedures. */
	private List<Vocabulary> procedures;

	/** The features of interest. */
	private List<Vocabulary> featuresOfInterest;

	/** The result accumulations. */
	private List<Vocabulary> resultAccumulations;

	/** The related observation roles. */
	private List<Vocabulary> relatedObservationRoles;

	/** The service functions. */
	private List<Vocabulary> serviceFunctions;

	/** The result data formats. */
	private List<Vocabulary> resultDataFormats;

	/** The process capabilities. */
	private List<Vocabulary> processCapabilities;

	/** The licences. */
	private List<Vocabulary> licences;

	/** The projections. */
	private List<Vocabulary> projections;

	/** The components. */
	private List<Vocabulary> components;

	/** The compressed representations. */
	private List<Vocabulary> compressedRepresentations;

	/** The qualifiers. */
	private List<Vocabulary> qualifiers;

	/**
	 * Gets the admin users.
	 *
	 * @return the admin users
	 */
	public List<User> getAdminUsers() {
		// No constructor or initializer fills any list, so each one stays null until its setter
		// runs. Null and an empty list both mean no entries as far as this class can tell.
		return adminUsers;
	}

	/**
	 * Sets the admin users.
	 *
	 * @param adminUsers
	 *            the new admin users
	 */
	public void setAdminUsers(final List<User> adminUsers) {
		// Stores the caller's list reference, not a copy. Later changes to that list show through
		// this object, and a list taken from the getter is shared the same way.
		this.adminUsers = adminUsers;
	}

	/**
	 * Gets the organizations.
	 *
	 * @return the organizations
	 */
	public List<Organization> getOrganizations() {
		return organizations;
	}

	/**
	 * Sets the organizations.
	 *
	 * @param organizations
	 *            the new organizations
	 */
	public void setOrganizations(final List<Organization> organizations) {
		// No check runs here. Null, empty and duplicate-holding lists are all kept exactly as
		// given.
		this.organizations = organizations;
	}

	/**
	 * Gets the observed properties.
	 *
	 * @return the observed properties
	 */
	public List<Vocabulary> getObservedProperties() {
		return observedProperties;
	}

	/**
	 * Sets the observed properties.
	 *
	 * @param observedProperties
	 *            the new observed properties
	 */
	public void setObservedProperties(
			final List<Vocabulary> observedProperties) {
		// Many fields here share the element type Vocabulary, so the compiler cannot catch a
		// vocabulary list passed to the wrong setter. Match the setter name to what the list
		// holds.
		this.observedProperties = observedProperties;
	}

	/**
	 * Gets the dimensionality instances.
	 *
	 * @return the dimensionality instances
	 */
	public List<Vocabulary> getDimensionalityInstances() {
		return dimensionalityInstances;
	}

	/**
	 * Sets the dimensionality instances.
	 *
	 * @param dimensionalityInstances
	 *            the new dimensionality instances
	 */
	public void setDimensionalityInstances(
			final List<Vocabulary> dimensionalityInstances) {
		// The dimensionality instances and timelines are separate lists. Setting one leaves the
		// other as it was.
		this.dimensionalityInstances = dimensionalityInstances;
	}

	/**
	 * Gets the dimensionality timelines.
	 *
	 * @return the dimensionality timelines
	 */
	public List<Vocabulary> getDimensionalityTimelines() {
		return dimensionalityTimelines;
	}

	/**
	 * Sets the dimensionality timelines.
	 *
	 * @param dimensionalityTimelines
	 *            the new dimensionality timelines
	 */
	public void setDimensionalityTimelines(
			final List<Vocabulary> dimensionalityTimelines) {
		this.dimensionalityTimelines = dimensionalityTimelines;
	}

	/**
	 * Gets the units.
	 *
	 * @return the units
	 */
	public List<Vocabulary> getUnits() {
		return units;
	}

	/**
	 * Sets the units.
	 *
	 * @param units
	 *            the new units
	 */
	public void setUnits(final List<Vocabulary> units) {
		this.units = units;
	}

	/**
	 * Gets the computation types.
	 *
	 * @return the computation types
	 */
	public List<Vocabulary> getComputationTypes() {
		return computationTypes;
	}

	/**
	 * Sets the computation types.
	 *
	 * @param computationTypes
	 *            the new computation types
	 */
	public void setComputationTypes(final List<Vocabulary> computationTypes) {
		// These computation types are Vocabulary entries, while the computations field holds
		// Computation objects. Both are set independently, and nothing here keeps them consistent.
		this.computationTypes = computationTypes;
	}

	/**
	 * Gets the vertical srs list.
	 *
	 * @return the vertical srs list
	 */
	public List<Vocabulary> getVerticalSrsList() {
		return verticalSrsList;
	}

	/**
	 * Sets the vertical srs list.
	 *
	 * @param verticalSrsList
	 *            the new vertical srs list
	 */
	public void setVerticalSrsList(final List<Vocabulary> verticalSrsList) {
		// The vertical and plain srs lists are independent fields of the same type. Swapping the
		// two setter calls would compile without complaint.
		this.verticalSrsList = verticalSrsList;
	}

	/**
	 * Gets the srs list.
	 *
	 * @return the srs list
	 */
	public List<Vocabulary> getSrsList() {
		return srsList;
	}

	/**
	 * Sets the srs list.
	 *
	 * @param srsList
	 *            the new srs list
	 */
	public void setSrsList(final List<Vocabulary> srsList) {
		this.srsList = srsList;
	}

	/**
	 * Gets the instrument types.
	 *
	 * @return the instrument types
	 */
	public List<Vocabulary> getInstrumentTypes() {
		return instrumentTypes;
	}

	/**
	 * Sets the instrument types.
	 *
	 * @param instrumentTypes
	 *            the new instrument types
	 */
	public void setInstrumentTypes(final List<Vocabulary> instrumentTypes) {
		// Instrument types are Vocabulary entries, and the instruments field holds Instrument
		// objects. Nothing here ties an instrument to an entry in this list.
		this.instrumentTypes = instrumentTypes;
	}

	/**
	 * Gets the instruments.
	 *
	 * @return the instruments
	 */
	public List<Instrument> getInstruments() {
		return instruments;
	}

	/**
	 * Sets the instruments.
	 *
	 * @param instruments
	 *            the new instruments
	 */
	public void setInstruments(final List<Instrument> instruments) {
		this.instruments = instruments;
	}

	/**
	 * Gets the statuses.
	 *
	 * @return the statuses
	 */
	public List<Vocabulary> getStatuses() {
		return statuses;
	}

	/**
	 * Sets the statuses.
	 *
	 * @param statuses
	 *            the new statuses
	 */
	public void setStatuses(final List<Vocabulary> statuses) {
		this.statuses = statuses;
	}

	/**
	 * Gets the platforms.
	 *
	 * @return the platforms
	 */
	public List<Platform> getPlatforms() {
		return platforms;
	}

	/**
	 * Sets the platforms.
	 *
	 * @param platforms
	 *            the new platforms
	 */
	public void setPlatforms(final List<Platform> platforms) {
		// Platforms and platform types are set separately. A platform whose type is missing from
		// the platform types list is still stored.
		this.platforms = platforms;
	}

	/**
	 * Gets the platform types.
	 *
	 * @return the platform types
	 */
	public List<Vocabulary> getPlatformTypes() {
		return platformTypes;
	}

	/**
	 * Sets the platform types.
	 *
	 * @param platformTypes
	 *            the new platform types
	 */
	public void setPlatformTypes(final List<Vocabulary> platformTypes) {
		this.platformTypes = platformTypes;
	}

	/**
	 * Gets the parties.
	 *
	 * @return the parties
	 */
	public List<Party> getParties() {
		return parties;
	}

	/**
	 * Sets the parties.
	 *
	 * @param parties
	 *            the new parties
	 */
	public void setParties(final List<Party> parties) {
		this.parties = parties;
	}

	/**
	 * Gets the roles.
	 *
	 * @return the roles
	 */
	public List<Vocabulary> getRoles() {
		return roles;
	}

	/**
	 * Sets the roles.
	 *
	 * @param roles
	 *            the new roles
	 */
	public void setRoles(final List<Vocabulary> roles) {
		// Roles and related observation roles are two different Vocabulary lists. Setting one does
		// not affect the other.
		this.roles = roles;
	}

	/**
	 * Gets the operations.
	 *
	 * @return the operations
	 */
	public List<Operation> getOperations() {
		return operations;
	}

	/**
	 * Sets the operations.
	 *
	 * @param operations
	 *            the new operations
	 */
	public void setOperations(final List<Operation> operations) {
		this.operations = operations;
	}

	/**
	 * Gets the projects.
	 *
	 * @return the projects
	 */
	public List<Project> getProjects() {
		return projects;
	}

	/**
	 * Sets the projects.
	 *
	 * @param projects
	 *            the new projects
	 */
	public void setProjects(final List<Project> projects) {
		this.projects = projects;
	}

	/**
	 * Gets the observation collections.
	 *
	 * @return the observation collections
	 */
	public List<ObservationCollection> getObservationCollections() {
		return observationCollections;
	}

	/**
	 * Sets the observation collections.
	 *
	 * @param observationCollections
	 *            the new observation collections
	 */
	public void setObservationCollections(
			final List<ObservationCollection> observationCollections) {
		// Since this class is IsSerializable, every element type in these lists must itself be
		// serializable by GWT RPC, or sending the object fails.
		this.observationCollections = observationCollections;
	}

	/**
	 * Gets the computations.
	 *
	 * @return the computations
	 */
	public List<Computation> getComputations() {
		return computations;
	}

	/**
	 * Sets the computations.
	 *
	 * @param computations
	 *            the new computations
	 */
	public void setComputations(final List<Computation> computations) {
		this.computations = computations;
	}

	/**
	 * Gets the acquisitions.
	 *
	 * @return the acquisitions
	 */
	public List<Acquisition> getAcquisitions() {
		return acquisitions;
	}

	/**
	 * Sets the acquisitions.
	 *
	 * @param acquisitions
	 *            the new acquisitions
	 */
	public void setAcquisitions(final List<Acquisition> acquisitions) {
		this.acquisitions = acquisitions;
	}

	/**
	 * Gets the procedures.
	 *
	 * @return the procedures
	 */
	public List<Vocabulary> getProcedures() {
		return procedures;
	}

	/**
	 * Sets the procedures.
	 *
	 * @param procedures
	 *            the new procedures
	 */
	public void setProcedures(final List<Vocabulary> procedures) {
		this.procedures = procedures;
	}

	/**
	 * Gets the features of interest.
	 *
	 * @return the features of interest
	 */
	public List<Vocabulary> getFeaturesOfInterest() {
		return featuresOfInterest;
	}

	/**
	 * Sets the features of interest.
	 *
	 * @param featuresOfInterest
	 *            the new features of interest
	 */
	public void setFeaturesOfInterest(final List<Vocabulary> featuresOfInterest) {
		this.featuresOfInterest = featuresOfInterest;
	}

	/**
	 * Gets the result accumulations.
	 *
	 * @return the result accumulations
	 */
	public List<Vocabulary> getResultAccumulations() {
		return resultAccumulations;
	}

	/**
	 * Sets the result accumulations.
	 *
	 * @param resultAccumulations
	 *            the new result accumulations
	 */
	public void setResultAccumulations(
			final List<Vocabulary> resultAccumulations) {
		this.resultAccumulations = resultAccumulations;
	}

	/**
	 * Gets the related observation roles.
	 *
	 * @return the related observation roles
	 */
	public List<Vocabulary> getRelatedObservationRoles() {
		return relatedObservationRoles;
	}

	/**
	 * Sets the related observation roles.
	 *
	 * @param relatedObservationRoles
	 *            the new related observation roles
	 */
	public void setRelatedObservationRoles(
			final List<Vocabulary> relatedObservationRoles) {
		this.relatedObservationRoles = relatedObservationRoles;
	}

	/**
	 * Gets the service functions.
	 *
	 * @return the service functions
	 */
	public List<Vocabulary> getServiceFunctions() {
		return serviceFunctions;
	}

	/**
	 * Sets the service functions.
	 *
	 * @param serviceFunctions
	 *            the new service functions
	 */
	public void setServiceFunctions(final List<Vocabulary> serviceFunctions) {
		this.serviceFunctions = serviceFunctions;
	}

	/**
	 * Gets the result data formats.
	 *
	 * @return the result data formats
	 */
	public List<Vocabulary> getResultDataFormats() {
		return resultDataFormats;
	}

	/**
	 * Sets the result data formats.
	 *
	 * @param resultDataFormats
	 *            the new result data formats
	 */
	public void setResultDataFormats(final List<Vocabulary> resultDataFormats) {
		this.resultDataFormats = resultDataFormats;
	}

	/**
	 * Gets the process capabilities.
	 *
	 * @return the process capabilities
	 */
	public List<Vocabulary> getProcessCapabilities() {
		return processCapabilities;
	}

	/**
	 * Sets the process capabilities.
	 *
	 * @param processCapabilities
	 *            the new process capabilities
	 */
	public void setProcessCapabilities(
			final List<Vocabulary> processCapabilities) {
		this.processCapabilities = processCapabilities;
	}

	/**
	 * Gets the licences.
	 *
	 * @return the licences
	 */
	public List<Vocabulary> getLicences() {
		return licences;
	}

	/**
	 * Sets the licences.
	 *
	 * @param licences
	 *            the new licences
	 */
	public void setLicences(final List<Vocabulary> licences) {
		this.licences = licences;
	}

	/**
	 * Gets the projections.
	 *
	 * @return the projections
	 */
	public List<Vocabulary> getProjections() {
		return projections;
	}

	/**
	 * Sets the projections.
	 *
	 * @param projections
	 *            the new projections
	 */
	public void setProjections(final List<Vocabulary> projections) {
		// These projections and components are plain Vocabulary lists. No link is kept to any
		// VectorRepresentation holding lists of the same type.
		this.projections = projections;
	}

	/**
	 * Gets the components.
	 *
	 * @return the components
	 */
	public List<Vocabulary> getComponents() {
		return components;
	}

	/**
	 * Sets the components.
	 *
	 * @param components
	 *            the new components
	 */
	public void setComponents(final List<Vocabulary> components) {
		this.components = components;
	}

	/**
	 * Gets the compressed representations.
	 *
	 * @return the compressed representations
	 */
	public List<Vocabulary> getCompressedRepresentations() {
		return compressedRepresentations;
	}

	/**
	 * Sets the compressed representations.
	 *
	 * @param compressedRepresentations
	 *            the new compressed representations
	 */
	public void setCompressedRepresentations(
			final List<Vocabulary> compressedRepresentations) {
		this.compressedRepresentations = compressedRepresentations;
	}

	/**
	 * Gets the qualifiers.
	 *
	 * @return the qualifiers
	 */
	public List<Vocabulary> getQualifiers() {
		return qualifiers;
	}

	/**
	 * Sets the qualifiers.
	 *
	 * @param qualifiers
	 *            the new qualifiers
	 */
	public void setQualifiers(final List<Vocabulary> qualifiers) {
		// As with every setter here, a later call replaces the whole list rather than adding to
		// it.
		this.qualifiers = qualifiers;
	}

}
