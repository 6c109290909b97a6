/*
 * Answers the GUI's form lookups over GWT RPC by passing every call to a core object taken from
 * the Spring web application context. init fetches the bean named
 * "espas.gui.formDataSourceServiceCore" once. Each RPC method then hands its arguments to the
 * method of the same name on that core and returns the core's list or tuple as it is. Nothing is
 * filtered, cached or converted here, so the meaning of the arguments and the contents of the
 * results are settled by the core. init must finish before any RPC method runs, because until then
 * the core field is null.
 */
package eu.bratavex.espas.gui.server.formdatasource;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.FormDatasourceService;
import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.Date;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class FormDataSourceServiceImpl extends RemoteServiceServlet implements FormDatasourceService {
	
	/**
	 * Assigned once in init and only read after that, so every request this servlet instance
	 * handles shares the same core.
	 */
	private FormDataSourceServiceCore formDataSourceServiceCore = null;

	
	/**
	 * super.init comes first because getServletContext relies on the config it stores. Without it
	 * the context lookup below has nothing to work with.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Finds the root Spring context that the web application registered in its servlet
		// context. The named bean must be defined there, or init fails before any RPC call can be
		// served.
		ApplicationContext datasourceContext = WebApplicationContextUtils.getWebApplicationContext( getServletContext() );
		// The cast requires the bean to be a FormDataSourceServiceCore; a bean of another type
		// raises ClassCastException and init fails.
		formDataSourceServiceCore = (FormDataSourceServiceCore) datasourceContext.getBean( "espas.gui.formDataSourceServiceCore" );
	}

	
	@Override
	public List<FormRow> getParticipatingOrganizations() {
		return formDataSourceServiceCore.getParticipatingOrganizations();
	}

	@Override
	public List<FormRow> getParticipatingProjects() {
		return formDataSourceServiceCore.getParticipatingProjects();
	}

	@Override
	public List<FormRow> getParticipatingCollections() {
		return formDataSourceServiceCore.getParticipatingCollections();
	}

	@Override
	public List<FormRow> getAllEntries() {
		return formDataSourceServiceCore.getAllEntries();
	}

	@Override
	public List<FormRow> getAllOntologyEntries() {
		return formDataSourceServiceCore.getAllOntologyEntries();
	}

	@Override
	public List<FormRow> getAllSupportingVocabulariesEntries() {
		return formDataSourceServiceCore.getAllSupportingVocabulariesEntries();
	}

	@Override
	public List<FormRow> getGroundStations() {
		return formDataSourceServiceCore.getGroundStations();
	}

	/**
	 * Phenomenons, measurands and qualifiers take the same filters in the same order: instrument
	 * ids, computation ids, observation collection ids, then time periods as start/end date pairs.
	 */
	@Override
	public List<FormRow> getPhenomenons(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods) {
		return formDataSourceServiceCore.getPhenomenons(instrumentIds, computationIds, observationCollectionIds, timePeriods);
	}

	@Override
	public List<FormRow> getMeasurands(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods) {
		return formDataSourceServiceCore.getMeasurands(instrumentIds, computationIds, observationCollectionIds, timePeriods);
	}

	@Override
	public List<FormRow> getQualifiers(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods) {
		 return formDataSourceServiceCore.getQualifiers(instrumentIds, computationIds, observationCollectionIds, timePeriods);
	}

	/**
	 * Takes the same four filters as the lookups above and adds the phenomenon, measurand and
	 * qualifier ids chosen from them, in that order.
	 */
	@Override
	public List<FormRow> getObservedProperties(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods, String[] phenomenonIds, String[] measurandIds, String[] qualifierIds) {
		return formDataSourceServiceCore.getObservedProperties(instrumentIds, computationIds, observationCollectionIds, timePeriods, phenomenonIds, measurandIds, qualifierIds);
	}

	@Override
	public List<FormRow> getAssetTypes(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods) {
		return formDataSourceServiceCore.getAssetTypes(observedPropertyIds, observationCollectionIds, timePeriods);
	}

	@Override
	public List<FormRow> getPlatforms(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods) {
		return formDataSourceServiceCore.getPlatforms(observedPropertyIds, observationCollectionIds, timePeriods);
	}

	@Override
	public List<FormRow> getProjects(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods) {
		return formDataSourceServiceCore.getProjects(observedPropertyIds, observationCollectionIds, timePeriods);
	}

	/**
	 * The seven filters go to the core in the order declared here, so the core's getAssets must
	 * keep this parameter order.
	 */
	@Override
	public List<FormRow> getAssets(String[] observedPropertyIds,
			String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods,
			String[] instrumentTypeIds, String[] computationTypeIds, String[] platformIds, String[] projectIds) {
		return formDataSourceServiceCore.getAssets(observedPropertyIds, observationCollectionIds, timePeriods, instrumentTypeIds, computationTypeIds, platformIds, projectIds);
	}

	@Override
	public List<FormRow> getFeatureOfInterests(String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, List<Tuple<Date, Date>> timePeriods) {
		return formDataSourceServiceCore.getFeatureOfInterests(instrumentIds, computationIds, observedPropertyIds, timePeriods);
	}

	@Override
	public List<FormRow> getDimentionalities(String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, List<Tuple<Date, Date>> timePeriods) {
		return formDataSourceServiceCore.getDimentionalities(instrumentIds, computationIds, observedPropertyIds, timePeriods);
	}

	@Override
	public List<FormRow> getObservationCollections(String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, List<Tuple<Date, Date>> timePeriods, String[] featureOfInterestIds, String[] dimentionalityTimelineIds, String[] dimentionalityInstanceIds) {
		return formDataSourceServiceCore.getObservationCollections(instrumentIds, computationIds, observedPropertyIds, timePeriods, featureOfInterestIds, dimentionalityTimelineIds, dimentionalityInstanceIds);
	}

	/**
	 * Returns a single start/end pair rather than a list, built by the core from the same kinds of
	 * id filters.
	 */
	@Override
	public Tuple<Date, Date> getTimePeriod(String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, String[] observationCollectionIds) {
		return formDataSourceServiceCore.getTimePeriod(instrumentIds, computationIds, observedPropertyIds, observationCollectionIds);
	}


	/**
	 * adminId is forwarded unchanged; any check tied to it happens in the core.
	 */
	@Override
	public List<FormRow> getDataProviderEntries(String adminId) {
		return formDataSourceServiceCore.getDataProviderEntries(adminId);
	}


	@Override
	public List<FormRow> getAllDataProviderEntries() {
		return formDataSourceServiceCore.getAllDataProviderEntries();
	}
}
