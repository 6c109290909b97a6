package eu.bratavex.espas.gui.client.user.dataregistration;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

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

public interface DataEntryServiceAsync {

	public void saveIndividual(Individual individual, boolean administrator,
			AsyncCallback<Individual> callback);

	public void updateIndividual(Individual individual, boolean administrator,
			AsyncCallback<Individual> callback);

	public void saveOrganization(Organization organization,
			boolean administrator, AsyncCallback<Organization> callback);

	public void updateOrganization(Organization organization,
			boolean administrator, AsyncCallback<Organization> callback);

	public void savePlatform(Platform platform, boolean administrator,
			AsyncCallback<Platform> callback);

	public void updatePlatform(Platform platform, boolean administrator,
			AsyncCallback<Platform> callback);

	public void saveProject(Project project, boolean administrator,
			AsyncCallback<Project> callback);

	public void updateProject(Project project, boolean administrator,
			AsyncCallback<Project> callback);

	public void saveInstrument(Instrument instrument, boolean administrator,
			AsyncCallback<Instrument> callback);

	public void updateInstrument(Instrument instrument, boolean administrator,
			AsyncCallback<Instrument> callback);

	public void saveOperation(Operation operation, boolean administrator,
			AsyncCallback<Operation> callback);

	public void updateOperation(Operation operation, boolean administrator,
			AsyncCallback<Operation> callback);

	public void saveComputation(Computation computation, boolean administrator,
			AsyncCallback<Computation> callback);

	public void updateComputation(Computation computation, boolean administrator,
			AsyncCallback<Computation> callback);

	public void saveAcquisition(Acquisition acquisition, boolean administrator,
			AsyncCallback<Acquisition> callback);

	public void updateAcquisition(Acquisition acquisition, boolean administrator,
			AsyncCallback<Acquisition> callback);

	public void saveCompositeProcess(CompositeProcess compositeProcess,
			boolean administrator, AsyncCallback<CompositeProcess> callback);

	public void updateCompositeProcess(CompositeProcess compositeProcess,
			boolean administrator, AsyncCallback<CompositeProcess> callback);

	public void saveObservationCollection(ObservationCollection observationCollection,
			boolean administrator, AsyncCallback<ObservationCollection> callback);

	public void updateObservationCollection(ObservationCollection observationCollection,
			boolean administrator, AsyncCallback<ObservationCollection> callback);

	public void saveObservation(Observation observation,
			AsyncCallback<Observation> callback);

	public static final class Util {
		private static DataEntryServiceAsync instance;

		public static final DataEntryServiceAsync getInstance() {
			if (instance == null) {
				instance = (DataEntryServiceAsync) GWT.create(DataEntryService.class);
			}
			return instance;
		}

		private Util() {
			// Utility class should not be instanciated
		}
	}



}
