/*
 * Builds a two-pane ontology browser: the constructor requests every ontology entry, loads the
 * rows into the left tree, indexes them by type and sets a selection handler that routes each pick
 * to displayTermDescription or displayTerm. displayTerm starts one service request per known term
 * type after showLoading adds a loader. Each callback hands its widget to show, which replaces the
 * right column. show then binds the links inside the new content, so clicking a linked term
 * re-enters displayTerm and selects that term in the tree.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.ontology;

import static com.google.gwt.query.client.GQuery.$;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.query.client.Function;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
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
import eu.bratavex.espas.gui.client.dataaccess.browse.SimpleVocabularyElement;
import eu.bratavex.espas.gui.client.dataaccess.browse.TermDescriptionElement;
import eu.bratavex.espas.gui.shared.CompositeObservedProperty;
import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.ObservedProperty;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-column browser for the Space Physics Ontology: a tree of all ontology terms on the left and
 * the selected term on the right. Observed properties are shown with their phenomena, measurands,
 * qualifiers, interactions and propagation mode, whose links open those terms.
 */
public class BrowseOntologyTree implements IsWidget {

	/**
	 * Root returned by asWidget; it holds the error alert first, then the left and right columns,
	 * in the order they are added below.
	 */
	private FlowPanel horizontalPanel = new FlowPanel();
	/**
	 * Hidden until the ontology entry request fails, when onFailure sets its text and shows it.
	 */
	private Alert errorAlert = new Alert();

	private FlowPanel leftColumn = new FlowPanel();
	private FlowPanel rightColumn = new FlowPanel();

	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
	private FormDatasourceServiceAsync fds = GWT.create(FormDatasourceService.class);

	private SimpleFilterTree allEntriesTree = new SimpleFilterTree(false, false);
	/**
	 * Rows grouped by their type string, in the order the service returned them;
	 * displayTermDescription takes the first header row from a group.
	 */
	private Map<String, List<FormRow>> entriesByType = new HashMap<String, List<FormRow>>();

	public BrowseOntologyTree() {

		errorAlert.setType(AlertType.ERROR);
		errorAlert.setVisible(false);
		errorAlert.setClose(false);
		errorAlert.addStyleName("marginLeftRight20");
		horizontalPanel.add(errorAlert);

		horizontalPanel.add(leftColumn);
		horizontalPanel.add(rightColumn);

		leftColumn.setStyleName("browseLeftColumn");
		rightColumn.setStyleName("browseRightColumn");

		allEntriesTree.setSize(500, 280);

		// The request is asynchronous: the tree is added and its handler set below before any rows
		// arrive, and the tree stays empty until onSuccess runs.
		fds.getAllOntologyEntries(new AsyncCallback<List<FormRow>>() {

			@Override
			public void onFailure(Throwable throwable) {
				errorAlert.setText("System error retrieving ontology entries");
				errorAlert.setVisible(true);
			}

			@Override
			public void onSuccess(List<FormRow> rows) {
				allEntriesTree.setStoreData(rows);
				for (FormRow row : rows) {
					// A type's list is created on its first row, so rows a, b and c of one type
					// end up as a single list [a, b, c].
					if (entriesByType.get(row.getType()) == null) {
						entriesByType.put(row.getType(), new ArrayList<FormRow>());
					}
					entriesByType.get(row.getType()).add(row);
				}
			}
		});
		leftColumn.add(allEntriesTree.asWidget());
		allEntriesTree.setNodeSelectionHandler(new NodeSelectionChangedHandler(allEntriesTree));
	}

	@Override
	public Widget asWidget() {
		return horizontalPanel;
	}

	/**
	 * Header nodes show the description of their term type; other nodes fetch their term by id.
	 */
	class NodeSelectionChangedHandler implements SelectionChangedEvent.SelectionChangedHandler<BaseDto> {

		private SimpleFilterTree tree = null;

		public NodeSelectionChangedHandler(SimpleFilterTree tree) {
			this.tree = tree;
		}

		@Override
		public void onSelectionChanged(SelectionChangedEvent<BaseDto> event) {
			// An empty selection is ignored; otherwise only the first selected item is used.
			if (event.getSelection().isEmpty()) {
				return;
			}
			tree.expandNode(event.getSelection().get(0));
			String type = event.getSelection().get(0).getType();
			if (event.getSelection().get(0).isHeader()) {
				displayTermDescription(type);
			} else {
				displayTerm(type, event.getSelection().get(0).getId());
			}
		}
	}

	private void displayTermDescription(String type) {
		FormRow headerTerm = null;
		// Takes the first row of this type whose isHeader is set; if no row has it, headerTerm
		// stays null and null is passed to TermDescriptionElement.
		for (FormRow entry : entriesByType.get(type)) {
			if (entry.isHeader()) {
				headerTerm = entry;
				break;
			}
		}
		rightColumn.clear();
		rightColumn.add(new TermDescriptionElement(headerTerm).asWidget());
	}

