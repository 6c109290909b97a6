/*
 * Declares the synchronous GWT RPC service that supplies FormRow lists for the search forms and
 * data provider screens. Most lookups take the current selections from other parts of the form as
 * id arrays plus a list of date pairs for time periods. getTimePeriod works the other way round
 * and returns a single date pair for the given id selections. Client code calls it through
 * FormDatasourceServiceAsync, never directly.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.Date;
import java.util.List;

/**
 * The client proxy sends its calls to this path, resolved against the GWT module's base URL. The
 * server-side servlet must be mapped to the same path.
 */
@RemoteServiceRelativePath("formDataSource")
public interface FormDatasourceService extends RemoteService {
	public List<FormRow> getParticipatingOrganizations();
	public List<FormRow> getParticipatingProjects();
	public List<FormRow> getParticipatingCollections();
	public List<FormRow> getAllEntries();
	public List<FormRow> getAllOntologyEntries();
	public List<FormRow> getAllSupportingVocabulariesEntries();
	public List<FormRow> getGroundStations();
	public List<FormRow> getPhenomenons(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getMeasurands(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getQualifiers(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date,Date>> timePeriods);
	/**
	 * Extends the filters of the three preceding methods with phenomenon, measurand and qualifier
	 * ids.
	 */
	public List<FormRow> getObservedProperties(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date,Date>> timePeriods, String[] phenomenonIds, String[] measurandIds, String[] qualifierIds);
	public List<FormRow> getAssetTypes(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getPlatforms(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getProjects(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date,Date>> timePeriods);
	/**
	 * Follows the same pattern: the filters of the three preceding methods plus instrument type,
	 * computation type, platform and project ids.
	 */
	public List<FormRow> getAssets(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date,Date>> timePeriods, String[] instrumentTypeIds, String[] computationTypeIds, String[] platformIds, String[] projectIds);
	public List<FormRow> getFeatureOfInterests(String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getDimentionalities(String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, List<Tuple<Date,Date>> timePeriods);
	/**
	 * Takes the filters of the two preceding methods plus feature-of-interest ids and two kinds of
	 * dimentionality ids.
	 */
	public List<FormRow> getObservationCollections(String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, List<Tuple<Date,Date>> timePeriods, String[] featureOfInterestIds, String[] dimentionalityTimelineIds, String[] dimentionalityInstanceIds);
	/**
	 * Returns one date pair rather than rows; unlike the lookups above, it takes no time periods
	 * as input.
	 */
	public Tuple<Date, Date> getTimePeriod(String[] instrumentIds, String[] computationIds,
			String[] observedPropertyIds, String[] observationCollectionIds);
	/**
	 * Scoped by an admin id, unlike getAllDataProviderEntries below.
	 */
	public List<FormRow> getDataProviderEntries(String adminId);
	public List<FormRow> getAllDataProviderEntries();

}
