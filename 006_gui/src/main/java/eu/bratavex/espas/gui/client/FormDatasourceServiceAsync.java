package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.Date;
import java.util.List;

public interface FormDatasourceServiceAsync  {
	public void getParticipatingOrganizations(AsyncCallback<List<FormRow>> callback);
	public void getParticipatingProjects(AsyncCallback<List<FormRow>> callback);
	public void getParticipatingCollections(AsyncCallback<List<FormRow>> callback);
	public void getAllEntries(AsyncCallback<List<FormRow>> callback);
	public void getAllOntologyEntries(AsyncCallback<List<FormRow>> callback);
	public void getAllSupportingVocabulariesEntries(AsyncCallback<List<FormRow>> callback);
	public void getGroundStations(AsyncCallback<List<FormRow>> callback);
	public void getPhenomenons(String[] ids, String[] names,
			String[] collections, List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getMeasurands(String[] ids, String[] names,
			String[] collections, List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getQualifiers(String[] ids, String[] names,
			String[] collections, List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getObservedProperties(String[] ids, String[] names,
			String[] collections, List<Tuple<Date, Date>> timePeriods, String[] qualifiers,
			String[] phenomenons, String[] measurands, AsyncCallback<List<FormRow>> callback);
	public void getAssetTypes(String[] ids, String[] names,
			List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getPlatforms(String[] ids, String[] names,
			List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getProjects(String[] ids, String[] names,
			List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getAssets(String[] ids, String[] names,
			List<Tuple<Date, Date>> timePeriods, String[] platforms, String[] assetTypes,
			String[] projects, String[] groundstations, AsyncCallback<List<FormRow>> callback);
	public void getFeatureOfInterests(String[] ids, String[] names,
			String[] collections, List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getDimentionalities(String[] ids, String[] names,
			String[] collections, List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getObservationCollections(String[] ids, String[] names,
			String[] collections, List<Tuple<Date, Date>> timePeriods, String[] qualifiers,
			String[] phenomenons, String[] measurands, AsyncCallback<List<FormRow>> callback);
	public void getTimePeriod(String[] ids, String[] names,
			String[] platforms, String[] projects, AsyncCallback<Tuple<Date,Date>> callback);
	public void getDataProviderEntries(String dataProvider, AsyncCallback<List<FormRow>> callback);
	public void getAllDataProviderEntries(AsyncCallback<List<FormRow>> callback);
	
	/**
	 * Utility class to get the RPC Async interface from client-side code
	 */
	public static final class Util { 
		private static FormDatasourceServiceAsync instance;

		public static final FormDatasourceServiceAsync getInstance(){
			if ( instance == null ) {
				instance = (FormDatasourceServiceAsync) GWT.create( FormDatasourceService.class );
			}
			return instance;
		}

		private Util() {
			// Utility class should not be instanciated
		}
	}
}