	/**
	 * Fetches the term of the given type and shows it in the right column; a type not listed here
	 * leaves the right column unchanged.
	 */
	private void displayTerm(String type, String id) {
		// A branch calls showLoading only when it also starts a request, so a type outside this
		// list never leaves a loader behind.
		if (type.equals("observedProperty")) {
			showLoading();
			dataAccessService.getObservedPropertyById(id, new AsyncCallback<ObservedProperty>() {
				public void onFailure(Throwable throwable) {
					// On failure the element is built with null, so the loader is still replaced.
					show(new ObservedPropertyElement(null).asWidget());
				}

				public void onSuccess(ObservedProperty observedProperty) {
					show(new ObservedPropertyElement(observedProperty).asWidget());
				}
			});
		} else if (type.equals("compositeObservedProperty")) {
			showLoading();
			dataAccessService.getCompositeObservedPropertyById(id, new AsyncCallback<CompositeObservedProperty>() {
				public void onFailure(Throwable throwable) {
					show(new SimpleVocabularyElement(null).asWidget());
				}

				public void onSuccess(CompositeObservedProperty compositeObservedProperty) {
					FlowPanel element = new FlowPanel();
					element.add(new SimpleVocabularyElement(compositeObservedProperty.getCompositeObservedProperty()).asWidget());
					if (!compositeObservedProperty.getSimpleObservedProperties().isEmpty()) {
						// Each simple property becomes a link whose id is the property id and
						// whose class is observedProperty, the form that addClickHandlers binds.
						// Id and name are HTML-escaped before being joined into markup, and
						// String.valueOf turns a null name into the text "null".
						String contents = "<div class=\"detailedInfoElement\"><p><strong>Observed Property(ies)</strong><br>";
						for (Vocabulary simpleProperty : compositeObservedProperty.getSimpleObservedProperties()) {
							contents = contents + "<a id=\"" + SafeHtmlUtils.htmlEscape(simpleProperty.getId())
									+ "\" href=\"#ontology\" class=\"observedProperty\">"
									+ SafeHtmlUtils.htmlEscape(String.valueOf(simpleProperty.getName())) + "</a><br>";
						}
						element.add(new HTML(contents + "</p></div>"));
					}
					show(element);
				}
			});
		} else if (type.equals("phenomenon")) {
			showLoading();
			dataAccessService.getPhenomenonById(id, new VocabularyCallback());
		} else if (type.equals("measurand")) {
			showLoading();
			dataAccessService.getMeasurandById(id, new VocabularyCallback());
		} else if (type.equals("qualifier")) {
			showLoading();
			dataAccessService.getQualifierById(id, new VocabularyCallback());
		} else if (type.equals("featureOfInterest")) {
			showLoading();
			dataAccessService.getFeatureOfInterestById(id, new VocabularyCallback());
		} else if (type.equals("propagationMode")) {
			showLoading();
			dataAccessService.getPropagationModeById(id, new VocabularyCallback());
		} else if (type.equals("interaction")) {
			showLoading();
			dataAccessService.getInteractionById(id, new VocabularyCallback());
		} else if (type.equals("instrumentType")) {
			showLoading();
			dataAccessService.getInstrumentTypeById(id, new VocabularyCallback());
		} else if (type.equals("computationType")) {
			showLoading();
			dataAccessService.getComputationTypeById(id, new VocabularyCallback());
		}
	}

	/**
	 * Shared callback for the term types that return a plain Vocabulary; success and failure both
	 * end in show, and failure passes a null vocabulary.
	 */
	class VocabularyCallback implements AsyncCallback<Vocabulary> {
		public void onFailure(Throwable throwable) {
			show(new SimpleVocabularyElement(null).asWidget());
		}

		public void onSuccess(Vocabulary vocabulary) {
			show(new SimpleVocabularyElement(vocabulary).asWidget());
		}
	}

	/**
	 * The loader markup is appended to what the column already shows; show later removes both the
	 * style and the markup.
	 */
	private void showLoading() {
		rightColumn.addStyleName("loading-big");
		rightColumn.add(new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>"));
	}

	private void show(Widget element) {
		rightColumn.removeStyleName("loading-big");
		rightColumn.clear();
		rightColumn.add(element);
		// Binding happens only after the new widget is in the column, because the selector finds
		// only elements already present.
		addClickHandlers();
	}

	/**
	 * Links inside a term (class = term type, id = term id) open that term and select it in the
	 * tree.
	 */
	private void addClickHandlers() {
		// Links with any class outside these six get no handler here.
		for (final String type : new String[] { "observedProperty", "phenomenon", "measurand", "qualifier", "interaction", "propagationMode" }) {
			$("." + type).click(new Function() {
				public boolean f(Event e) {
					// The term id is read from the clicked link's id attribute, as written by the
					// compositeObservedProperty markup.
					String id = Element.as(e.getEventTarget()).getId();
					displayTerm(type, id);
					allEntriesTree.select(id);
					// Returning false cancels the default action and bubbling, so the browser does
					// not follow the #ontology href.
					return false;
				}
			});
		}
	}
}
