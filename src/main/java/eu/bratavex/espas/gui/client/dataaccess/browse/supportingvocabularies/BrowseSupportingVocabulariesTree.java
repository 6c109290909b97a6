/*
 * Builds a two-column browser for supporting-vocabulary entries. The constructor asks the form
 * data-source service for every entry, loads them into a filter tree in the left column and groups
 * the same rows by type in a map. Selecting a tree node drives the right column. A header node
 * shows a term description built from the grouped rows, while any other node's type picks a
 * data-access lookup by id, and the answer replaces the right column. Each lookup first lays a
 * loading overlay over the right column, and both of its callbacks clear it. A failed initial load
 * only reveals the error alert.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.supportingvocabularies;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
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
import eu.bratavex.espas.gui.client.dataaccess.browse.SimpleVocabularyElement;
import eu.bratavex.espas.gui.client.dataaccess.browse.TermDescriptionElement;
import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposes the whole view through asWidget, so callers place the returned panel on the page, not
 * this object.
 */
public class BrowseSupportingVocabulariesTree implements IsWidget {

	/**
	 * Root container returned by asWidget. It holds the error alert, then the left and right
	 * columns, in the order the constructor adds them.
	 */
	private FlowPanel horizontalPanel = new FlowPanel();
	/**
	 * Hidden from the start and shown only by the failure callback of the initial entry load.
	 */
	private Alert errorAlert = new Alert();
	
	/**
	 * Holds only the entry tree, added once in the constructor.
	 */
	private FlowPanel leftColumn = new FlowPanel();
	/**
	 * Its content is replaced on each handled selection, either by a term description or by a
	 * vocabulary element from a lookup.
	 */
	private FlowPanel rightColumn = new FlowPanel();
	
