/*
 * Declares the asynchronous interface that client code calls for the form data service. Each
 * method returns void, takes the synchronous method's parameters in the same order, and adds a
 * trailing AsyncCallback typed with the synchronous return type. Results therefore arrive later,
 * so code that fills a form field from them must do so inside the callback. The nested Util class
 * caches a single proxy built with GWT.create and returns it to every caller.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.Date;
import java.util.List;

public interface FormDatasourceServiceAsync  {
	/**
	 * These no-argument lookups each deliver a list of FormRow to the callback.
	 */
	public void getParticipatingOrganizations(AsyncCallback<List<FormRow>> callback);
	public void getParticipatingProjects(AsyncCallback<List<FormRow>> callback);
	public void getParticipatingCollections(AsyncCallback<List<FormRow>> callback);
	public void getAllEntries(AsyncCallback<List<FormRow>> callback);
	public void getAllOntologyEntries(AsyncCallback<List<FormRow>> callback);
	public void getAllSupportingVocabulariesEntries(AsyncCallback<List<FormRow>> callback);
	public void getGroundStations(AsyncCallback<List<FormRow>> callback);
	/**
	 * GWT RPC serializes the id arrays and the time-period list when the method is called.
	 * Changing them on the client afterwards does not alter the request already sent.
	 */
	public void getPhenomenons(String[] instrumentIds, String[] computationIds,
			String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getMeasurands(String[] instrumentIds, String[] computationIds,
			String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getQualifiers(String[] instrumentIds, String[] computationIds,
			String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getObservedProperties(String[] instrumentIds, String[] computationIds,
			String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods, String[] phenomenonIds,
			String[] measurandIds, String[] qualifierIds, AsyncCallback<List<FormRow>> callback);
	public void getAssetTypes(String[] observedPropertyIds, String[] observationCollectionIds,
			List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getPlatforms(String[] observedPropertyIds, String[] observationCollectionIds,
			List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getProjects(String[] observedPropertyIds, String[] observationCollectionIds,
			List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getAssets(String[] observedPropertyIds, String[] observationCollectionIds,
			List<Tuple<Date, Date>> timePeriods, String[] instrumentTypeIds, String[] computationTypeIds,
			String[] platformIds, String[] projectIds, AsyncCallback<List<FormRow>> callback);
	public void getFeatureOfInterests(String[] instrumentIds, String[] computationIds,
			String[] observedPropertyIds, List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getDimentionalities(String[] instrumentIds, String[] computationIds,
			String[] observedPropertyIds, List<Tuple<Date, Date>> timePeriods, AsyncCallback<List<FormRow>> callback);
	public void getObservationCollections(String[] instrumentIds, String[] computationIds,
			String[] observedPropertyIds, List<Tuple<Date, Date>> timePeriods, String[] featureOfInterestIds,
			String[] dimentionalityTimelineIds, String[] dimentionalityInstanceIds, AsyncCallback<List<FormRow>> callback);
	/**
	 * This is the only call here whose callback receives a date pair instead of a FormRow list.
	 */
	public void getTimePeriod(String[] instrumentIds, String[] computationIds,
			String[] observedPropertyIds, String[] observationCollectionIds, AsyncCallback<Tuple<Date,Date>> callback);
	/**
	 * Sends adminId as a filter; getAllDataProviderEntries below takes no such filter.
	 */
	public void getDataProviderEntries(String adminId, AsyncCallback<List<FormRow>> callback);
	public void getAllDataProviderEntries(AsyncCallback<List<FormRow>> callback);
	
	/**
	 * Utility class to get the RPC Async interface from client-side code
	 */
	public static final class Util { 
		/**
		 * The shared proxy, created on first use.
		 */
		private static FormDatasourceServiceAsync instance;

		/**
		 * Unsynchronized lazy creation is enough, because GWT client code runs on the browser's
		 * single thread.
		 */
		public static final FormDatasourceServiceAsync getInstance(){
			if ( instance == null ) {
				// GWT.create is given the synchronous FormDatasourceService interface and
				// generates the async proxy, so the cast succeeds.
				instance = (FormDatasourceServiceAsync) GWT.create( FormDatasourceService.class );
			}
			return instance;
		}

		private Util() {
			// Utility class should not be instanciated
		}
	}
}
