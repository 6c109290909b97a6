/*
 * Builds a two-column browser for metadata entries: a filterable tree of every entry on the left
 * and a detail or list pane on the right. The constructor starts one asynchronous load of all
 * entries, which fills the tree and groups the rows by type string into entriesByType, then shows
 * the observationCollection list. Selecting a tree node, or clicking a typed link in the right
 * pane, routes by type string to a display method that overlays a loading wheel, fetches the entry
 * by id and replaces the right column with a matching element widget. The same type strings serve
 * as node types, map keys and CSS class names, so all three must stay in step.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import static com.google.gwt.query.client.GQuery.$;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.query.client.Function;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.sencha.gxt.widget.core.client.selection.SelectionChangedEvent;

import eu.bratavex.espas.gui.client.BaseDto;
import eu.bratavex.espas.gui.client.DataAccessService;
import eu.bratavex.espas.gui.client.DataAccessServiceAsync;
import eu.bratavex.espas.gui.client.FormDatasourceService;
import eu.bratavex.espas.gui.client.FormDatasourceServiceAsync;
import eu.bratavex.espas.gui.client.SimpleFilterTree;
import eu.bratavex.espas.gui.client.user.DataProviderAccessService;
import eu.bratavex.espas.gui.client.user.DataProviderAccessServiceAsync;
import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.CompositeProcess;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.DataProvider;
import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.Individual;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Browses the metadata entries through a tree grouped by type, showing the selected entry or entries list
 */
public class BrowseMetadataTree implements IsWidget {

	/**
	 * Outer container holding the error alert and both columns, in that order; asWidget returns
	 * it.
	 */
	private FlowPanel horizontalPanel = new FlowPanel();

	/**
	 * Hidden until the initial entry load fails; no other failure in this class shows it.
	 */
	private Alert errorAlert = new Alert();

	private FlowPanel leftColumn = new FlowPanel();
	/**
	 * Target of every display method, which clears and refills it, so only the most recently
	 * finished request stays visible.
	 */
	private FlowPanel rightColumn = new FlowPanel();

	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
	private FormDatasourceServiceAsync fds = GWT.create(FormDatasourceService.class);
	/**
	 * Data providers are fetched through this separate service by namespace, while all other
	 * detail types go through dataAccessService.
	 */
	private DataProviderAccessServiceAsync dataProviderAccessService = GWT.create(DataProviderAccessService.class);

	private SimpleFilterTree allEntriesTree = new SimpleFilterTree(false, false);
	/**
	 * Type string to the rows of that type, in the order the server returned them; empty until the
	 * initial load succeeds.
	 */
	private Map<String, List<FormRow>> entriesByType = new HashMap<String, List<FormRow>>();

	public BrowseMetadataTree() {

		// The alert is set up once here and only toggled visible by the load failure callback.
		errorAlert.setType(AlertType.ERROR);
		errorAlert.setVisible(false);
		errorAlert.setClose(false);
		errorAlert.addStyleName("marginLeftRight20");
		horizontalPanel.add(errorAlert);
		horizontalPanel.add(leftColumn);
		horizontalPanel.add(rightColumn);
		leftColumn.setStyleName("browseLeftColumn");
		rightColumn.setStyleName("browseRightColumn");

		// Fixed pixel size for the left-column tree.
		this.allEntriesTree.setSize(500, 280);

		// The callback runs on a later event, after the constructor returns, so the tree widget
		// and its selection handler below are already in place when the data arrives.
		fds.getAllEntries(new AsyncCallback<List<FormRow>>() {

			@Override
			public void onFailure(Throwable caught) {
				errorAlert.setText("System error retrieving metadata entries");
				errorAlert.setVisible(true);
			}

			@Override
			public void onSuccess(List<FormRow> rows) {

				// The tree gets the full flat list; grouping by type is done separately below for
				// the list view.
				BrowseMetadataTree.this.allEntriesTree.setStoreData(rows);

				// Groups rows by type, creating each list on first sight; e.g. types platform,
				// project, platform give {platform: [row1, row3], project: [row2]}.
				for (FormRow row : rows) {
					if (entriesByType.get(row.getType()) == null) {
						entriesByType.put(row.getType(), new ArrayList<FormRow>());
					}
					entriesByType.get(row.getType()).add(row);
				}

				// Default right-pane view after loading; if no row has this type the list is shown
				// empty.
				displayEntriesList("observationCollection");

				// Marks the matching header in the tree so the selection agrees with the list just
				// shown.
				BrowseMetadataTree.this.allEntriesTree.selectTypeHeader("observationCollection");
			}
		});

		leftColumn.add(this.allEntriesTree.asWidget());

		// The handler gets the same tree so it can expand whichever node was selected.
		this.allEntriesTree.setNodeSelectionHandler(new NodeSelectionChangedHandler(this.allEntriesTree));

	}

