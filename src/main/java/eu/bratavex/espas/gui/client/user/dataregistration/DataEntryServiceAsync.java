/*
 * Asynchronous twin of DataEntryService that client code calls. Each method has the same name and
 * parameters as its synchronous counterpart, plus an AsyncCallback typed to the synchronous return
 * type, and returns void; the result or failure arrives later through that callback. Util hands
 * out a single shared proxy created through GWT.create.
 */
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

	/**
	 * Parameter order and types must stay in step with DataEntryService, since GWT checks each
	 * pair when it builds the proxy and fails if they differ.
	 */
	public void saveIndividual(Individual individual, boolean save,
			AsyncCallback<Individual> callback);

	public void updateIndividual(Individual individual, boolean save,
			AsyncCallback<Individual> callback);

	public void saveOrganization(Organization organization,
			boolean save, AsyncCallback<Organization> callback);

	public void updateOrganization(Organization organization,
			boolean save, AsyncCallback<Organization> callback);

	public void savePlatform(Platform platform, boolean save,
			AsyncCallback<Platform> callback);

	public void updatePlatform(Platform platform, boolean save,
			AsyncCallback<Platform> callback);

	public void saveProject(Project project, boolean save,
			AsyncCallback<Project> callback);

	public void updateProject(Project project, boolean save,
			AsyncCallback<Project> callback);

	public void saveInstrument(Instrument instrument, boolean save,
			AsyncCallback<Instrument> callback);

	public void updateInstrument(Instrument instrument, boolean save,
			AsyncCallback<Instrument> callback);

	public void saveOperation(Operation operation, boolean save,
			AsyncCallback<Operation> callback);

	public void updateOperation(Operation operation, boolean save,
			AsyncCallback<Operation> callback);

	public void saveComputation(Computation computation, boolean save,
			AsyncCallback<Computation> callback);

	public void updateComputation(Computation computation, boolean save,
			AsyncCallback<Computation> callback);

	public void saveAcquisition(Acquisition acquisition, boolean save,
			AsyncCallback<Acquisition> callback);

	public void updateAcquisition(Acquisition acquisition, boolean save,
			AsyncCallback<Acquisition> callback);

	public void saveCompositeProcess(CompositeProcess compositeProcess,
			boolean save, AsyncCallback<CompositeProcess> callback);

	public void updateCompositeProcess(CompositeProcess compositeProcess,
			boolean save, AsyncCallback<CompositeProcess> callback);

	public void saveObservationCollection(ObservationCollection observationCollection,
			boolean save, AsyncCallback<ObservationCollection> callback);

	public void updateObservationCollection(ObservationCollection observationCollection,
			boolean save, AsyncCallback<ObservationCollection> callback);

	/**
	 * Mirrors the flagless saveObservation, so the callback follows the observation directly.
	 */
	public void saveObservation(Observation observation,
			AsyncCallback<Observation> callback);

	/**
	 * Holder for one lazily created proxy shared by all callers.
	 */
	public static final class Util {
		private static DataEntryServiceAsync instance;

		public static final DataEntryServiceAsync getInstance() {
			// The proxy is built on first use and then cached; GWT client code runs on the
			// browser's single thread, so this check needs no locking.
			if (instance == null) {
				instance = (DataEntryServiceAsync) GWT.create(DataEntryService.class);
			}
			return instance;
		}

		/**
		 * Private so Util is used only through its static method.
		 */
		private Util() {
			// Utility class should not be instanciated
		}
	}



}