	/**
	 * Async proxy, created through GWT deferred binding, that serves the per-type lookups by id
	 * used by every display method.
	 */
	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class); 
	/**
	 * Async proxy used once, in the constructor, to fetch all supporting-vocabulary entries.
	 */
	private FormDatasourceServiceAsync fds = GWT.create(FormDatasourceService.class);
	
	/**
	 * Shared by the constructor, which fills it and attaches the selection handler, and by that
	 * handler, which expands its nodes.
	 */
	private SimpleFilterTree allEntriesTree = new SimpleFilterTree(false, false);
	/**
	 * Rows grouped by FormRow type in arrival order, filled only by the initial load's success
	 * callback and read by displayTermDescription. For example, rows A(unit, header), B(unit) and
	 * C(crs) give {unit=[A, B], crs=[C]}.
	 */
	private Map<String, List<FormRow>> entriesByType = new HashMap<String, List<FormRow>>();
	
	public BrowseSupportingVocabulariesTree() {

		// The alert is styled as an error and starts hidden; setClose(false) leaves it without a
		// close control, so it stays until the view goes away.
		errorAlert.setType(AlertType.ERROR);
		errorAlert.setVisible(false);
		errorAlert.setClose(false);
		errorAlert.addStyleName("marginLeftRight20");
		horizontalPanel.add(errorAlert);
		
		
		// The alert was added first, so an error message comes before both columns in the panel.
		horizontalPanel.add(leftColumn);
		horizontalPanel.add(rightColumn);
		
		leftColumn.setStyleName("browseLeftColumn");
		rightColumn.setStyleName("browseRightColumn");
		
		// Fixed tree size of 500 by 280, set before the tree widget is attached.
		allEntriesTree.setSize(500, 280);
		
		// GWT RPC callbacks never run inside the call, so the constructor finishes attaching the
		// tree and its handler before either callback runs. Until then the tree is empty and
		// entriesByType has no keys.
		fds.getAllSupportingVocabulariesEntries(new AsyncCallback<List<FormRow>>() {

			@Override
			public void onFailure(Throwable throwable) {
				// On failure the tree stays empty and the map stays unfilled; only the alert text
				// is set and then shown.
				errorAlert.setText("System error retrieving supporting vocabulary entries");
				errorAlert.setVisible(true);
			}

			@Override
			public void onSuccess(List<FormRow> rows) {
				// The tree receives the full list, headers included, while the loop below builds
				// the per-type index from the same rows.
				allEntriesTree.setStoreData(rows);
				for(FormRow row : rows) {
					// The first row of a type creates its list and later rows of that type append
					// to it, so rows sharing a type share one list and duplicate rows are kept.
					if (entriesByType.get(row.getType()) == null) {
						entriesByType.put(row.getType(), new ArrayList<FormRow>());
					}
					entriesByType.get(row.getType()).add(row);
				}
			}

		});
		leftColumn.add(allEntriesTree.asWidget());
		// The handler is given the same tree whose selection events it receives, so it expands
		// nodes in the tree the user clicked.
		allEntriesTree.setNodeSelectionHandler(new NodeSelectionChangedHandler(allEntriesTree));
		 

	}
	

	@Override
	public Widget asWidget() {
		return horizontalPanel;
	}

	/**
	 * As an inner class it reaches the display methods and the columns of the enclosing instance
	 * directly.
	 */
	class NodeSelectionChangedHandler implements SelectionChangedEvent.SelectionChangedHandler<BaseDto> {

		private SimpleFilterTree tree = null;

		public NodeSelectionChangedHandler(SimpleFilterTree tree) {
			this.tree = tree;
		}

		@Override
		public void onSelectionChanged(SelectionChangedEvent<BaseDto> event) {
			// An empty selection changes nothing. Only the first selected node is read, and it is
			// expanded whether or not it is a header.
			if (event.getSelection().isEmpty()) {
				return;
			}
			tree.expandNode(event.getSelection().get(0));
			
			// A non-header node dispatches on its type string to one lookup, passing the node id.
			// A type matching none of the listed strings leaves the right column as it was, apart
			// from the expansion above.
			if (!event.getSelection().get(0).isHeader()) {
				String type = event.getSelection().get(0).getType();
				String id = event.getSelection().get(0).getId();
				
				// Comparisons use String.equals and are exact and case-sensitive, so for example
				// "Unit" matches no branch.
				if (type.equals("component")) {
					displayComponent(id);
				} else if (type.equals("compressedRepresentation")) {
					displayCompressedRepresentation(id);
				} else if (type.equals("crs")) {
					displayCrs(id);
				} else if (type.equals("dimensionalityInstance")) {
					displayDimensionalityInstance(id);
				} else if (type.equals("dimensionalityTimeline")) {
					displayDimensionalityTimeline(id);
				} else if (type.equals("licence")) {
					displayLicence(id);
				} else if (type.equals("platformType")) {
					displayPlatformType(id);
				} else if (type.equals("projection")) {
					displayProjection(id);
				} else if (type.equals("relatedObservationRole")) {
					displayRelatedObservationRole(id);
				} else if (type.equals("relatedPartyRole")) {
					displayRelatedPartyRole(id);
				} else if (type.equals("resultAccumulation")) {
					displayResultAccumulation(id);
				} else if (type.equals("resultDataFormat")) {
					displayResultDataFormat(id);
				} else if (type.equals("serviceFunction")) {
					displayServiceFunction(id);
				} else if (type.equals("status")) {
					displayStatus(id);
				} else if (type.equals("unit")) {
					displayUnit(id);
				}
			} else {
				// A header node passes on only its type. The description comes from the grouped
				// rows, not from the selected node itself.
				String type = event.getSelection().get(0).getType();
				displayTermDescription(type);				
				
			}
		 }
	
	}
	
	/**
	 * Finds the first row flagged as header in the type's group and shows it through a new
	 * TermDescriptionElement that replaces everything in the right column. With {unit=[A(header),
	 * B]}, the argument "unit" yields A. If the group has no header row, headerTerm stays null and
	 * the element is built with null.
	 */
	private void displayTermDescription(String type) {
		// Scans a fresh list holding the group's rows; the scan only reads, so the map's list is
		// left as it is.
		List<FormRow> entries = new ArrayList<FormRow>();
		entries.addAll(entriesByType.get(type));
		
		FormRow headerTerm = null;
		for(FormRow entry : entries) {
			if(entry.isHeader()) {
				headerTerm = entry;
				break;
			}
		}
		
		// No loading overlay is used here, because the answer comes from the local map and the
		// column can be cleared and refilled at once.
		rightColumn.clear();
		TermDescriptionElement termDescriptionElement = new TermDescriptionElement(headerTerm);
    	rightColumn.add(termDescriptionElement.asWidget());
	}
	
	/**
	 * Shows one component vocabulary by id in three steps: the overlay goes up, the service lookup
	 * runs, and a callback puts the result in the right column. Every display method below follows
	 * the same steps and differs only in the service method it calls.
	 */
	private void displayComponent(String componentId) {
		// Two divs with CSS classes form the overlay. The right column's previous content stays
		// beneath it until a callback clears the column.
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    // The "loading-big" style is paired with removeStyleName in both callbacks. Dropping
	    // either removal would leave the column styled as loading after the response.
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getComponentById(componentId, new AsyncCallback<Vocabulary>() {
			// On failure the column still gets a SimpleVocabularyElement, built with null in place
			// of a vocabulary, so the overlay is replaced instead of left showing.
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	// clear() removes the overlay HTML along with any older content, so loadingWheel
		    	// needs no removal of its own.
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow as displayComponent, backed by getCompressedRepresentationById.
	 */
	private void displayCompressedRepresentation(String compressedRepresentationId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getCompressedRepresentationById(compressedRepresentationId, new AsyncCallback<Vocabulary>() {
			// Failure and success end in the same state: the style is removed, the column is
			// cleared and one element is added. Only the constructor argument differs.
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow as displayComponent, backed by getCrsById, and reached from nodes of type "crs".
	 */
	private void displayCrs(String crsId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getCrsById(crsId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getDimensionalityInstanceById. The id is the selected node's getId()
	 * value, passed on unchanged.
	 */
	private void displayDimensionalityInstance(String dimensionalityInstanceId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getDimensionalityInstanceById(dimensionalityInstanceId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getDimensionalityTimelineById.
	 */
	private void displayDimensionalityTimeline(String dimensionalityTimelineId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getDimensionalityTimelineById(dimensionalityTimelineId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getLicenceById, and reached from nodes of type "licence".
	 */
	private void displayLicence(String licenceId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getLicenceById(licenceId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getPlatformTypeById.
	 */
	private void displayPlatformType(String platformTypeId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getPlatformTypeById(platformTypeId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getProjectionById.
	 */
	private void displayProjection(String projectionId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getProjectionById(projectionId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getRelatedObservationRoleById.
	 */
	private void displayRelatedObservationRole(String relatedObservationRoleId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getRelatedObservationRoleById(relatedObservationRoleId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getRelatedPartyRoleById.
	 */
	private void displayRelatedPartyRole(String relatedPartyRoleId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getRelatedPartyRoleById(relatedPartyRoleId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getResultAccumulationById.
	 */
	private void displayResultAccumulation(String resultAccumulationId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getResultAccumulationById(resultAccumulationId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getResultDataFormatById.
	 */
	private void displayResultDataFormat(String resultDataFormatId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getResultDataFormatById(resultDataFormatId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getServiceFunctionById.
	 */
	private void displayServiceFunction(String serviceFunctionId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getServiceFunctionById(serviceFunctionId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Same flow, backed by getStatusById, and reached from nodes of type "status".
	 */
	private void displayStatus(String statusId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getStatusById(statusId, new AsyncCallback<Vocabulary>() {
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
	/**
	 * Last branch of the dispatch: nodes of type "unit" end here, following the same flow through
	 * getUnitById.
	 */
	private void displayUnit(String unitId) {
		HTML loadingWheel = new HTML(
	            "<div class=\"loader-big\"></div>" +
	            "<div class=\"whiteFilm\"></div>");
	    rightColumn.addStyleName("loading-big");
	    rightColumn.add(loadingWheel);
		dataAccessService.getUnitById(unitId, new AsyncCallback<Vocabulary>() {
			// As in every lookup above, a failure still clears the overlay and shows an element
			// built with null, so the column never stays in the loading state after a response.
			public void onFailure(Throwable throwable) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
				SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(null);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
		    	return;
			}
			

			@Override
		    public void onSuccess(Vocabulary vocabulary) {
				rightColumn.removeStyleName("loading-big");
		    	rightColumn.clear();
		    	SimpleVocabularyElement simpleVocabularyElement = new SimpleVocabularyElement(vocabulary);
		    	rightColumn.add(simpleVocabularyElement.asWidget());
			}
		});
	}
	
}