	@Override
	public Widget asWidget() {
		return horizontalPanel;
	}

	/**
	 * Define the handler for a node selection in the tree
	 */
	class NodeSelectionChangedHandler implements SelectionChangedEvent.SelectionChangedHandler<BaseDto> {

		/**
		 * The tree whose selection events this handler receives; used only to expand the chosen
		 * node.
		 */
		private SimpleFilterTree tree = null;

		public NodeSelectionChangedHandler(SimpleFilterTree selectionTree) {
			super();
			this.tree = selectionTree;
		}

		@Override
		public void onSelectionChanged(SelectionChangedEvent<BaseDto> event) {

			// An empty selection changes nothing. Only the first item is used.
			if (event.getSelection().isEmpty()) {
				return;
			}
			// Expands every selected node, header or entry, before the right pane is updated.
			tree.expandNode(event.getSelection().get(0));

			// Entry nodes load one record's details; header nodes show the cached list for their
			// type.
			if (!event.getSelection().get(0).isHeader()) {
				String type = event.getSelection().get(0).getType();
				String id = event.getSelection().get(0).getId();
				// Exact, case-sensitive comparison; a type matching none of these branches leaves
				// the right pane unchanged.
				if (type.equals("dataProvider")) {
					displayDataProvider(id);
				} else if (type.equals("individual")) {
					displayIndividual(id);
				} else if (type.equals("organization")) {
					displayOrganization(id);
				} else if (type.equals("platform")) {
					displayPlatform(id);
				} else if (type.equals("project")) {
					displayProject(id);
				} else if (type.equals("instrument")) {
					displayInstrument(id);
				} else if (type.equals("operation")) {
					displayOperation(id);
				} else if (type.equals("computation")) {
					displayComputation(id);
				} else if (type.equals("acquisition")) {
					displayAcquisition(id);
				} else if (type.equals("compositeProcess")) {
					displayCompositeProcess(id);
				} else if (type.equals("observationCollection")) {
					displayObservationCollection(id);
				}
			} else {
				// A header's type is the key into entriesByType, so the list comes from the cache
				// with no server call.
				String type = event.getSelection().get(0).getType();
				displayEntriesList(type);
			}
		}
	}

	/**
	 * Rebuilds the right column as the list of entries for a type, using only data cached from the
	 * initial load.
	 */
	private void displayEntriesList(String type) {

		// Copies into a fresh list so a null from the map, for an unknown type or before loading
		// ends, becomes an empty list.
		List<FormRow> entries = new ArrayList<FormRow>();
		List<FormRow> typeEntries = entriesByType.get(type);
		if (typeEntries != null) {
			entries.addAll(typeEntries);
		}

		// Cleared before adding so the new list replaces any detail view or loading wheel.
		rightColumn.clear();
		MetadataEntriesListElement metadataEntriesListElement = new MetadataEntriesListElement(type, entries);
		rightColumn.add(metadataEntriesListElement.asWidget());

		// Rebinds link handlers after the new content is in the page, because the selectors only
		// match elements present at call time.
		addClickHandlers();
	}

