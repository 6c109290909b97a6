/*
 * GWT RPC contract for saving and updating each kind of registry entity, served under the relative
 * path "dataEntry". Each entity type has a save and an update method that take the object plus a
 * boolean flag and return an object of the same type; observations have only a save method,
 * without the flag. Any exception thrown on the server reaches the client as a failure of the
 * matching asynchronous call declared in DataEntryServiceAsync.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.CompositeProcess;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.Individual;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.Observation;
import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.Project;

/**
 * The path is resolved against the GWT module base URL and must match the servlet mapping of the
 * server implementation.
 */
@RemoteServiceRelativePath("dataEntry")
public interface DataEntryService extends RemoteService {

	/**
	 * Arguments and return values cross the wire, so every entity type used in this interface must
	 * be GWT-serializable.
	 */
	public Individual saveIndividual(Individual individual,boolean save) throws Exception;
	public Individual updateIndividual(Individual individual,boolean save) throws Exception;
	
	public Organization saveOrganization(Organization organization,boolean save) throws Exception;
	public Organization updateOrganization(Organization organization,boolean save) throws Exception;
	
	public Platform savePlatform(Platform platform,boolean save) throws Exception;
	public Platform updatePlatform(Platform platform,boolean save) throws Exception;
	
	public Project saveProject(Project project,boolean save) throws Exception;
	public Project updateProject(Project project,boolean save) throws Exception;
	
	public Instrument saveInstrument(Instrument instrument,boolean save) throws Exception;
	public Instrument updateInstrument(Instrument instrument,boolean save) throws Exception;
	
	public Operation saveOperation(Operation operation,boolean save) throws Exception;
	public Operation updateOperation(Operation operation,boolean save) throws Exception;
	
	public Computation saveComputation(Computation computation,boolean save) throws Exception;
	public Computation updateComputation(Computation computation,boolean save) throws Exception;
	
	public Acquisition saveAcquisition(Acquisition acquisition,boolean save) throws Exception;
	public Acquisition updateAcquisition(Acquisition acquisition,boolean save) throws Exception;
	
	public CompositeProcess saveCompositeProcess(CompositeProcess compositeProcess,boolean save) throws Exception;
	public CompositeProcess updateCompositeProcess(CompositeProcess compositeProcess,boolean save) throws Exception;

	public ObservationCollection saveObservationCollection(ObservationCollection observationCollection,boolean save) throws Exception;
	public ObservationCollection updateObservationCollection(ObservationCollection observationCollection,boolean save) throws Exception;

	/**
	 * Unlike the other entities, this takes no save flag and has no update counterpart.
	 */
	public Observation saveObservation(Observation observation) throws Exception;
	
}
