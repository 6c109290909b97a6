package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.Date;
import java.util.List;

@RemoteServiceRelativePath("formDataSource")
public interface FormDatasourceService extends RemoteService {
	public List<FormRow> getParticipatingOrganizations();
	public List<FormRow> getParticipatingProjects();
	public List<FormRow> getParticipatingCollections();
	public List<FormRow> getAllEntries();
	public List<FormRow> getAllOntologyEntries();
	public List<FormRow> getAllSupportingVocabulariesEntries();
	public List<FormRow> getGroundStations();
	public List<FormRow> getPhenomenons(String[] ids, String[] names, String[] collections, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getMeasurands(String[] ids, String[] names, String[] collections, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getQualifiers(String[] ids, String[] names, String[] collections, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getObservedProperties(String[] ids, String[] names, String[] collections, List<Tuple<Date,Date>> timePeriods, String[] qualifiers, String[] phenomenons, String[] measurands);
	public List<FormRow> getAssetTypes(String[] ids, String[] names, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getPlatforms(String[] ids, String[] names, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getProjects(String[] ids, String[] names, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getAssets(String[] ids, String[] names, List<Tuple<Date,Date>> timePeriods, String[] platforms, String[] assetTypes, String[] projects, String[] groundstations);
	public List<FormRow> getFeatureOfInterests(String[] ids, String[] names, String[] collections, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getDimentionalities(String[] ids, String[] names, String[] collections, List<Tuple<Date,Date>> timePeriods);
	public List<FormRow> getObservationCollections(String[] ids, String[] names, String[] collections, List<Tuple<Date,Date>> timePeriods, String[] qualifiers, String[] phenomenons, String[] measurands);
	public Tuple<Date, Date> getTimePeriod(String[] ids, String[] names,
			String[] platforms, String[] projects);
	public List<FormRow> getDataProviderEntries(String dataProvider);
	public List<FormRow> getAllDataProviderEntries();

}
