/*
 * Client-side async view of DataAccessService, the interface through which browser code calls the
 * service. Each method repeats the synchronous signature, with the return value moved into a final
 * AsyncCallback parameter, and returns void. Results therefore arrive later in onSuccess, and RPC
 * or server failures arrive in onFailure, so code after a call must not expect the result yet.
 * Names, parameter lists and callback types must match DataAccessService one for one, because GWT
 * checks the pair when it generates the proxy from the synchronous interface.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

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
 * The async counterpart of <code>DataAccessService</code>.
 */
public interface DataAccessServiceAsync {

	/**
	 * The callback receives the same List<String> the synchronous method returns. When several
	 * requests are pending, each callback fires when its own response arrives, so they may
	 * complete in any order.
	 */
	void getDataProviderNamespaces(String adminId, AsyncCallback<List<String>> callback);
	void getAllNamespaces(AsyncCallback<List<String>> callback);
	/**
	 * The callback type is fully qualified because a plain Process would name java.lang.Process.
	 */
	void getProcedure(String procedureId, AsyncCallback<eu.bratavex.espas.gui.shared.Process> callback);
	void getObservationCollection(String observationCollectionId, AsyncCallback<ObservationCollection> callback);
	void getOrganizations(AsyncCallback<List<Organization>> callback);
	/**
	 * Single-record calls like this one hand the record to onSuccess. What arrives for an unknown
	 * identifier is not fixed by this interface.
	 */
	void getIndividual(String individualId, AsyncCallback<Individual> callback);
	void getParties(AsyncCallback<List<Party>> callback);
	void getRoles(AsyncCallback<List<Vocabulary>> callback);
	void getVerticalSrs(AsyncCallback<List<Vocabulary>> callback);
	void getSrs(AsyncCallback<List<Vocabulary>> callback);
	void getOrganization(String organizationId, AsyncCallback<Organization> callback);
	void getStatuses(AsyncCallback<List<Vocabulary>> callback);
	void getProjects(AsyncCallback<List<Project>> callback);
	void getProject(String projectId, AsyncCallback<Project> callback);
	void getPlatformTypes(AsyncCallback<List<Vocabulary>> callback);
	void getPlatform(String platformId, AsyncCallback<Platform> callback);
	void getInstrumentTypes(AsyncCallback<List<Vocabulary>> callback);
	void getInstruments(AsyncCallback<List<Instrument>> callback);
	void getInstrument(String instrumentId, AsyncCallback<Instrument> callback);
	void getPlatforms(AsyncCallback<List<Platform>> callback);
	void getOperations(AsyncCallback<List<Operation>> callback);
	void getOperation(String operationId, AsyncCallback<Operation> callback);
	void getComputationTypes(AsyncCallback<List<Vocabulary>> callback);
	void getObservedProperties(AsyncCallback<List<Vocabulary>> callback);
	void getDimensionalityInstances(AsyncCallback<List<Vocabulary>> callback);
	void getDimensionalityTimelines(AsyncCallback<List<Vocabulary>> callback);
	void getUnits(AsyncCallback<List<Vocabulary>> callback);
	void getComputation(String computationId, AsyncCallback<Computation> callback);
	void getObservationCollections(AsyncCallback<List<ObservationCollection>> callback);
	void getComputations(AsyncCallback<List<Computation>> callback);
	void getAcquisitions(AsyncCallback<List<Acquisition>> callback);
	void getCompositeProcess(String compositeProcessId, AsyncCallback<CompositeProcess> callback);
	void getAcquisition(String acquisitionId, AsyncCallback<Acquisition> callback);
	void getProcedures(AsyncCallback<List<Vocabulary>> callback);
	void getFeatureOfInterests(AsyncCallback<List<Vocabulary>> callback);
	void getResultAccumulations(AsyncCallback<List<Vocabulary>> callback);
	void getRelatedObservationRoles(AsyncCallback<List<Vocabulary>> callback);
	void getServiceFunctions(AsyncCallback<List<Vocabulary>> callback);
	void getResultDataFormats(AsyncCallback<List<Vocabulary>> callback);
	void getProcessCapabilities(AsyncCallback<List<Vocabulary>> callback);
	/**
	 * The handler must be typed AsyncCallback<List<User>>, since this list carries User records
	 * rather than Vocabulary entries.
	 */
	void getDataProviderUsers(AsyncCallback<List<User>> callback);
	void getLicences(AsyncCallback<List<Vocabulary>> callback);
	void getComponents(AsyncCallback<List<Vocabulary>> callback);
	void getProjections(AsyncCallback<List<Vocabulary>> callback);
	void getCompressedRepresentations(AsyncCallback<List<Vocabulary>> callback);
	void getQualifiers(AsyncCallback<List<Vocabulary>> callback);
	/**
	 * The type parameter must read Map<String, Integer>, exactly as the synchronous return type; a
	 * mismatch is reported when GWT compiles the module.
	 */
	void getSummaryOfEntries(AsyncCallback<Map<String, Integer>> callback);
	/**
	 * Among the list calls, only this one and getDataProviderNamespaces pass an argument before
	 * the callback.
	 */
	void getOperationalModesForInstrument(String instrumentId, AsyncCallback<List<OperationalMode>> callback);
	void getStoreData(AsyncCallback<StoreData> callback);
	void getDataProviderPolicies(AsyncCallback<List<DataProviderPolicies>> callback);
	/**
	 * Each ...ById call below sends one identifier and gets one record back; callers needing
	 * several records issue one call per identifier, each with its own callback.
	 */
	void getObservedPropertyById(String observedPropertyId, AsyncCallback<ObservedProperty> callback);
	void getCompositeObservedPropertyById(String compositeObservedPropertyId, AsyncCallback<CompositeObservedProperty> callback);
	void getPhenomenonById(String phenomenonId, AsyncCallback<Vocabulary> callback);
	void getMeasurandById(String measurandId, AsyncCallback<Vocabulary> callback);
	void getQualifierById(String qualifierId, AsyncCallback<Vocabulary> callback);
	void getInteractionById(String interactionId, AsyncCallback<Vocabulary> callback);
	void getPropagationModeById(String propagationModeId, AsyncCallback<Vocabulary> callback);
	void getComponentById(String componentId, AsyncCallback<Vocabulary> callback);
	void getCompressedRepresentationById(String compressedRepresentationId, AsyncCallback<Vocabulary> callback);
	void getComputationTypeById(String computationTypeId, AsyncCallback<Vocabulary> callback);
	void getCrsById(String crsId, AsyncCallback<Vocabulary> callback);
	void getDimensionalityInstanceById(String dimensionalityInstanceId, AsyncCallback<Vocabulary> callback);
	void getDimensionalityTimelineById(String dimensionalityTimelineId, AsyncCallback<Vocabulary> callback);
	void getLicenceById(String licenceId, AsyncCallback<Vocabulary> callback);
	void getFeatureOfInterestById(String featureOfInterestId, AsyncCallback<Vocabulary> callback);
	void getInstrumentTypeById(String instrumentTypeId, AsyncCallback<Vocabulary> callback);
	void getPlatformTypeById(String platformTypeId, AsyncCallback<Vocabulary> callback);
	void getProjectionById(String projectionId, AsyncCallback<Vocabulary> callback);
	void getRelatedObservationRoleById(String relatedObservationRoleId, AsyncCallback<Vocabulary> callback);
	void getRelatedPartyRoleById(String relatedPartyRoleId, AsyncCallback<Vocabulary> callback);
	void getResultAccumulationById(String resultAccumulationId, AsyncCallback<Vocabulary> callback);
	void getResultDataFormatById(String resultDataFormatId, AsyncCallback<Vocabulary> callback);
	void getServiceFunctionById(String serviceFunctionId, AsyncCallback<Vocabulary> callback);
	void getStatusById(String statusId, AsyncCallback<Vocabulary> callback);
	/**
	 * Adding a method here without its synchronous twin in DataAccessService, or the reverse,
	 * makes GWT's async proxy generation fail.
	 */
	void getUnitById(String unitId, AsyncCallback<Vocabulary> callback);
}
