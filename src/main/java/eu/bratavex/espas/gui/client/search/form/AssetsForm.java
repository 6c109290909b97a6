/*
 * Builds the assets search page as one shared instance: a header with a Clear button, three
 * collapsible filter trees (asset type, platform and project) on the left, and the asset tree on
 * the right. A checkbox change in any filter tree schedules, after a 500 ms pause, an update built
 * from the three filter trees and the asset tree. A change in the asset tree fires a value-changed
 * event with a freshly built constraint after the same pause. updateOptions refreshes the choices
 * in all four trees from selections held in other pages' constraints in the Chronology, and
 * getConstraint splits the checked assets into instruments and computations.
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

public class AssetsForm extends Page{
	
	/**
	 * Created lazily by getInstance; the constructor is private, so every caller shares this one
	 * page.
	 */
	private static AssetsForm instance = null;
	
	private FlowPanel assetsFormPanel = new FlowPanel();
	
	private HTML assetsPageHeader = new HTML();
	
	private FlowPanel titlePanel = new FlowPanel();
	private HorizontalPanel contentPanel = new HorizontalPanel();

	private HTML assetsTitle = new HTML();
	private Button clearButton = new Button();
	
	private FlowPanel filters = new FlowPanel();
	private HTML filtersHeader = new HTML();
	private Accordion filtersAccordion = new Accordion();
	private AccordionGroup assetTypeAccordion = new AccordionGroup();
	private AccordionGroup platformAccordion = new AccordionGroup();
	private AccordionGroup projectAccordion = new AccordionGroup();
	
	private VerticalPanel assetsPanel = new VerticalPanel();
	private Label assetsHeader = new Label();
	
	private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);
	
	/**
	 * These ids serve both as tree ids and as keys in the parameter maps that getAssetParams
	 * builds.
	 */
	public static final String assetId = "asset";
	public static final String assetTypeId = "assetType";
	public static final String platformId = "platform";
	public static final String projectId = "project";
	public static final String instrumentTypeId = "instrumentType";
	public static final String computationTypeId = "computationType";
	public static final String instrumentId = "instrument";
	public static final String computationId = "computation";
	
	/**
	 * The trees are static, so they belong to the class and other pages reach them through the
	 * static getters; only the asset tree is built with the last flag set to true.
	 */
	private static CheckboxFilterTree assets = new CheckboxFilterTree(assetId, 600, 350, Style.SelectionMode.MULTI, true);
	private static CheckboxFilterTree assetTypes = new CheckboxFilterTree(assetTypeId, 370, 170, Style.SelectionMode.MULTI, false);
	private static CheckboxFilterTree platforms = new CheckboxFilterTree(platformId, 370, 170, Style.SelectionMode.MULTI, false);
	private static CheckboxFilterTree projects = new CheckboxFilterTree(projectId, 370, 170, Style.SelectionMode.MULTI, false);
	
	private AssetsForm() {
		// Widgets are created and laid out before handlers are wired to them, so addContent runs
		// first.
		addContent();
		addFunctionality();
	}
	
	public static final AssetsForm getInstance() {
        if (instance == null) {
            instance = new AssetsForm();
        }
        return instance;
    }

	@Override
	public Widget asWidget() {
		return assetsFormPanel;
	}
	
	private void addContent() {
		assetsPageHeader.setHTML("<h3>Search by assets</h3>");
		assetsFormPanel.add(assetsPageHeader);
		assetsFormPanel.add(titlePanel);
		assetsFormPanel.add(contentPanel);
		
		assetsTitle.setHTML(espasConstants.assetsInfoLabel());
		assetsTitle.addStyleName("pageTitleLabel");
		clearButton.setText("Clear");
		clearButton.setType(ButtonType.DEFAULT);
		clearButton.addStyleName("clearButton");
		
		titlePanel.add(assetsTitle);
		titlePanel.add(clearButton);
		titlePanel.addStyleName("pageTitle");
		clearButton.getElement().getStyle().setFloat(com.google.gwt.dom.client.Style.Float.RIGHT);
		
		contentPanel.add(filters);
		contentPanel.add(assetsPanel);
		
		filters.addStyleName("filters");
		filters.add(filtersHeader);
		filters.add(filtersAccordion);
		filtersAccordion.add(assetTypeAccordion);
		filtersAccordion.add(platformAccordion);
		filtersAccordion.add(projectAccordion);
		
		filtersHeader.setHTML("<h2>Filter by</h2>");
		
		assetTypeAccordion.setHeading("Asset Type");
		assetTypeAccordion.addStyleName("accordionFilter");
		assetTypeAccordion.setIcon(IconType.ANGLE_DOWN);
		// Only the asset type group starts open; each group's show and hide handlers switch its
		// icon between the up and down arrows.
		assetTypeAccordion.setDefaultOpen(true);
		assetTypeAccordion.add(assetTypes);
		assetTypeAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				assetTypeAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		assetTypeAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				assetTypeAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		platformAccordion.setHeading("Platform");
		platformAccordion.addStyleName("accordionFilter");
		platformAccordion.setIcon(IconType.ANGLE_DOWN);
		platformAccordion.add(platforms);
		platformAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				platformAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		platformAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				platformAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		projectAccordion.setHeading("Project");
		projectAccordion.addStyleName("accordionFilter");
		projectAccordion.setIcon(IconType.ANGLE_DOWN);
		projectAccordion.add(projects);
		projectAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				projectAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		projectAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				projectAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		assetsPanel.addStyleName("content");
		assetsPanel.add(assetsHeader);
		assetsPanel.add(assets);
		assetsHeader.setText("Assets");
		assetsHeader.addStyleName("contentHeader");
	}
	
	private void addFunctionality() {
		addClearHandler();
		
		assetTypes.setTreeStatic();
		platforms.setTreeStatic();
		projects.setTreeStatic();
		assets.setTreeStatic();
		
		// The three filter trees feed the updater and the asset tree is its second argument; all
		// three share one handler, so a change in any filter restarts the same 500 ms timer.
		SearchCriteriaUpdater assetUpdater = new SearchCriteriaUpdater(Arrays.asList(assetTypes, platforms, projects), Arrays.asList(assets));
		FilterSelectionUpdatedHandler filterSelectionChangedHandler = new FilterSelectionUpdatedHandler(assetUpdater); 
		platforms.setHandler(filterSelectionChangedHandler);
		assetTypes.setHandler(filterSelectionChangedHandler);
		projects.setHandler(filterSelectionChangedHandler);
		
		// Debounces asset checks: each check cancels any pending timer and starts a new 500 ms
		// one, so a burst of clicks yields one value-changed event, carrying the constraint built
		// at the moment the timer fires.
		assets.setHandler(new CheckChangedEvent.CheckChangedHandler<BaseDto>() {	
		    private Timer timeoutTimer = null;
		    private Timer getNewTimer() {
		    	Timer timer = new Timer() {		    		
		            public void run() {
		            	fireValueChangedEvent(getConstraint());
	            		// Reset after firing, so the next check starts a new timer without
	            		// cancelling anything.
	            		timeoutTimer = null;
		            }
		        };
		        timer.schedule(500);
		        return timer;
		    }
		    @Override
			public void onCheckChanged(CheckChangedEvent<BaseDto> event) {
		    	if (timeoutTimer == null) {
		            timeoutTimer = getNewTimer();
		        } else {
		            timeoutTimer.cancel();
		            timeoutTimer = getNewTimer();
		        }
			}
		});
	}
  
	public static CheckboxFilterTree getAssetCheckBoxTree() {
		return assets;
	}
	
	/**
	 * Returns a new list on each call, always in the order asset type, platform, project.
	 */
	public static List<CheckboxFilterTree> getAssetFilters() {
		List<CheckboxFilterTree> filters = new ArrayList<CheckboxFilterTree>();

		filters.add(assetTypes);
		filters.add(platforms);
		filters.add(projects);
		
		return filters;
	}
	
	@Override
	public void clear() {
		assets.clearRecords();
		assetTypes.clearRecords();
		platforms.clearRecords();
		projects.clearRecords();	
	}

	@Override
	public void updateOptions() {
		// The filter trees get only the other pages' selections, while the asset tree also gets
		// the filters checked on this page.
		UpdateOptionsParameters assetUpdateOptionsParameters = getAssetParams();
		UpdateOptionsParameters filterUpdateOptionsParameters = getFilterParams();
		
		for (CheckboxFilterTree cft : getAssetFilters()) {
			cft.updateStoreData(filterUpdateOptionsParameters);
		}
		getAssetCheckBoxTree().updateStoreData(assetUpdateOptionsParameters);
		
	}
	
	@Override
	public Constraint getConstraint() {
		 
		AssetConstraint assetConstraint = new AssetConstraint(this);
		List<BaseDto> instruments = new ArrayList<BaseDto>();
		List<BaseDto> computations = new ArrayList<BaseDto>();
		// Only nodes whose type is exactly "instrument" or "computation" are kept; any other
		// checked node is left out of the constraint.
		List<BaseDto> assets = AssetsForm.assets.getSelectedNodes();
		for (BaseDto bdto : assets) {
			if (bdto.getType().equals("instrument")) {
				instruments.add(bdto);
			}
			else if (bdto.getType().equals("computation")) {
				computations.add(bdto);
			}
		}
		assetConstraint.setValues(instruments,computations);
		
		return assetConstraint;
	}
	
	@Override
	protected Button getClearButton() {
		return clearButton;
	}
	
	/**
	 * The map gets the observed property tree's checked nodes only when some chronology constraint
	 * came from the observed properties page; otherwise it stays empty. The loop stops at the
	 * first match.
	 */
	private Map<String, List<BaseDto>> getSelectedObservedPropertiesParams() {
		
		Map<String, List<BaseDto>> params = new HashMap<String, List<BaseDto>>();
		
		for (Constraint c:Chronology.getInstance().getConstraints()) {
			if (c.getForm().getClass().equals(ObservedPropertiesForm.class)) {				
				params.put("observedProperty", ObservedPropertiesForm.getCharacteristicCheckBoxTree().getSelectedNodes());
				break;
			}
		}
		return params;
	}
	
	/**
	 * Same rule as above, for the observation collection page and its tree.
	 */
	private Map<String, List<BaseDto>> getSelectedObservationCollectionsParams() {
		
		Map<String, List<BaseDto>> params = new HashMap<String, List<BaseDto>>();
		
		for (Constraint c:Chronology.getInstance().getConstraints()) {
			if (c.getForm().getClass().equals(ObservationCollectionForm.class)) {				
				params.put("observationCollection", ObservationCollectionForm.getObservationCollectionCheckBoxTree().getSelectedNodes());
				break;
			}
		}
		return params;
	}
	
	/**
	 * Returns one from/to tuple for each element of the first time period constraint in the
	 * chronology, or an empty list if there is none. The cast depends on constraints from
	 * TimePeriodForm being TimePeriodConstraint instances.
	 */
	private List<Tuple<Date, Date>> getSelectedTimePeriodsParams() {
			
		List<Tuple<Date, Date>> selectedTimePeriods = new ArrayList<Tuple<Date, Date>>();
		
		for (Constraint c:Chronology.getInstance().getConstraints()) {
			if (c.getForm().getClass().equals(TimePeriodForm.class)) {
				TimePeriodConstraint tpc = (TimePeriodConstraint) c;
					for (TimePeriodElementValues tpce : tpc.getTimePeriodElementValues()) {
						Tuple<Date,Date> selectedTimePeriod = new Tuple<Date,Date>(tpce.getFromDate(),tpce.getToDate());
						selectedTimePeriods.add(selectedTimePeriod);
					}
				break;
			}
		}	
		return selectedTimePeriods;
	}
	
	/**
	 * Parameters for the filter trees: observed properties, observation collections and time
	 * periods from other pages, with none of this page's own selections.
	 */
	private UpdateOptionsParameters getFilterParams() {

		UpdateOptionsParameters updateOptionsParameters = new UpdateOptionsParameters();
		
		Map<String, List<BaseDto>> params = new HashMap<String, List<BaseDto>>();
		
		params.putAll(getSelectedObservedPropertiesParams());
		params.putAll(getSelectedObservationCollectionsParams());
		
		updateOptionsParameters.setCheckBoxesParams(params);
		updateOptionsParameters.setTimePeriodParams(getSelectedTimePeriodsParams());
		
		return updateOptionsParameters;
	}
	
	/**
	 * Parameters for the asset tree: the same entries as getFilterParams, plus the checked nodes
	 * of each filter tree that has any, keyed by tree id.
	 */
	private UpdateOptionsParameters getAssetParams() {

		UpdateOptionsParameters updateOptionsParameters = new UpdateOptionsParameters();
		
		Map<String, List<BaseDto>> params = new HashMap<String, List<BaseDto>>();
		
		params.putAll(getSelectedObservedPropertiesParams());
		params.putAll(getSelectedObservationCollectionsParams());
		
		for (CheckboxFilterTree ccb:getAssetFilters()) {
			if (ccb.getSelectedNodes().size() > 0) {
				// Asset type selections are split by node type: nodes typed instrumentType go
				// under that key and every other node under computationType, and an empty half is
				// left out. For example, checking one instrument type and two computation types
				// gives instrumentType with 1 node and computationType with 2.
				if (ccb.getId().equals(assetTypeId)){
					List<BaseDto> selectedNodes = ccb.getSelectedNodes();
					List<BaseDto> selectedInstrumentTypes = new ArrayList<BaseDto>();
					List<BaseDto> selectedComputationTypes = new ArrayList<BaseDto>();
					for (BaseDto bto : selectedNodes) {
						if (bto.getType().equals(instrumentTypeId)){
							selectedInstrumentTypes.add(bto);
						}
						else{
							selectedComputationTypes.add(bto);
						}
					}
					if (!(selectedInstrumentTypes.isEmpty())) {
						params.put(instrumentTypeId, selectedInstrumentTypes);
					}
					if (!(selectedComputationTypes.isEmpty())) {
						params.put(computationTypeId, selectedComputationTypes);
					}
				}
				else {
					// Platform and project selections are passed whole, under their tree id.
					params.put(ccb.getId(), ccb.getSelectedNodes());
				}
			}	
		}

		updateOptionsParameters.setCheckBoxesParams(params);
		updateOptionsParameters.setTimePeriodParams(getSelectedTimePeriodsParams());
		
		return updateOptionsParameters;
	}
}