	/**
	 * Shows one data provider; the id is passed to the service as a namespace.
	 */
	private void displayDataProvider(String dataProviderId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		// The wheel is added on top of the current content without clearing it; the callback's
		// clear removes both the wheel and the old content.
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataProviderAccessService.getDataProviderByNamespace(dataProviderId, new AsyncCallback<DataProvider>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				// On failure the element is built with null and no link handlers are bound; the
				// error alert stays hidden.
				DataProviderElement dataProviderElement = new DataProviderElement(null);
				rightColumn.add(dataProviderElement.asWidget());
			}

			@Override
			public void onSuccess(DataProvider dataProvider) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				DataProviderElement dataProviderElement = new DataProviderElement(dataProvider);
				rightColumn.add(dataProviderElement.asWidget());
				// Only successful results get click handlers, since only they render linked
				// content.
				addClickHandlers();
			}
		});
	}

	/**
	 * Same load, replace and rebind sequence as displayDataProvider, fetching an individual by id.
	 */
	private void displayIndividual(String individualId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataAccessService.getIndividual(individualId, new AsyncCallback<Individual>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				// Failure renders the element with null instead of showing the error alert.
				IndividualElement individualElement = new IndividualElement(null);
				rightColumn.add(individualElement.asWidget());
			}

			@Override
			public void onSuccess(Individual individual) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				IndividualElement individualElement = new IndividualElement(individual);
				rightColumn.add(individualElement.asWidget());
				addClickHandlers();
			}
		});
	}

	/**
	 * Loads an organization by id with the shared loading wheel pattern.
	 */
	private void displayOrganization(String organizationId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataAccessService.getOrganization(organizationId, new AsyncCallback<Organization>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				// A null organization is handed to the element on failure.
				OrganizationElement organizationElement = new OrganizationElement(null);
				rightColumn.add(organizationElement.asWidget());
			}

			@Override
			public void onSuccess(Organization organization) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				OrganizationElement organizationElement = new OrganizationElement(organization);
				rightColumn.add(organizationElement.asWidget());
				addClickHandlers();
			}
		});
	}

	/**
	 * Loads a platform by id; the right column is replaced when the call returns.
	 */
	private void displayPlatform(String platformId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataAccessService.getPlatform(platformId, new AsyncCallback<Platform>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				// Failure path passes null and skips rebinding link handlers.
				PlatformElement platformElement = new PlatformElement(null);
				rightColumn.add(platformElement.asWidget());
			}

			@Override
			public void onSuccess(Platform platform) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				PlatformElement platformElement = new PlatformElement(platform);
				rightColumn.add(platformElement.asWidget());
				addClickHandlers();
			}
		});
	}

	/**
	 * Loads a project by id with the same overlay and replace sequence.
	 */
	private void displayProject(String projectId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataAccessService.getProject(projectId, new AsyncCallback<Project>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				ProjectElement projectElement = new ProjectElement(null);
				rightColumn.add(projectElement.asWidget());
			}

			@Override
			public void onSuccess(Project project) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				ProjectElement projectElement = new ProjectElement(project);
				rightColumn.add(projectElement.asWidget());
				addClickHandlers();
			}
		});
	}

	/**
	 * Loads an instrument by id with the same overlay and replace sequence.
	 */
	private void displayInstrument(String instrumentId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataAccessService.getInstrument(instrumentId, new AsyncCallback<Instrument>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				InstrumentElement instrumentElement = new InstrumentElement(null);
				rightColumn.add(instrumentElement.asWidget());
			}

			@Override
			public void onSuccess(Instrument instrument) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				InstrumentElement instrumentElement = new InstrumentElement(instrument);
				rightColumn.add(instrumentElement.asWidget());
				addClickHandlers();
			}
		});
	}

	/**
	 * Loads an operation by id; only success rebinds link handlers.
	 */
	private void displayOperation(String operationId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataAccessService.getOperation(operationId, new AsyncCallback<Operation>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				OperationElement operationElement = new OperationElement(null);
				rightColumn.add(operationElement.asWidget());
			}

			@Override
			public void onSuccess(Operation operation) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				OperationElement operationElement = new OperationElement(operation);
				rightColumn.add(operationElement.asWidget());
				addClickHandlers();
			}
		});
	}

	/**
	 * Loads a computation by id; only success rebinds link handlers.
	 */
	private void displayComputation(String computationId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataAccessService.getComputation(computationId, new AsyncCallback<Computation>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				ComputationElement computationElement = new ComputationElement(null);
				rightColumn.add(computationElement.asWidget());
			}

			@Override
			public void onSuccess(Computation computation) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				ComputationElement computationElement = new ComputationElement(computation);
				rightColumn.add(computationElement.asWidget());
				addClickHandlers();
			}
		});
	}

	/**
	 * Loads an acquisition by id; only success rebinds link handlers.
	 */
	private void displayAcquisition(String acquisitionId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataAccessService.getAcquisition(acquisitionId, new AsyncCallback<Acquisition>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				AcquisitionElement acquisitionElement = new AcquisitionElement(null);
				rightColumn.add(acquisitionElement.asWidget());
			}

			@Override
			public void onSuccess(Acquisition acquisition) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				AcquisitionElement acquisitionElement = new AcquisitionElement(acquisition);
				rightColumn.add(acquisitionElement.asWidget());
				addClickHandlers();
			}
		});
	}

	/**
	 * Loads a composite process by id; only success rebinds link handlers.
	 */
	private void displayCompositeProcess(String compositeProcessId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataAccessService.getCompositeProcess(compositeProcessId, new AsyncCallback<CompositeProcess>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				CompositeProcessElement compositeProcessElement = new CompositeProcessElement(null);
				rightColumn.add(compositeProcessElement.asWidget());
			}

			@Override
			public void onSuccess(CompositeProcess compositeProcess) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				CompositeProcessElement compositeProcessElement = new CompositeProcessElement(compositeProcess);
				rightColumn.add(compositeProcessElement.asWidget());
				addClickHandlers();
			}
		});
	}

	/**
	 * Loads an observation collection by id, the type also used as the default list view.
	 */
	private void displayObservationCollection(String observationCollectionId) {
		//Waiting for load
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		rightColumn.addStyleName("loading-big");
		rightColumn.add(loadingWheel);

		dataAccessService.getObservationCollection(observationCollectionId, new AsyncCallback<ObservationCollection>() {

			@Override
			public void onFailure(Throwable caught) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				// A null collection is handed to the element on failure, with no click handlers
				// bound.
				ObservationCollectionElement observationCollectionElement = new ObservationCollectionElement(null);
				rightColumn.add(observationCollectionElement.asWidget());
			}

			@Override
			public void onSuccess(ObservationCollection observationCollection) {
				rightColumn.removeStyleName("loading-big");
				rightColumn.clear();
				ObservationCollectionElement observationCollectionElement = new ObservationCollectionElement(observationCollection);
				rightColumn.add(observationCollectionElement.asWidget());
				addClickHandlers();
			}
		});
	}

	/**
	 * Add click handler for links to list display
	 */
	private void addClickHandlers() {
		
		// The selector searches the whole page for elements with this class, not just the right
		// column, so any element in the document carrying a type class gets a handler.
		$(".dataProvider").click(new Function() {

			public boolean f(Event e) {

				// The entry id is read from the DOM id of the clicked element, so links must carry
				// the entry id as their id; a click on a nested child reads that child's id
				// instead.
				String id = Element.as(e.getEventTarget()).getId();

				// Loads the details directly rather than through the tree, then selects the tree
				// node to match.
				displayDataProvider(id);
				allEntriesTree.select(id);
				// Returning false makes GQuery cancel the link's default action and stop the event
				// from bubbling.
				return false;
			}
		});

		$(".individual").click(new Function() {

			public boolean f(Event e) {

				// As for data providers, the element id is taken as the individual's id.
				String id = Element.as(e.getEventTarget()).getId();

				displayIndividual(id);
				allEntriesTree.select(id);
				return false;
			}
		});

		$(".organization").click(new Function() {

			public boolean f(Event e) {

				// The organization id is read from the clicked element's id.
				String id = Element.as(e.getEventTarget()).getId();

				displayOrganization(id);
				allEntriesTree.select(id);
				return false;
			}
		});

		$(".platform").click(new Function() {

			public boolean f(Event e) {

				// The platform id is read from the clicked element's id.
				String id = Element.as(e.getEventTarget()).getId();

				displayPlatform(id);
				allEntriesTree.select(id);
				return false;
			}
		});

		$(".project").click(new Function() {

			public boolean f(Event e) {

				// The project id is read from the clicked element's id.
				String id = Element.as(e.getEventTarget()).getId();

				displayProject(id);
				allEntriesTree.select(id);
				return false;
			}
		});

		$(".instrument").click(new Function() {

			public boolean f(Event e) {

				// The instrument id is read from the clicked element's id.
				String id = Element.as(e.getEventTarget()).getId();

				displayInstrument(id);
				allEntriesTree.select(id);
				return false;
			}
		});

		$(".operation").click(new Function() {

			public boolean f(Event e) {

				// The operation id is read from the clicked element's id.
				String id = Element.as(e.getEventTarget()).getId();

				displayOperation(id);
				allEntriesTree.select(id);
				return false;
			}
		});

		$(".computation").click(new Function() {

			public boolean f(Event e) {

				// The computation id is read from the clicked element's id.
				String id = Element.as(e.getEventTarget()).getId();

				displayComputation(id);
				allEntriesTree.select(id);
				return false;
			}
		});

		$(".acquisition").click(new Function() {

			public boolean f(Event e) {

				// The acquisition id is read from the clicked element's id.
				String id = Element.as(e.getEventTarget()).getId();

				displayAcquisition(id);
				allEntriesTree.select(id);
				return false;
			}
		});

		$(".compositeProcess").click(new Function() {

			public boolean f(Event e) {

				// The composite process id is read from the clicked element's id.
				String id = Element.as(e.getEventTarget()).getId();

				displayCompositeProcess(id);
				allEntriesTree.select(id);
				return false;
			}
		});

		$(".observationCollection").click(new Function() {

			public boolean f(Event e) {

				// The observation collection id is read from the clicked element's id.
				String id = Element.as(e.getEventTarget()).getId();

				displayObservationCollection(id);
				// Keeps the tree selection in step with the entry now shown in the right pane.
				allEntriesTree.select(id);
				return false;
			}
		});

	}


}
