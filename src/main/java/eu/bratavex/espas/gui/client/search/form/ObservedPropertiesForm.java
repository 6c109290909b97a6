/*
 * Builds the observed-properties search page as one shared instance: a title row with a Clear
 * button, an accordion holding three filter trees (phenomenon, measurand and qualifier), and a
 * larger tree of observed properties. The three filter trees share one
 * FilterSelectionUpdatedHandler. That handler wraps a SearchCriteriaUpdater, which ties the
 * filters to the observed-property tree. Once the observed-property checks have stayed unchanged
 * for 500 ms, the page fires a value-changed event with a constraint built from the selected
 * nodes. updateOptions reloads every tree from selections made on the assets,
 * observation-collection and time-period pages, found through the Chronology's constraints. The
 * observed-property tree also receives the current filter selections.
 */
package eu.bratavex.espas.gui.client.search.form;

import com.github.gwtbootstrap.client.ui.Accordion;
import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sencha.gxt.core.client.Style;
import com.sencha.gxt.widget.core.client.event.CheckChangedEvent;

import eu.bratavex.espas.gui.client.BaseDto;
import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObservedPropertiesForm extends Page {

	/**
	 * Created lazily by getInstance. The constructor is private, so this is the only instance.
	 */
	private static ObservedPropertiesForm instance = null;


	//UI Components
	private FlowPanel observedPropertiesFormPanel = new FlowPanel();
	private HTML observedPropertiesPageHeader = new HTML();


	private FlowPanel titlePanel = new FlowPanel();
	private HorizontalPanel contentPanel = new HorizontalPanel();
	private HTML observedPropertiesTitle = new HTML();
	private Button clearButton = new Button();
	

	private FlowPanel filters = new FlowPanel();
	private HTML filtersHeader = new HTML();
	private Accordion filtersAccordion = new Accordion();

	private AccordionGroup measurandAccordion = new AccordionGroup();
	private AccordionGroup phenomenonAccordion = new AccordionGroup();
	private AccordionGroup qualifierAccordion = new AccordionGroup();

	private VerticalPanel observedPropertiesPanel = new VerticalPanel();
	private Label observedPropertiesHeader = new Label();

	private ESPASConstants espasConstants = (ESPASConstants) GWT.create(ESPASConstants.class);

	/**
	 * Ids given to the tree constructors below. They are public so other code can refer to the
	 * same ids.
	 */
	public static final String observedPropertyId = "observedProperty";
	public static final String measurandId = "measurand";
	public static final String phenomenonId = "phenomenon";
	public static final String qualifierId = "qualifier";

	//CheckBoxTrees
	private static CheckboxFilterTree observedProperties = new CheckboxFilterTree(observedPropertyId, 600, 350, Style.SelectionMode.MULTI, true);
	/**
	 * The trees are static, so they exist as soon as the class loads. The static accessors can
	 * therefore return them without going through getInstance.
	 */
	private static CheckboxFilterTree phenomenons = new CheckboxFilterTree(phenomenonId, 370, 170, Style.SelectionMode.MULTI, false);
	private static CheckboxFilterTree measurands = new CheckboxFilterTree(measurandId, 370, 170, Style.SelectionMode.MULTI, false);
	private static CheckboxFilterTree qualifiers = new CheckboxFilterTree(qualifierId, 370, 170, Style.SelectionMode.MULTI, false);


	private ObservedPropertiesForm() {
		addContent();
		addFunctionality();
	}

	/**
	 * The first call builds the page, its layout and its handlers. Later calls return the same
	 * object, so handlers are never registered twice.
	 */
	public static final ObservedPropertiesForm getInstance() {
		if (instance == null) {
			instance = new ObservedPropertiesForm();
		}

		return instance;
	}

	public Widget asWidget() {
		return observedPropertiesFormPanel;
	}

	/**
	 * Layout: a page header, then a title row with the Clear button floated right, then a
	 * horizontal row with the filter accordion on the left and the observed-property tree on the
	 * right.
	 */
	private void addContent() {
		observedPropertiesPageHeader.setHTML("<h3>Search by observed properties</h3>");
		observedPropertiesFormPanel.add(observedPropertiesPageHeader);
		
		//Add Page Title and clear button
		observedPropertiesFormPanel.add(titlePanel);
		observedPropertiesFormPanel.add(contentPanel);
		
		observedPropertiesTitle.setHTML(espasConstants.observedPropertiesInfoLabel());
		observedPropertiesTitle.addStyleName("pageTitleLabel");
		clearButton.setText("Clear");
		clearButton.setType(ButtonType.DEFAULT);
		clearButton.addStyleName("clearButton");
		clearButton.addStyleName("dualRow");
		
		titlePanel.add(observedPropertiesTitle);
		titlePanel.add(clearButton);
		titlePanel.addStyleName("pageTitle");
		
		//Align button to the right of the div
		clearButton.getElement().getStyle().setFloat(com.google.gwt.dom.client.Style.Float.RIGHT);
		
		//Add filters and tree
		contentPanel.add(filters);
		contentPanel.add(observedPropertiesPanel);

		filters.addStyleName("filters");

		filters.add(filtersHeader);
		filters.add(filtersAccordion);

		filtersAccordion.add(phenomenonAccordion);
		filtersAccordion.add(measurandAccordion);
		filtersAccordion.add(qualifierAccordion);

		filtersHeader.setHTML("<h2>Filter by</h2>");

		phenomenonAccordion.setHeading("Phenomenon");
		phenomenonAccordion.addStyleName("accordionFilter");
		phenomenonAccordion.setIcon(IconType.ANGLE_UP);
		// Only the phenomenon group opens by default, so it alone starts with ANGLE_UP. The others
		// start with ANGLE_DOWN. The show and hide handlers keep each icon matched to its group's
		// open state.
		phenomenonAccordion.setDefaultOpen(true);
		phenomenonAccordion.add(phenomenons);
		phenomenonAccordion.addShowHandler(new ShowHandler() {

			@Override
			public void onShow(ShowEvent showEvent) {
				phenomenonAccordion.setIcon(IconType.ANGLE_UP);					
			}

		});

		phenomenonAccordion.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				phenomenonAccordion.setIcon(IconType.ANGLE_DOWN);
			}

		});

		measurandAccordion.setHeading("Measurand");
		measurandAccordion.addStyleName("accordionFilter");
		measurandAccordion.setIcon(IconType.ANGLE_DOWN);
		measurandAccordion.add(measurands);

		measurandAccordion.addShowHandler(new ShowHandler() {

			@Override
			public void onShow(ShowEvent showEvent) {
				measurandAccordion.setIcon(IconType.ANGLE_UP);					
			}

		});

		measurandAccordion.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				measurandAccordion.setIcon(IconType.ANGLE_DOWN);
			}

		});

		qualifierAccordion.setHeading("Qualifier");
		qualifierAccordion.addStyleName("accordionFilter");
		qualifierAccordion.setIcon(IconType.ANGLE_DOWN);
		qualifierAccordion.add(qualifiers);

		qualifierAccordion.addShowHandler(new ShowHandler() {

			@Override
			public void onShow(ShowEvent showEvent) {
				qualifierAccordion.setIcon(IconType.ANGLE_UP);					
			}

		});

		qualifierAccordion.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				qualifierAccordion.setIcon(IconType.ANGLE_DOWN);
			}

		});

		observedPropertiesPanel.addStyleName("content");
		observedPropertiesPanel.add(observedPropertiesHeader);
		observedPropertiesPanel.add(observedProperties);
		
		observedPropertiesHeader.setText("Observed Properties");
		observedPropertiesHeader.addStyleName("contentHeader");


	}

	private void addFunctionality() {
		
		addClearHandler();

		// Each of the four trees is set static before any selection handler is attached.
		measurands.setTreeStatic();
		phenomenons.setTreeStatic();
		qualifiers.setTreeStatic();
		observedProperties.setTreeStatic();

		//This handler specifies how a filter selection change will affect the CheckBoxTrees.
		SearchCriteriaUpdater searchCriteriaUpdater = new SearchCriteriaUpdater(
				Arrays.asList(measurands, phenomenons, qualifiers),
				Arrays.asList(observedProperties));
		// One handler instance serves all three filters. A change in any of them goes through the
		// same updater, which knows every filter and the observed-property tree.
		FilterSelectionUpdatedHandler filterSelectionChangedHandler = new FilterSelectionUpdatedHandler(searchCriteriaUpdater);

		phenomenons.setHandler(filterSelectionChangedHandler);
		measurands.setHandler(filterSelectionChangedHandler);
		qualifiers.setHandler(filterSelectionChangedHandler);

		//Fires a value changed event once the observed property selection has not changed for 500 ms.
		observedProperties.setHandler(new CheckChangedEvent.CheckChangedHandler<BaseDto>() {
			// Pending debounce timer. It is null when no event is scheduled.
			private Timer t = null;

			private Timer getNewTimer() {
				Timer newTimer = new Timer() {
					public void run() {
						fireValueChangedEvent(getConstraint());
						// Resetting to null after firing lets the next check change start a fresh
						// timer instead of cancelling one that has already run.
						t = null;
					}
				};
				newTimer.schedule(500);
				return newTimer;
			}

			@Override
			public void onCheckChanged(
					CheckChangedEvent<BaseDto> event) {
				// Debounce: each change cancels any pending timer and schedules a new 500 ms one.
				// For example, changes at 0, 200 and 400 ms give a single event at about 900 ms.
				// That event carries getConstraint() as it stands then, which is the final
				// selection.
				if (t == null) {
					t = getNewTimer();
				} else {
					t.cancel();
					t = getNewTimer();
				}
			}});
	}

	public static CheckboxFilterTree getCharacteristicCheckBoxTree() {
		return observedProperties;
	}

	/**
	 * Returns a new list on every call, ordered measurands, phenomenons, qualifiers. Changing the
	 * list does not affect the fields.
	 */
	public static List<CheckboxFilterTree> getCharacteristicFilters() {
		List<CheckboxFilterTree> filters = new ArrayList<CheckboxFilterTree>();
		filters.add(measurands);
		filters.add(phenomenons);
		filters.add(qualifiers);
		return filters;
	}

	/**
	 * Clears all four trees. Page.reset calls this when the Clear button is pressed.
	 */
	@Override
	public void clear() {
		observedProperties.clearRecords();
		phenomenons.clearRecords();
		measurands.clearRecords();
		qualifiers.clearRecords();
	}

	@Override
	public void updateOptions() {
		// Both parameter sets are built before any tree reloads. As a result, the filter
		// selections passed to the observed-property tree are the ones held before the filters'
		// stores are refreshed.
		UpdateOptionsParameters observedPropertyUpdateOptionsParameters = getObservedPropertyParams();
		UpdateOptionsParameters filterUpdateOptionsParameters = getFilterParams();
		for (CheckboxFilterTree cft : getCharacteristicFilters()) {
			cft.updateStoreData(filterUpdateOptionsParameters);
		}
		getCharacteristicCheckBoxTree().updateStoreData(observedPropertyUpdateOptionsParameters);
	}

	@Override
	public Constraint getConstraint() {
		// A new constraint is built on every call. It holds the tree's selection at that moment,
		// so later check changes do not alter a constraint already handed out.
		ObservedPropertyConstraint observedPropertyConstraint = new ObservedPropertyConstraint(this);
		observedPropertyConstraint.setValues(observedProperties.getSelectedNodes());

		return observedPropertyConstraint;
	}

	@Override
	protected Button getClearButton() {
		return clearButton;
	}

	/**
	 * Looks for the first Chronology constraint whose form class is exactly
	 * ObservationCollectionForm; subclasses would not match. If one is found, the form tree's
	 * current selection goes under "observationCollection". The constraint's own stored values are
	 * not used. If none is found, the map is empty.
	 */
	private Map<String,List<BaseDto>> getSelectedObservationCollectionsParams() {
		Map<String,List<BaseDto>> params = new HashMap<String,List<BaseDto>>();
		for (Constraint c : Chronology.getInstance().getConstraints()) {
			if ((c.getForm().getClass().equals(ObservationCollectionForm.class))) {
				params.put("observationCollection",
						ObservationCollectionForm.getObservationCollectionCheckBoxTree().getSelectedNodes());
				break;
			}
		}
		return params;
	}

	/**
	 * Splits the asset tree's current selection by node type. Nodes typed "instrument" go under
	 * "instrument" and every other type goes under "computation". A key is added only when its
	 * list is non-empty. For example, selected nodes of types instrument, computation, instrument
	 * give instrument→2 nodes and computation→1 node. Only the first matching AssetsForm
	 * constraint is examined.
	 */
	private Map<String,List<BaseDto>> getSelectedAssetsParams() {
		Map<String,List<BaseDto>> res = new HashMap<String,List<BaseDto>>();
		for (Constraint c : Chronology.getInstance().getConstraints()) {
			if ((c.getForm().getClass().equals(AssetsForm.class))) {
				List<BaseDto> selectedNodes = AssetsForm.getAssetCheckBoxTree().getSelectedNodes();
				List<BaseDto> selectedInstruments = new ArrayList<BaseDto>();
				List<BaseDto> selectedComputations = new ArrayList<BaseDto>();
				for (BaseDto bto : selectedNodes) {
					if (bto.getType().equals("instrument")) {
						selectedInstruments.add(bto);
					} else {
						selectedComputations.add(bto);
					}
				}
				if (!selectedInstruments.isEmpty())
					res.put("instrument",selectedInstruments);
				if (!selectedComputations.isEmpty())
					res.put("computation",selectedComputations);
				break;
			}
		}
		return res;
	}

	private List<Tuple<Date,Date>> getSelectedTimePeriodsParams() {
		List<Tuple<Date,Date>> selectedTimePeriods = new ArrayList<Tuple<Date,Date>>();
		for (Constraint c : Chronology.getInstance().getConstraints()) {
			if ((c.getForm().getClass().equals(TimePeriodForm.class))) {
				// The cast relies on a constraint whose form is a TimePeriodForm being a
				// TimePeriodConstraint. Each element becomes a (from, to) tuple, and the tuples
				// keep the element order.
				TimePeriodConstraint tpc = (TimePeriodConstraint) c;
				for (TimePeriodElementValues tpce :
					tpc.getTimePeriodElementValues()) {
					Tuple<Date,Date> selectedTimePeriod = new Tuple<Date,Date>(
							tpce.getFromDate(),
							tpce.getToDate()
							);
					selectedTimePeriods.add(selectedTimePeriod);
				}
				break;
			}
		}
		return selectedTimePeriods;
	}

	//The parameters used for retrieving the available value for a given filter.
	private UpdateOptionsParameters getFilterParams() {
		UpdateOptionsParameters updateOptionsParameters = new UpdateOptionsParameters();
		Map<String,List<BaseDto>> params = new HashMap<String,List<BaseDto>>();
		// The two maps use disjoint keys ("instrument"/"computation" and "observationCollection"),
		// so neither putAll overwrites the other.
		params.putAll(getSelectedAssetsParams());
		params.putAll(getSelectedObservationCollectionsParams());
		updateOptionsParameters.setCheckBoxesParams(params);
		updateOptionsParameters.setTimePeriodParams(getSelectedTimePeriodsParams());
		return updateOptionsParameters;
	}

	//The parameters used for retrieving the available values in the CheckboxTree
	private UpdateOptionsParameters getObservedPropertyParams() {
		UpdateOptionsParameters updateOptionsParameters = new UpdateOptionsParameters();
		Map<String,List<BaseDto>> params = new HashMap<String,List<BaseDto>>();
		//Since instruments, phenomenons, etc. form have their own selectedNodes,
		//that need to be included in the result list as well.
		params.putAll(getSelectedAssetsParams());
		params.putAll(getSelectedObservationCollectionsParams());

		// A filter is added under its tree id only when it has at least one selected node. A
		// filter with no selection adds no key rather than an empty list.
		for (CheckboxFilterTree ccb : getCharacteristicFilters()) {
			if (ccb.getSelectedNodes().size() > 0) {
				params.put(ccb.getId(), 
						ccb.getSelectedNodes());
			}
		}
		updateOptionsParameters.setCheckBoxesParams(params);
		updateOptionsParameters.setTimePeriodParams(getSelectedTimePeriodsParams());
		return updateOptionsParameters;
	}


}
