/*
 * Builds the observation-collection search page: a title row with a Clear button, a left column
 * with two accordion filter trees (region of space and dimensionality), and a right column with
 * the observation-collection checkbox tree. Check changes in either filter tree go to one shared
 * handler that wraps a SearchCriteriaUpdater linking the filter trees to the collection tree.
 * Check changes in the collection tree are debounced before a constraint is fired. updateOptions
 * rebuilds all three tree stores from the constraints that the assets, observed-properties and
 * time-period forms recorded in Chronology. The three trees are static, so static getters reach
 * them without the form instance.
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

public class ObservationCollectionForm extends Page {
	
	/**
	 * Created on the first getInstance call; the constructor is private, so every caller gets this
	 * one object.
	 */
	private static ObservationCollectionForm instance = null;
	private FlowPanel observationCollectionsFormPanel = new FlowPanel();
	private HTML observationCollectionsPageHeader = new HTML();
	private FlowPanel titlePanel = new FlowPanel();
	private HorizontalPanel contentPanel = new HorizontalPanel();

	private HTML observationCollectionsTitle = new HTML();
	private Button clearButton = new Button();

	private FlowPanel filters = new FlowPanel();
	private HTML filtersHeader = new HTML();
	private Accordion filtersAccordion = new Accordion();
	private AccordionGroup regionOfSpaceAccordion = new AccordionGroup();
	private AccordionGroup dimensionalityAccordion = new AccordionGroup();

	private VerticalPanel observationCollectionsPanel = new VerticalPanel();
	private Label observationCollectionsHeader = new Label();

	private ESPASConstants espasConstants = (ESPASConstants) GWT
			.create(ESPASConstants.class);
	
	
	/**
	 * Identifier strings; dimensionalityInstanceId is also the BaseDto type that
	 * getObservationCollectionParams splits on, and it and dimensionalityTimelineId are used as
	 * parameter keys there.
	 */
	public static final String observationCollectionId = "observationCollection";
	public static final String dimensionalityId = "dimensionality";
	public static final String regionOfSpaceId = "regionOfSpace";
	public static final String dimensionalityTimelineId = "dimensionalityTimeline";
	public static final String dimensionalityInstanceId = "dimensionalityInstance";
	
	/**
	 * Static trees are shared by the static getters, updateOptions and getConstraint, so clearing
	 * or updating them affects every user of these references.
	 */
	private static CheckboxFilterTree observationCollections = new CheckboxFilterTree(
			observationCollectionId, 600, 350, Style.SelectionMode.MULTI, true);
	private static CheckboxFilterTree regionsOfSpace = new CheckboxFilterTree(
			regionOfSpaceId, 370, 170,Style.SelectionMode.MULTI, false);
	private static CheckboxFilterTree dimensionalities = new CheckboxFilterTree(
			dimensionalityId, 370, 170, Style.SelectionMode.MULTI, false);

	/**
	 * addContent runs first so every widget, including the Clear button that getClearButton
	 * returns, is built and placed before addFunctionality attaches handlers to it.
	 */
	private ObservationCollectionForm() {
		addContent();
		addFunctionality();
	}

	public static final ObservationCollectionForm getInstance() {
		if (instance == null)
			instance = new ObservationCollectionForm();
		return instance;
	}

	@Override
	public Widget asWidget() {
		return observationCollectionsFormPanel;
	}

	/**
	 * Builds only the layout: header, title row and a horizontal content row with the filters on
	 * the left and the collection tree on the right.
	 */
	private void addContent() {

		observationCollectionsPageHeader
				.setHTML("<h3>Search by observation collections</h3>");
		observationCollectionsFormPanel.add(observationCollectionsPageHeader);
		observationCollectionsFormPanel.add(titlePanel);
		observationCollectionsFormPanel.add(contentPanel);

		observationCollectionsTitle.setHTML(espasConstants
				.observationCollectionsInfoLabel());
		observationCollectionsTitle.addStyleName("pageTitleLabel");

		clearButton.setText("Clear");
		clearButton.setType(ButtonType.DEFAULT);
		clearButton.addStyleName("clearButton");
		clearButton.addStyleName("dualRow");

		titlePanel.add(observationCollectionsTitle);
		titlePanel.add(clearButton);

		titlePanel.addStyleName("pageTitle");
		// Floats the Clear button to the right edge of the title panel, next to the title text.
		clearButton.getElement().getStyle().setFloat(com.google.gwt.dom.client.Style.Float.RIGHT);


		contentPanel.add(filters);
		contentPanel.add(observationCollectionsPanel);

		filters.addStyleName("filters");
		filters.add(filtersHeader);
		filters.add(filtersAccordion);
		filtersAccordion.add(regionOfSpaceAccordion);
		filtersAccordion.add(dimensionalityAccordion);
		
		filtersHeader.setHTML("<h2>Filter by</h2>");
		
		regionOfSpaceAccordion.setHeading("Region of Space");
		regionOfSpaceAccordion.addStyleName("accordionFilter");
		regionOfSpaceAccordion.setIcon(IconType.ANGLE_DOWN);
		regionOfSpaceAccordion.setDefaultOpen(true);
		regionOfSpaceAccordion.add(regionsOfSpace);
		// Show and hide handlers swap the arrow icon between ANGLE_UP and ANGLE_DOWN as the group
		// opens and closes.
		regionOfSpaceAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				regionOfSpaceAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		regionOfSpaceAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				regionOfSpaceAccordion.setIcon(IconType.ANGLE_DOWN);				
			}
		});
		
		dimensionalityAccordion.setHeading("Dimensionality");
		dimensionalityAccordion.addStyleName("accordionFilter");
		dimensionalityAccordion.setIcon(IconType.ANGLE_DOWN);
		dimensionalityAccordion.add(dimensionalities);		
		// Same icon toggling as the region group; this group has no default-open setting.
		dimensionalityAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				dimensionalityAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		dimensionalityAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				dimensionalityAccordion.setIcon(IconType.ANGLE_DOWN);				
			}
		});

		observationCollectionsPanel.addStyleName("content");
		observationCollectionsPanel.add(observationCollectionsHeader);
		observationCollectionsPanel.add(observationCollections);

		observationCollectionsHeader.setText("Observation Collection");
		observationCollectionsHeader.addStyleName("contentHeader");

	}

	private void addFunctionality() {
		addClearHandler();
		regionsOfSpace.setTreeStatic();
		dimensionalities.setTreeStatic();
		observationCollections.setTreeStatic();
		// Region and dimensionality trees are passed as the filter list and the collection tree as
		// the target list; both filter trees share this one handler and updater.
		SearchCriteriaUpdater observationCollectionUpdater = new SearchCriteriaUpdater(
				Arrays.asList(regionsOfSpace,dimensionalities),
				Arrays.asList(observationCollections));
		FilterSelectionUpdatedHandler filterSelectionChangedHandler = new FilterSelectionUpdatedHandler(
				observationCollectionUpdater);
		regionsOfSpace.setHandler(filterSelectionChangedHandler);
		dimensionalities.setHandler(filterSelectionChangedHandler);
		// debounce check changes so the constraint is fired once after 500 ms of inactivity
		observationCollections.setHandler(new CheckChangedEvent.CheckChangedHandler<BaseDto>() {

			// Holds the pending fire; it is null when nothing is scheduled.
			private Timer timeoutTimer = null;

			private Timer getNewTimer() {
				Timer timer = new Timer() {

					@Override
					public void run() {
						// Reads the selection when the timer runs, not when the check happened,
						// then resets the field so the next check schedules a fresh timer.
						fireValueChangedEvent(getConstraint());
						timeoutTimer = null;
					}

				};
				timer.schedule(500);

				return timer;
			}

			@Override
			public void onCheckChanged(
					CheckChangedEvent<BaseDto> event) {
				// Each check cancels any pending timer and starts a new 500 ms one. For example,
				// checks at 0, 200 and 400 ms leave one timer that fires a single constraint at
				// 900 ms.
				if (timeoutTimer == null) {
					timeoutTimer = getNewTimer();
				} else {
					timeoutTimer.cancel();
					timeoutTimer = getNewTimer();
				}

			}
		});

		
		
	}

	public static CheckboxFilterTree getObservationCollectionCheckBoxTree() {
		return observationCollections;
	}

	/**
	 * Builds a new list on each call, holding the region tree and then the dimensionality tree;
	 * the collection tree is not included.
	 */
	public static List<CheckboxFilterTree> getObservationCollectionFilters() {
		List<CheckboxFilterTree> filters = new ArrayList<CheckboxFilterTree>();
		filters.add(regionsOfSpace);
		filters.add(dimensionalities);
		return filters;
	}
	

	@Override
	public void clear() {
		// Clears the records of all three trees, including the filter trees.
		observationCollections.clearRecords();
		regionsOfSpace.clearRecords();
		dimensionalities.clearRecords();
	}

	@Override
	public void updateOptions() {
		// Both parameter sets are built before any store is updated, so the collection parameters
		// use the filter selections as they were before the filter trees refresh.
		UpdateOptionsParameters observationCollectionUpdateOptionsParameters = getObservationCollectionParams();
		UpdateOptionsParameters filterUpdateOptionsParameters = getFilterParams();
		// Filter trees are narrowed only by the other forms' selections; the collection tree also
		// gets the filter selections.
		for (CheckboxFilterTree cft : getObservationCollectionFilters()) {
				cft.updateStoreData(filterUpdateOptionsParameters);
		}
		getObservationCollectionCheckBoxTree().updateStoreData(observationCollectionUpdateOptionsParameters);
	}

	@Override
	public Constraint getConstraint() {
		// The constraint keeps a reference to this form; the Chronology loops below recognise
		// constraints by the class of that form.
		ObservationCollectionConstraint observationCollectionConstraint = new ObservationCollectionConstraint(this);
		observationCollectionConstraint.setValues(observationCollections.getSelectedNodes());
		return observationCollectionConstraint;
	}
	
	@Override
	protected Button getClearButton() {
		return this.clearButton;
	}

	/**
	 * Only the first ObservedPropertiesForm constraint counts. The selection is read from that
	 * form's static tree, not from the constraint. The result is an empty map when there is no
	 * such constraint.
	 */
	private Map<String, List<BaseDto>> getSelectedObservedPropertiesParams() {
		Map<String, List<BaseDto>> params = new HashMap<String, List<BaseDto>>();
		for (Constraint c : Chronology.getInstance().getConstraints()) {
			if (c.getForm().getClass().equals(ObservedPropertiesForm.class)) {
				params.put("observedProperty",ObservedPropertiesForm
							.getCharacteristicCheckBoxTree().getSelectedNodes());
				break;
			}
		}
		return params;
	}

	/**
	 * Uses only the first AssetsForm constraint and reads the current selection from the static
	 * asset tree.
	 */
	private Map<String, List<BaseDto>> getSelectedAssetsParams() {
		Map<String, List<BaseDto>> res = new HashMap<String, List<BaseDto>>();
		for (Constraint c : Chronology.getInstance().getConstraints()) {
			if (!c.getForm().getClass().equals(AssetsForm.class)) {
				continue;
			}
			
			List<BaseDto> selectedNodes = AssetsForm.getAssetCheckBoxTree()
					.getSelectedNodes();
			List<BaseDto> selectedInstruments = new ArrayList<BaseDto>();
			List<BaseDto> selectedComputations = new ArrayList<BaseDto>();			
			for (BaseDto bto : selectedNodes) {
				// A node of type "instrument" goes to instruments and any other type goes to
				// computations. For example, types instrument, model, instrument give two
				// instruments and one computation.
				if (bto.getType().equals("instrument")) {
					selectedInstruments.add(bto);				
				} else {
					selectedComputations.add(bto);
				}
			}
			
			// Empty groups are left out, so a missing key means nothing of that kind is selected.
			if(!selectedInstruments.isEmpty()) {
				res.put("instrument",selectedInstruments);
			}
			
			if(!selectedComputations.isEmpty()) {
				res.put("computation",selectedComputations);
			}				
			break;
			
		}
		return res;
	}

	/**
	 * Returns one (from, to) pair per period element of the first TimePeriodForm constraint, or an
	 * empty list if there is none.
	 */
	private List<Tuple<Date, Date>> getSelectedTimePeriodsParams() {
		List<Tuple<Date, Date>> selectedTimePeriods = new ArrayList<Tuple<Date, Date>>();
		for (Constraint c : Chronology.getInstance().getConstraints()) {
			if (!c.getForm().getClass().equals(TimePeriodForm.class)) {
				continue;
			}
			// The cast assumes that constraints whose form is a TimePeriodForm are
			// TimePeriodConstraint objects.
			TimePeriodConstraint tpc = (TimePeriodConstraint) c;
			for (TimePeriodElementValues tpce : tpc.getTimePeriodElementValues()) {
				Tuple<Date, Date> selectedTimePeriod = new Tuple<Date, Date>(
						tpce.getFromDate(), tpce.getToDate());
				selectedTimePeriods.add(selectedTimePeriod);
			}
			break;
		}
		return selectedTimePeriods;
	}

	private UpdateOptionsParameters getFilterParams() {		
		UpdateOptionsParameters updateOptionsParameters = new UpdateOptionsParameters();	
		Map<String, List<BaseDto>> params = new HashMap<String, List<BaseDto>>();
		
		// The asset keys ("instrument", "computation") and the observed-property key differ, so
		// the second putAll never replaces the first.
		params.putAll(getSelectedAssetsParams());
		params.putAll(getSelectedObservedPropertiesParams());
		
		updateOptionsParameters.setCheckBoxesParams(params);
		updateOptionsParameters.setTimePeriodParams(getSelectedTimePeriodsParams());	
		return updateOptionsParameters;	
	}	
	
	private UpdateOptionsParameters getObservationCollectionParams() {
		UpdateOptionsParameters updateOptionsParameters = new UpdateOptionsParameters();
		Map<String, List<BaseDto>> params = new HashMap<String, List<BaseDto>>();
		
		params.putAll(getSelectedAssetsParams());
		params.putAll(getSelectedObservedPropertiesParams());
		
		
		// A filter tree with nothing checked adds no key, so an empty filter does not narrow the
		// collection tree.
		for (CheckboxFilterTree ccb : getObservationCollectionFilters()) {
			if (ccb.getSelectedNodes().size() > 0) {
				// Dimensionality selections are split by node type rather than stored under the
				// tree id. For example, two instance nodes and one other node give
				// dimensionalityInstance with 2 entries and dimensionalityTimeline with 1.
				if(ccb.getId().equals(ObservationCollectionForm.dimensionalityId)) {			
					List<BaseDto> selectedNodes = ccb.getSelectedNodes();					
					List<BaseDto> selectedDimensionalityInstances = new ArrayList<BaseDto>();
					List<BaseDto> selectedDimensionalityTimelines = new ArrayList<BaseDto>();
					for (BaseDto bto : selectedNodes) {						
						if (bto.getType().equals(dimensionalityInstanceId)) {							
							selectedDimensionalityInstances.add(bto);				
						} else {							
							selectedDimensionalityTimelines.add(bto);
						}
					}
					
					if(!selectedDimensionalityInstances.isEmpty()) {
						params.put(dimensionalityInstanceId,selectedDimensionalityInstances);
					}
					
					if(!selectedDimensionalityTimelines.isEmpty()) {
						params.put(dimensionalityTimelineId,selectedDimensionalityTimelines);
					}
				}else {					
					// The region tree's selection is stored under that tree's own id.
					params.put(ccb.getId(), ccb.getSelectedNodes());
				}
			}
		}
		
		updateOptionsParameters.setCheckBoxesParams(params);
		// The same time periods go to both parameter sets, so the filter trees and the collection
		// tree get one time window.
		updateOptionsParameters.setTimePeriodParams(getSelectedTimePeriodsParams());
		
		return updateOptionsParameters;
	}
}
