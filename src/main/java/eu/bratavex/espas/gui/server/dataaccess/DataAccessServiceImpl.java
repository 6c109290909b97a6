/*
 * GWT RPC servlet that serves lookups of catalogue entities and vocabularies by forwarding each
 * call, with its argument unchanged, to a core object fetched from the Spring web application
 * context. init obtains that core once and stores it in the only field, which every later request
 * then reads. The RPC methods therefore depend on init having run first; before that the field is
 * null and a call would throw NullPointerException. The methods are list getters with no argument,
 * lookups by an id string, and a few calls that return a summary map or a single aggregate object.
 * Each returns the core's result as is.
 */
package eu.bratavex.espas.gui.server.dataaccess;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.DataAccessService;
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

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The GWT base class deserializes each client request, invokes the matching public method here,
 * and serializes whatever that method returns back to the client.
 */
public class DataAccessServiceImpl extends RemoteServiceServlet implements
		DataAccessService {
	/**
	 * The Spring service.
	 */
	private DataAccessServiceCore dataAccessServiceCore = null;

	/**
	 * Runs once when the container initializes the servlet; if any step throws, the servlet is not
	 * put into service, so the core field is set before any request arrives.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// Must come first: getServletContext on the next line reads the config that the base init
		// stores.
		super.init(config);

		// Returns null when no root Spring context is registered for this web application; the
		// getBean call below would then throw NullPointerException and init would fail.
		ApplicationContext datasourceContext = WebApplicationContextUtils
				.getWebApplicationContext(this.getServletContext());

		// The bean is looked up by name and cast; an unknown name makes Spring throw
		// NoSuchBeanDefinitionException, and a bean of another type fails with ClassCastException,
		// and either one aborts init.
		this.dataAccessServiceCore = (DataAccessServiceCore) datasourceContext
				.getBean("espas.gui.dataAccessServiceCore");
	}

	/**
	 * adminId is passed on untouched; no check, filtering or null handling happens in this
	 * servlet, so a null id reaches the core as null.
	 */
	@Override
	public List<String> getDataProviderNamespaces(String adminId) {
		return this.dataAccessServiceCore.getDataProviderNamespaces(adminId);
	}

	/**
	 * Takes no admin id, unlike the method above; the two differ only in which core method they
	 * reach.
	 */
	@Override
	public List<String> getAllNamespaces() {
		return this.dataAccessServiceCore.getAllNamespaces();
	}

	/**
	 * The return type is written fully qualified because a bare Process would bind to the
	 * implicitly imported java.lang.Process, not to the shared model type.
	 */
	@Override
	public eu.bratavex.espas.gui.shared.Process getProcedure(String procedureId) {
		return this.dataAccessServiceCore.getProcedure(procedureId);
	}

	@Override
	public ObservationCollection getObservationCollection(
			String observationCollectionId) {
		return this.dataAccessServiceCore
				.getObservationCollection(observationCollectionId);
	}

	/**
	 * List getters like this one return the core's list reference directly, with no copy, sort or
	 * null check added here, so an empty or null result reaches the client unchanged.
	 */
	@Override
	public List<Organization> getOrganizations() {
		return this.dataAccessServiceCore.getOrganizations();
	}

	/**
	 * Id lookups like this one forward the id as given; nothing here validates it, so a null or
	 * unknown id gets whatever result the core produces.
	 */
	@Override
	public Individual getIndividual(String individualId) {
		return this.dataAccessServiceCore.getIndividual(individualId);
	}

	@Override
	public List<Party> getParties() {
		return this.dataAccessServiceCore.getParties();
	}

	/**
	 * Roles, like several reference lists that follow, are typed as Vocabulary rather than a
	 * dedicated class, so callers can treat them all the same way.
	 */
	@Override
	public List<Vocabulary> getRoles() {
		return this.dataAccessServiceCore.getRoles();
	}

	@Override
	public List<Vocabulary> getVerticalSrs() {
		return this.dataAccessServiceCore.getVerticalSrs();
	}

	@Override
	public List<Vocabulary> getSrs() {
		return this.dataAccessServiceCore.getSrs();
	}

	@Override
	public Organization getOrganization(String organizationId) {
		return this.dataAccessServiceCore.getOrganization(organizationId);
	}

	@Override
	public List<Vocabulary> getStatuses() {
		return this.dataAccessServiceCore.getStatuses();
	}

	@Override
	public List<Project> getProjects() {
		return this.dataAccessServiceCore.getProjects();
	}

	@Override
	public Project getProject(String projectId) {
		return this.dataAccessServiceCore.getProject(projectId);
	}

	@Override
	public List<Vocabulary> getPlatformTypes() {
		return this.dataAccessServiceCore.getPlatformTypes();
	}

	@Override
	public Platform getPlatform(String platformId) {
		return this.dataAccessServiceCore.getPlatform(platformId);
	}

	@Override
	public List<Vocabulary> getInstrumentTypes() {
		return this.dataAccessServiceCore.getInstrumentTypes();
	}

	@Override
	public List<Instrument> getInstruments() {
		return this.dataAccessServiceCore.getInstruments();
	}

	@Override
	public Instrument getInstrument(String instrumentId) {
		return this.dataAccessServiceCore.getInstrument(instrumentId);
	}

	@Override
	public List<Platform> getPlatforms() {
		return this.dataAccessServiceCore.getPlatforms();
	}

	@Override
	public List<Operation> getOperations() {
		return this.dataAccessServiceCore.getOperations();
	}

	@Override
	public Operation getOperation(String operationId) {
		return this.dataAccessServiceCore.getOperation(operationId);
	}

	@Override
	public List<Vocabulary> getComputationTypes() {
		return this.dataAccessServiceCore.getComputationTypes();
	}

	/**
	 * Observed properties are listed as Vocabulary entries, whereas getObservedPropertyById below
	 * returns the full ObservedProperty type, so a list entry and a single fetch have different
	 * shapes.
	 */
	@Override
	public List<Vocabulary> getObservedProperties() {
		return this.dataAccessServiceCore.getObservedProperties();
	}

	@Override
	public List<Vocabulary> getDimensionalityInstances() {
		return this.dataAccessServiceCore.getDimensionalityInstances();
	}

	@Override
	public List<Vocabulary> getDimensionalityTimelines() {
		return this.dataAccessServiceCore.getDimensionalityTimelines();
	}

	@Override
	public List<Vocabulary> getUnits() {
		return this.dataAccessServiceCore.getUnits();
	}

	@Override
	public Computation getComputation(String computationId) {
		return this.dataAccessServiceCore.getComputation(computationId);
	}

	@Override
	public List<ObservationCollection> getObservationCollections() {
		return this.dataAccessServiceCore.getObservationCollections();
	}

	@Override
	public List<Computation> getComputations() {
		return this.dataAccessServiceCore.getComputations();
	}

	@Override
	public List<Acquisition> getAcquisitions() {
		return this.dataAccessServiceCore.getAcquisitions();
	}

	@Override
	public CompositeProcess getCompositeProcess(String compositeProcessId) {
		return this.dataAccessServiceCore
				.getCompositeProcess(compositeProcessId);
	}

	@Override
	public Acquisition getAcquisition(String acquisitionId) {
		return this.dataAccessServiceCore.getAcquisition(acquisitionId);
	}

	/**
	 * Procedures are listed as Vocabulary, while getProcedure above returns the shared Process
	 * type for one id.
	 */
	@Override
	public List<Vocabulary> getProcedures() {
		return this.dataAccessServiceCore.getProcedures();
	}

	@Override
	public List<Vocabulary> getFeatureOfInterests() {
		return this.dataAccessServiceCore.getFeatureOfInterests();
	}

	@Override
	public List<Vocabulary> getResultAccumulations() {
		return this.dataAccessServiceCore.getResultAccumulations();
	}

	@Override
	public List<Vocabulary> getRelatedObservationRoles() {
		return this.dataAccessServiceCore.getRelatedObservationRoles();
	}

	@Override
	public List<Vocabulary> getServiceFunctions() {
		return this.dataAccessServiceCore.getServiceFunctions();
	}

	@Override
	public List<Vocabulary> getResultDataFormats() {
		return this.dataAccessServiceCore.getResultDataFormats();
	}

	@Override
	public List<Vocabulary> getProcessCapabilities() {
		return this.dataAccessServiceCore.getProcessCapabilities();
	}

	/**
	 * Returns User objects rather than Vocabulary and takes no argument, so no filtering by caller
	 * happens in this servlet.
	 */
	@Override
	public List<User> getDataProviderUsers() {
		return this.dataAccessServiceCore.getDataProviderUsers();
	}

	@Override
	public List<Vocabulary> getLicences() {
		return this.dataAccessServiceCore.getLicences();
	}

	@Override
	public List<Vocabulary> getComponents() {
		return this.dataAccessServiceCore.getComponents();
	}

	@Override
	public List<Vocabulary> getProjections() {
		return this.dataAccessServiceCore.getProjections();
	}

	@Override
	public List<Vocabulary> getCompressedRepresentations() {
		return this.dataAccessServiceCore.getCompressedRepresentations();
	}

	@Override
	public List<Vocabulary> getQualifiers() {
		return this.dataAccessServiceCore.getQualifiers();
	}

	/**
	 * The map of String keys to Integer values comes straight from the core; this method neither
	 * adds missing keys nor combines values.
	 */
	@Override
	public Map<String, Integer> getSummaryOfEntries() {
		return this.dataAccessServiceCore.getSummaryOfEntries();
	}

	/**
	 * Returns a list for one instrument id, unlike getInstrument, which returns a single
	 * Instrument, and getInstruments, which takes no id.
	 */
	@Override
	public List<OperationalMode> getOperationalModesForInstrument(String instrumentId) {
		return this.dataAccessServiceCore.getOperationalModesForInstrument(instrumentId);
	}

	/**
	 * Returns a single StoreData object with no argument, passed through exactly as the core
	 * returns it, null included.
	 */
	@Override
	public StoreData getStoreData() {
		return this.dataAccessServiceCore.getStoreData();
	}

	@Override
	public List<DataProviderPolicies> getDataProviderPolicies() {
		return this.dataAccessServiceCore.getDataProviderPolicies();
	}

    /**
     * Of the by-id methods from here to the end, only this one and the next return a specific
     * model type; the rest return Vocabulary.
     */
    @Override
    public ObservedProperty getObservedPropertyById(String observedPropertyId) {
        return this.dataAccessServiceCore.getObservedPropertyById(observedPropertyId);
    }

    @Override
    public CompositeObservedProperty getCompositeObservedPropertyById(String compositeObservedPropertyId) {
        return this.dataAccessServiceCore.getCompositeObservedPropertyById(compositeObservedPropertyId);
    }

    @Override
    public Vocabulary getPhenomenonById(String phenomenonId) {
        return this.dataAccessServiceCore.getPhenomenonById(phenomenonId);
    }

    @Override
    public Vocabulary getMeasurandById(String measurandId) {
        return this.dataAccessServiceCore.getMeasurandById(measurandId);
    }

    /**
     * Single-entry counterpart of getQualifiers above, returning one Vocabulary for the given id.
     */
    @Override
    public Vocabulary getQualifierById(String qualifierId) {
        return this.dataAccessServiceCore.getQualifierById(qualifierId);
    }

    @Override
    public Vocabulary getInteractionById(String interactionId) {
        return this.dataAccessServiceCore.getInteractionById(interactionId);
    }

    @Override
    public Vocabulary getPropagationModeById(String propagationModeId) {
        return this.dataAccessServiceCore.getPropagationModeById(propagationModeId);
    }

    /**
     * Pairs with getComponents above; the list and the single lookup both yield Vocabulary, so
     * their entries are of the same type.
     */
    @Override
    public Vocabulary getComponentById(String componentId) {
        return this.dataAccessServiceCore.getComponentById(componentId);
    }

    @Override
    public Vocabulary getCompressedRepresentationById(String compressedRepresentationId) {
        return this.dataAccessServiceCore.getCompressedRepresentationById(compressedRepresentationId);
    }

    @Override
    public Vocabulary getComputationTypeById(String computationTypeId) {
        return this.dataAccessServiceCore.getComputationTypeById(computationTypeId);
    }

    @Override
    public Vocabulary getCrsById(String crsId) {
        return this.dataAccessServiceCore.getCrsById(crsId);
    }

    @Override
    public Vocabulary getDimensionalityInstanceById(String dimensionalityInstanceId) {
        return this.dataAccessServiceCore.getDimensionalityInstanceById(dimensionalityInstanceId);
    }

    @Override
    public Vocabulary getDimensionalityTimelineById(String dimensionalityTimelineId) {
        return this.dataAccessServiceCore.getDimensionalityTimelineById(dimensionalityTimelineId);
    }

    @Override
    public Vocabulary getLicenceById(String licenceId) {
        return this.dataAccessServiceCore.getLicenceById(licenceId);
    }

    @Override
    public Vocabulary getFeatureOfInterestById(String featureOfInterestId) {
        return this.dataAccessServiceCore.getFeatureOfInterestById(featureOfInterestId);
    }

    @Override
    public Vocabulary getInstrumentTypeById(String instrumentTypeId) {
        return this.dataAccessServiceCore.getInstrumentTypeById(instrumentTypeId);
    }

    @Override
    public Vocabulary getPlatformTypeById(String platformTypeId) {
        return this.dataAccessServiceCore.getPlatformTypeById(platformTypeId);
    }

    @Override
    public Vocabulary getProjectionById(String projectionId) {
        return this.dataAccessServiceCore.getProjectionById(projectionId);
    }

    @Override
    public Vocabulary getRelatedObservationRoleById(String relatedObservationRoleId) {
        return this.dataAccessServiceCore.getRelatedObservationRoleById(relatedObservationRoleId);
    }

    @Override
    public Vocabulary getRelatedPartyRoleById(String relatedPartyRoleId) {
        return this.dataAccessServiceCore.getRelatedPartyRoleById(relatedPartyRoleId);
    }

    @Override
    public Vocabulary getResultAccumulationById(String resultAccumulationId) {
        return this.dataAccessServiceCore.getResultAccumulationById(resultAccumulationId);
    }

    @Override
    public Vocabulary getResultDataFormatById(String resultDataFormatId) {
        return this.dataAccessServiceCore.getResultDataFormatById(resultDataFormatId);
    }

    @Override
    public Vocabulary getServiceFunctionById(String serviceFunctionId) {
        return this.dataAccessServiceCore.getServiceFunctionById(serviceFunctionId);
    }

    @Override
    public Vocabulary getStatusById(String statusId) {
        return this.dataAccessServiceCore.getStatusById(statusId);
    }

    @Override
    public Vocabulary getUnitById(String unitId) {
        // This is the last delegate; any method added to DataAccessService must also be overridden
        // here, since this class implements that interface and would otherwise fail to compile.
        return this.dataAccessServiceCore.getUnitById(unitId);
    }
}
