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

@RemoteServiceRelativePath("dataEntry")
public interface DataEntryService extends RemoteService {

	public Individual saveIndividual(Individual individual,boolean administrator) throws Exception;
	public Individual updateIndividual(Individual individual,boolean administrator) throws Exception;
	
	public Organization saveOrganization(Organization organization,boolean administrator) throws Exception;
	public Organization updateOrganization(Organization organization,boolean administrator) throws Exception;
	
	public Platform savePlatform(Platform platform,boolean administrator) throws Exception;
	public Platform updatePlatform(Platform platform,boolean administrator) throws Exception;
	
	public Project saveProject(Project project,boolean administrator) throws Exception;
	public Project updateProject(Project project,boolean administrator) throws Exception;
	
	public Instrument saveInstrument(Instrument instrument,boolean administrator) throws Exception;
	public Instrument updateInstrument(Instrument instrument,boolean administrator) throws Exception;
	
	public Operation saveOperation(Operation operation,boolean administrator) throws Exception;
	public Operation updateOperation(Operation operation,boolean administrator) throws Exception;
	
	public Computation saveComputation(Computation computation,boolean administrator) throws Exception;
	public Computation updateComputation(Computation computation,boolean administrator) throws Exception;
	
	public Acquisition saveAcquisition(Acquisition acquisition,boolean administrator) throws Exception;
	public Acquisition updateAcquisition(Acquisition acquisition,boolean administrator) throws Exception;
	
	public CompositeProcess saveCompositeProcess(CompositeProcess compositeProcess,boolean administrator) throws Exception;
	public CompositeProcess updateCompositeProcess(CompositeProcess compositeProcess,boolean administrator) throws Exception;

	public ObservationCollection saveObservationCollection(ObservationCollection observationCollection,boolean administrator) throws Exception;
	public ObservationCollection updateObservationCollection(ObservationCollection observationCollection,boolean administrator) throws Exception;

	public Observation saveObservation(Observation observation) throws Exception;
	
}
