/*
 * Declares the synchronous GWT RPC contract, at the "dataAccess" path, for reading registered
 * records and controlled vocabularies. Most methods either list records or Vocabulary entries
 * without arguments, or fetch one item by an identifier string. DataAccessServiceAsync must mirror
 * every method here with the same name and parameters plus a trailing callback, since GWT pairs
 * the two interfaces by that rule, so a change here needs the matching change there. All argument
 * and return types must be serializable for GWT RPC.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.CompositeObservedProperty;
import eu.bratavex.espas.gui.shared.CompositeProcess;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.DataProviderPolicies;
import eu.bratavex.espas.gui.shared.Individual;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.ObservedProperty;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.OperationalMode;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.Party;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.Project;
import eu.bratavex.espas.gui.shared.StoreData;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.List;
import java.util.Map;

/**
 * The client side stub for the RPC service that reads registered entries and vocabularies.
 */
@RemoteServiceRelativePath("dataAccess")
public interface DataAccessService extends RemoteService {

	/**
	 * Takes an administrator identifier, while getAllNamespaces takes no argument.
	 */
	List<String> getDataProviderNamespaces(String adminId);
	List<String> getAllNamespaces();
	/**
	 * The return type is written fully qualified because a plain Process would resolve to
	 * java.lang.Process, which every Java file sees without an import.
	 */
	eu.bratavex.espas.gui.shared.Process getProcedure(String procedureId);
	ObservationCollection getObservationCollection(String observationCollectionId);
	List<Organization> getOrganizations();
	Individual getIndividual(String individualId);
	List<Party> getParties();
	List<Vocabulary> getRoles();
	List<Vocabulary> getVerticalSrs();
	List<Vocabulary> getSrs();
	Organization getOrganization(String organizationId);
	List<Vocabulary> getStatuses();
	List<Project> getProjects();
	Project getProject(String projectId);
	List<Vocabulary> getPlatformTypes();
	Platform getPlatform(String platformId);
	List<Vocabulary> getInstrumentTypes();
	List<Instrument> getInstruments();
	Instrument getInstrument(String instrumentId);
	List<Platform> getPlatforms();
	List<Operation> getOperations();
	Operation getOperation(String operationId);
	List<Vocabulary> getComputationTypes();
	List<Vocabulary> getObservedProperties();
	List<Vocabulary> getDimensionalityInstances();
	List<Vocabulary> getDimensionalityTimelines();
	List<Vocabulary> getUnits();
	Computation getComputation(String computationId);
	List<ObservationCollection> getObservationCollections();
	List<Computation> getComputations();
	List<Acquisition> getAcquisitions();
	CompositeProcess getCompositeProcess(String compositeProcessId);
	Acquisition getAcquisition(String acquisitionId);
	List<Vocabulary> getProcedures();
	List<Vocabulary> getFeatureOfInterests();
	List<Vocabulary> getResultAccumulations();
	List<Vocabulary> getRelatedObservationRoles();
	List<Vocabulary> getServiceFunctions();
	List<Vocabulary> getResultDataFormats();
	List<Vocabulary> getProcessCapabilities();
	/**
	 * Returns User records, not Vocabulary entries like the argument-free lists around it.
	 */
	List<User> getDataProviderUsers();
	List<Vocabulary> getLicences();
	List<Vocabulary> getComponents();
	List<Vocabulary> getProjections();
	List<Vocabulary> getCompressedRepresentations();
	List<Vocabulary> getQualifiers();
	/**
	 * Returns a map from string keys to integer counts rather than record objects.
	 */
	Map<String, Integer> getSummaryOfEntries();
	/**
	 * Apart from getDataProviderNamespaces, this is the only list method here that is narrowed by
	 * an argument.
	 */
	List<OperationalMode> getOperationalModesForInstrument(String instrumentId);
	StoreData getStoreData();
	List<DataProviderPolicies> getDataProviderPolicies();
	/**
	 * From here on, each ...ById method returns one record for an identifier string, most of them
	 * a Vocabulary entry; this interface fixes no result for an unknown identifier.
	 */
	ObservedProperty getObservedPropertyById(String observedPropertyId);
	CompositeObservedProperty getCompositeObservedPropertyById(String compositeObservedPropertyId);
	Vocabulary getPhenomenonById(String phenomenonId);
	Vocabulary getMeasurandById(String measurandId);
	Vocabulary getQualifierById(String qualifierId);
	Vocabulary getInteractionById(String interactionId);
	Vocabulary getPropagationModeById(String propagationModeId);
	Vocabulary getComponentById(String componentId);
	Vocabulary getCompressedRepresentationById(String compressedRepresentationId);
	Vocabulary getComputationTypeById(String computationTypeId);
	Vocabulary getCrsById(String crsId);
	Vocabulary getDimensionalityInstanceById(String dimensionalityInstanceId);
	Vocabulary getDimensionalityTimelineById(String dimensionalityTimelineId);
	Vocabulary getLicenceById(String licenceId);
	Vocabulary getFeatureOfInterestById(String featureOfInterestId);
	Vocabulary getInstrumentTypeById(String instrumentTypeId);
	Vocabulary getPlatformTypeById(String platformTypeId);
	Vocabulary getProjectionById(String projectionId);
	Vocabulary getRelatedObservationRoleById(String relatedObservationRoleId);
	Vocabulary getRelatedPartyRoleById(String relatedPartyRoleId);
	Vocabulary getResultAccumulationById(String resultAccumulationId);
	Vocabulary getResultDataFormatById(String resultDataFormatId);
	Vocabulary getServiceFunctionById(String serviceFunctionId);
	Vocabulary getStatusById(String statusId);
	Vocabulary getUnitById(String unitId);
}
