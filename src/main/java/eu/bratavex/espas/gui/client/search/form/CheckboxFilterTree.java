/*
 * Builds a searchable, checkable option tree for a search form and keeps it in step with what is
 * checked in related trees. The constructor stacks a filter field, Select All and Deselect All
 * buttons, a hidden error alert and the tree in one flow container, which asWidget returns.
 * updateStoreData turns the checked nodes of related trees, passed in by tree id, into id arrays,
 * asks the form data source service for fresh rows and, on success, hands them to setStoreData.
 * setStoreData rebuilds the tree store from those flat rows and re-checks what was checked before,
 * while the getSelected methods read the checked non-header nodes back out.
 */
package eu.bratavex.espas.gui.client.search.form;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.sencha.gxt.core.client.ValueProvider;
import com.sencha.gxt.data.shared.Store;
import com.sencha.gxt.data.shared.TreeStore;
import com.sencha.gxt.widget.core.client.button.TextButton;
import com.sencha.gxt.widget.core.client.container.FlowLayoutContainer;
import com.sencha.gxt.widget.core.client.container.MarginData;
import com.sencha.gxt.widget.core.client.event.CheckChangedEvent;
import com.sencha.gxt.widget.core.client.event.SelectEvent;
import com.sencha.gxt.widget.core.client.event.TriggerClickEvent;
import com.sencha.gxt.widget.core.client.form.StoreFilterField;
import com.sencha.gxt.widget.core.client.tips.QuickTip;
import com.sencha.gxt.widget.core.client.tree.Tree;

import eu.bratavex.espas.gui.client.BaseDto;
import eu.bratavex.espas.gui.client.FolderDto;
import eu.bratavex.espas.gui.client.FormDatasourceService;
import eu.bratavex.espas.gui.client.FormDatasourceServiceAsync;
import eu.bratavex.espas.gui.client.ImageResources;
import eu.bratavex.espas.gui.client.KeyProvider;
import eu.bratavex.espas.gui.client.ToolTipCell;
import eu.bratavex.espas.gui.shared.FormRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class CheckboxFilterTree implements IsWidget {
	
	/**
	 * Holds every visible part of this widget; asWidget hands out this container, so callers never
	 * touch the tree or filter directly.
	 */
	private FlowLayoutContainer con = new FlowLayoutContainer();	
	
	private Tree<BaseDto, String> tree = null;
	private StoreFilterField<BaseDto> filter = null;
	
	/**
	 * Id index of the rows currently loaded, plus the synthetic root under "-1". setStoreData
	 * rebuilds it and select uses it to skip ids that are no longer present. For rows turned into
	 * leaves it still holds the FolderDto, which is enough because only presence is checked.
	 */
	private final Map<String, BaseDto> map = new HashMap<String, BaseDto>();

	/**
	 * Hidden until a service call fails. updateStoreData hides it again at the start of each
	 * reload.
	 */
	private Alert errorAlert = new Alert();
	
	// image resources
	private static ImageResources resources = (ImageResources) GWT.create(ImageResources.class);
	
	/**
	 * Shared by the tree and the filter field, so filtering hides nodes in the tree itself.
	 * KeyProvider supplies each item's key.
	 */
	private TreeStore<BaseDto> store = new TreeStore<BaseDto>(new KeyProvider());
	
	/**
	 * Async service proxy that every reload request in updateStoreData goes through.
	 */
	private final FormDatasourceServiceAsync fds = (FormDatasourceServiceAsync) GWT.create(FormDatasourceService.class);
	/**
	 * Decides which query updateStoreData runs. Only the ids it tests, such as "asset" or
	 * "measurand", trigger a reload; any other id only hides the alert.
	 */
	public String checkboxTreeId = null;
	
	Logger logger = Logger.getLogger("CheckBoxFilterTree");
	
	public CheckboxFilterTree(String id, boolean hasBorder) {
		checkboxTreeId = id;
		
		filter = new StoreFilterField<BaseDto>() {
			@Override
			protected boolean doSelect(Store<BaseDto> store, BaseDto parent, BaseDto item, String filter) {
				// Header nodes never match typed text, so they cannot be reached by searching.
				if(item.isHeader()){
					return false;
				}
				
				String name = item.getName();
				String shortLabel = item.getShortlabel();
								
				if(shortLabel != null){
					// The name matches on a case-insensitive substring, the short label only on a
					// case-insensitive exact match. For example, filter "ab" matches name "Cabin"
					// and also short label "AB", but short label "ABC" alone would not match.
					if (name.toLowerCase().contains(filter.toLowerCase()) || shortLabel.toLowerCase().equals(filter.toLowerCase())) {
						return true;
					}
				}else{
					if (name.toLowerCase().contains(filter.toLowerCase())) {
						return true;
					}
				}				
				return false;
			}
		};
		// Binding makes every change of the typed text re-run doSelect over the items of this
		// store.
		filter.bind(store);
		filter.setHeight(25);
		filter.setEmptyText("Start typing to select options...");
		filter.getElement().setMargins(7);
		// Sets a fixed 21px element height, alongside the 25px widget height set above.
		filter.getElement().getStyle().setHeight(21, Style.Unit.PX);
		
		// The displayed label is the name, followed by the short label in brackets when one
		// exists, e.g. "Cabin (AB)".
		tree = new Tree<BaseDto, String>(store, new ValueProvider<BaseDto, String>() {
			@Override
			public String getValue(BaseDto object) {
				if(object.getShortlabel()==null){
					return object.getName();
				}
				return object.getName() + " (" + object.getShortlabel() + ")";
			}

			// Labels are never edited through the tree, so writes are ignored.
			@Override
			public void setValue(BaseDto object, String value) {
			}

			public String getPath() {
				return "name";
			}
		});
		tree.setCheckable(true);
		// Checking a folder also checks its children. setStoreData briefly switches this to NONE
		// while it restores checks and then sets it back.
		tree.setCheckStyle(Tree.CheckCascade.CHILDREN);  
		// Lets the tree load nodes from the store as soon as they are added, with no separate load
		// call.
		tree.setAutoLoad(true);
		// use the same white icon for folders and leaves
		tree.getStyle().setNodeCloseIcon(resources.white());
		tree.getStyle().setNodeOpenIcon(resources.white());
		tree.getStyle().setLeafIcon(resources.white());
		
		TextButton selectAll = new TextButton("Select All", new SelectEvent.SelectHandler() {
			public void onSelect(SelectEvent event) {
				// Checks every item returned by store.getAll(), header nodes included.
				// getSelectedNodes filters the headers out later.
				tree.setCheckedSelection(store.getAll());
			}
		});
		// Margins are top, right, bottom, left: 7px above and 30px to the left of the button.
		selectAll.setLayoutData(new MarginData(7, 0, 0, 30));
		
		TextButton deselectAll = new TextButton("Deselect All", new SelectEvent.SelectHandler() {
			public void onSelect(SelectEvent event) {
				tree.setCheckedSelection(Collections.<BaseDto> emptyList());
			}
		});
		deselectAll.setLayoutData(new MarginData(7, 0, 0, 30));
		
		tree.setLayoutData(new MarginData(0, 0, 10, 0));
				
		// set Cell for handling tooltips
		ToolTipCell ttc = new ToolTipCell(store, true);
		// ToolTipCell is given the same store and renders each node in place of the default text
		// cell.
		tree.setCell(ttc);
	
		// Shows the tooltip markup in the tree's cells on hover.
		new QuickTip(tree);

		tree.expandAll();
		
		errorAlert.setType(AlertType.ERROR);
		errorAlert.addStyleName("marginTopBottom5");
		errorAlert.addStyleName("marginRight10");
		errorAlert.addStyleName("marginLeft5");
		errorAlert.setVisible(false);
		// No close button is shown, so the message stays until the next updateStoreData call hides
		// it.
		errorAlert.setClose(false);

		// In the flow container, the order of these adds is the top-to-bottom order on screen.
		con.add(filter);
		con.add(selectAll);
		con.add(deselectAll);
		con.add(errorAlert);
		con.add(tree);
		
		// set borders for the container
		if(hasBorder){
			con.setBorders(true);
		}
	}
	
	public CheckboxFilterTree(String id, int width, int height, com.sencha.gxt.core.client.Style.SelectionMode selectionMode, boolean hasBorder) {
		// Builds all parts through the two-argument constructor first, then applies the fixed
		// sizes.
		this(id, hasBorder);
		tree.setWidth(width);
		tree.setHeight(height);
		filter.setWidth(width);
		// container is a little wider than the tree
		con.setWidth(width+20);
	}
	
	public void setTreeStatic(){
		// CSS position static puts the tree element back into normal document flow.
		DOM.setStyleAttribute(tree.getElement(), "position", "static");
	}
	
	
	public String getId(){
		return checkboxTreeId;
	}
	
	/**
	 * Returns the checked nodes in the tree's order, with header nodes dropped. This holds even
	 * when Select All or cascading has checked them.
	 */
	public List<BaseDto> getSelectedNodes(){ 
		List<BaseDto> selectedNodes = new ArrayList<BaseDto>();
		selectedNodes = tree.getCheckedSelection();
		List<BaseDto> selectedNodesWithoutHeaders = new ArrayList<BaseDto>();
		for(BaseDto bdto:selectedNodes){
			if(!bdto.isHeader()){
				selectedNodesWithoutHeaders.add(bdto);
			}
		}
		return selectedNodesWithoutHeaders;
	}
	
	/**
	 * Same nodes as getSelectedNodes, reduced to their ids in the same order.
	 */
	public List<String> getSelectedIds(){
		List<String> selectedIds = new ArrayList<String>();
		List<BaseDto> selectedNodes = getSelectedNodes();
		
		for (BaseDto node : selectedNodes) {
			selectedIds.add(node.getId());
		}
		
		return selectedIds;		
	}
	
	/**
	 * Same nodes as getSelectedNodes, reduced to their names.
	 */
	public List<String> getSelectedRecords(){
		List<String> selectedRecords = new ArrayList<String>();
		List<BaseDto> selectedNodes = getSelectedNodes();
		for(BaseDto node:selectedNodes){
			selectedRecords.add(node.getName());
		}
		return selectedRecords;
	}
	
	public void clearRecords(){
		// Unchecks everything before the filter is cleared, so nodes hidden by the filter are
		// unchecked too.
		tree.setCheckedSelection(Collections.<BaseDto> emptyList());
		filter.reset();
		// After reset empties the text, a trigger click is fired so that listeners on the field
		// react as if the user had pressed its trigger.
		filter.fireEvent(new TriggerClickEvent());
		// Clearing the filter shows all nodes again, and this re-expands them so none stay
		// collapsed.
		tree.expandAll();
	}
		
	
	// rebuilds the tree from the given rows, keeping the current selection
	public void setStoreData(List<FormRow> rows){
		
		// cache currently selected nodes
		List<BaseDto> selectedNodes = getSelectedNodes();
		// The selection was read first because clearing the store removes the checked nodes from
		// the tree.
		store.clear();
		map.clear();
						
		// Synthetic parent for top-level rows. It is never added to the store itself; only its
		// children become store roots.
		FolderDto root = new FolderDto("-1", "root", "", "", true, "");
		map.put("-1", root);
		
		// add all nodes to buffer map
		for (FormRow row : rows) {
			FolderDto fdto = new FolderDto(row.getId(), row.getName(), row.getShortlabel(), 
					row.getDescription(), row.isHeader(), row.getType(), 
					row.getExtraProperties());
			map.put(row.getId(), fdto);
		}
		
		// build tree structure (nodes are added to the parent)
		for (FormRow row : rows) {
			// A row whose parent id is not among the rows is attached to the root and shown at top
			// level.
			FolderDto parent = (FolderDto) map.get(row.getParent());
			if(parent == null) {
				parent = root;
			}
			// Every node starts as a FolderDto; the next pass decides which ones become leaves.
			parent.addChild(map.get(row.getId()));
		}
		
		// replace folders without children by plain BaseDto leaves
		for (FormRow row : rows) {
			FolderDto fdto = (FolderDto) map.get(row.getId());
			// A folder that got no children becomes a plain BaseDto. processFolder recurses only
			// into FolderDto instances, and the tree treats these nodes as leaves.
			if (fdto.getChildren().isEmpty()) {
				BaseDto bdto = new BaseDto(fdto.getId(), fdto.getName(), fdto.getShortlabel(), 
						fdto.getDescription(), fdto.isHeader(), fdto.getType(), row.getExtraProperties());
				// The parent is found the same way as when linking, so the leaf replaces the
				// folder in the very list it was added to.
				FolderDto parent = (FolderDto) map.get(row.getParent());
				if(parent == null) {
					parent = root;
				}
				parent.removeChild(fdto);
				parent.addChild(bdto);
			}
		}
		
		// Top-level nodes go in first because a TreeStore child can only be added under a parent
		// that is already in the store.
		for (BaseDto base : root.getChildren()) {
			store.add(base);
			if(base instanceof FolderDto) {
				processFolder(store, (FolderDto) base);
			}
		}
		
		
		// Re-checks the earlier selection by id. Ids that are missing from the new rows are
		// skipped by select, so those checks are lost.
		// Cascading is off while restoring and while expandAll renders the children, so a child
		// that was unchecked under a checked folder stays unchecked.
		tree.setCheckStyle(Tree.CheckCascade.NONE);
		for (BaseDto node : selectedNodes) {
			select(node);
		}
		tree.expandAll();		
		tree.setCheckStyle(Tree.CheckCascade.CHILDREN);
	}

	/**
	 * Each call adds another handler; the registration is not kept, so this class cannot remove it
	 * later.
	 */
	public void setHandler(CheckChangedEvent.CheckChangedHandler<BaseDto> checkChangedHandler){
		tree.addCheckChangedHandler(checkChangedHandler);
	}	

	public void updateStoreData(UpdateOptionsParameters updateOptionsParameters){
		
		// reset previous errors
		errorAlert.setVisible(false);
		
		// Maps a related tree's id, such as "platform", to the nodes checked in that tree. A null
		// map or a missing key leaves the matching array empty.
		Map<String, List<BaseDto>> checkBoxParams = updateOptionsParameters.getCheckBoxesParams();
		// Every id array starts empty rather than null, so each service call gets an array even
		// when a related tree has nothing checked.
		String[] instrumentIds = new String[]{};
		String[] computationIds = new String[]{};
		String[] platformIds = new String[]{};
		String[] projectIds = new String[]{};
		String[] instrumentTypeIds = new String[]{};
		String[] computationTypeIds = new String[]{};
		String[] observedPropertyIds = new String[]{};
		String[] measurandIds = new String[]{};
		String[] phenomenonIds = new String[]{};
		String[] qualifierIds = new String[]{};
		String[] observationCollectionIds = new String[]{};
		String[] dimentionalityTimelineIds = new String[]{};
		String[] dimentionalityInstanceIds = new String[]{};
		String[] regionOfSpaceIds = new String[]{};

		
		
		// asset related trees depend on observedProperty, observationCollection, instrumentType, computationType, platform and project
		if (checkboxTreeId.equals("assetType") || checkboxTreeId.equals("platform") || checkboxTreeId.equals("project") || checkboxTreeId.equals("asset")){
			if (checkBoxParams != null) {
				List<BaseDto> selectedObservedProperties = checkBoxParams.get("observedProperty");
				if (selectedObservedProperties != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedObservedProperties) {
						selectedIds.add(node.getId());
					}
					// Converts the checked nodes to their ids in list order; for example, two
					// checked nodes with ids "7" and "9" become {"7", "9"}.
					observedPropertyIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedObservationCollections = checkBoxParams.get("observationCollection");
				if (selectedObservationCollections != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedObservationCollections) {
						selectedIds.add(node.getId());
					}
					observationCollectionIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedInstrumentTypes = checkBoxParams.get("instrumentType");
				if (selectedInstrumentTypes != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedInstrumentTypes) {
						selectedIds.add(node.getId());
					}
					instrumentTypeIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedComputationTypes = checkBoxParams.get("computationType");
				if (selectedComputationTypes != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedComputationTypes) {
						selectedIds.add(node.getId());
					}
					computationTypeIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedPlatforms = checkBoxParams.get("platform");
				if (selectedPlatforms != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedPlatforms) {
						selectedIds.add(node.getId());
					}
					platformIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedProjects = checkBoxParams.get("project");
				if (selectedProjects != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedProjects) {
						selectedIds.add(node.getId());
					}
					projectIds = selectedIds.toArray(new String[0]);
				}
			}
			
			if(checkboxTreeId.equals("assetType")){
				// The call returns at once; the tree keeps its old rows until the callback runs.
				fds.getAssetTypes(observedPropertyIds, observationCollectionIds, updateOptionsParameters.getTimePeriodParams(), new AsyncCallback<java.util.List<FormRow>>() {
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Asset types");
	        			errorAlert.setVisible(true);
	        		}
	    			
	    			@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				// Responses are applied in the order they arrive. If reloads overlap, the
	    				// last response to arrive decides the tree's content.
	    				setStoreData(rows);
	    			}
	        	});
			}
			
			if(checkboxTreeId.equals("platform")){
				fds.getPlatforms(observedPropertyIds, observationCollectionIds, updateOptionsParameters.getTimePeriodParams(), new AsyncCallback<java.util.List<FormRow>>() {
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Platforms");
	        			errorAlert.setVisible(true);
	        		}
	    			
	    			@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				setStoreData(rows);
	    			}
	        	});
			}
			
			if(checkboxTreeId.equals("project")){
				fds.getProjects(observedPropertyIds, observationCollectionIds, updateOptionsParameters.getTimePeriodParams(), new AsyncCallback<java.util.List<FormRow>>() {
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Projects");
	        			errorAlert.setVisible(true);
	        		}
	    			
	    			@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				setStoreData(rows);
	    			}
	        	});
			}
			
			if(checkboxTreeId.equals("asset")){
				// Only this query also receives the instrument-type, computation-type, platform
				// and project ids gathered above.
				fds.getAssets(observedPropertyIds, observationCollectionIds, updateOptionsParameters.getTimePeriodParams(), instrumentTypeIds, computationTypeIds, platformIds, projectIds, new AsyncCallback<java.util.List<FormRow>>() {
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Assets");
	        			errorAlert.setVisible(true);
	        		}
	    			
	    			@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				setStoreData(rows);
	    			}
	        	});
			}

		}
			
		// observed property related trees depend on instrument, computation, observationCollection, measurand, phenomenon and qualifier
		if(checkboxTreeId.equals("measurand") || checkboxTreeId.equals("phenomenon") || checkboxTreeId.equals("qualifier") || checkboxTreeId.equals("observedProperty")){
			
			if (checkBoxParams != null) {
				List<BaseDto> selectedInstruments = checkBoxParams.get("instrument");
				if (selectedInstruments != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedInstruments) {
						selectedIds.add(node.getId());
					}
					instrumentIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedComputations = checkBoxParams.get("computation");
				if (selectedComputations != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedComputations) {
						selectedIds.add(node.getId());
					}
					computationIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedObservationCollections = checkBoxParams.get("observationCollection");
				if (selectedObservationCollections != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedObservationCollections) {
						selectedIds.add(node.getId());
					}
					observationCollectionIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedMeasurands = checkBoxParams.get("measurand");
				if (selectedMeasurands != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedMeasurands) {
						selectedIds.add(node.getId());
					}
					measurandIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedPhenomenons = checkBoxParams.get("phenomenon");
				if (selectedPhenomenons != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedPhenomenons) {
						selectedIds.add(node.getId());
					}
					phenomenonIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedQualifiers = checkBoxParams.get("qualifier");
				if (selectedQualifiers != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedQualifiers) {
						selectedIds.add(node.getId());
					}
					qualifierIds = selectedIds.toArray(new String[0]);
				}
			}
			if(checkboxTreeId.equals("measurand")){
				fds.getMeasurands(instrumentIds, computationIds, observationCollectionIds, updateOptionsParameters.getTimePeriodParams(), new AsyncCallback<java.util.List<FormRow>>() {
					@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				setStoreData(rows);
	    			}
	        		
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Measurands");
	        			errorAlert.setVisible(true);
	        		}
	        	});
			}
			
			if(checkboxTreeId.equals("phenomenon")){
				fds.getPhenomenons(instrumentIds, computationIds, observationCollectionIds, updateOptionsParameters.getTimePeriodParams(),new AsyncCallback<java.util.List<FormRow>>() {
					@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				setStoreData(rows);
	    			}
	        		
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Phenomenons");
	        			errorAlert.setVisible(true);
	        		}
	        	});
			}
			
			if(checkboxTreeId.equals("qualifier")){
				fds.getQualifiers(instrumentIds, computationIds, observationCollectionIds, updateOptionsParameters.getTimePeriodParams(), new AsyncCallback<java.util.List<FormRow>>() {
					@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				setStoreData(rows);
	    			}
	        		
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Qualifiers");
	        			errorAlert.setVisible(true);
	        		}
	        	});
			}
			
			if(checkboxTreeId.equals("observedProperty")){
				// The observed property query is the only one in this group that also gets the
				// phenomenon, measurand and qualifier ids.
				fds.getObservedProperties(instrumentIds, computationIds, observationCollectionIds, updateOptionsParameters.getTimePeriodParams(), phenomenonIds, measurandIds, qualifierIds, new AsyncCallback<java.util.List<FormRow>>() {
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Observed Properties");
	        			errorAlert.setVisible(true);
	        		}
	    			
	    			@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				setStoreData(rows);
	    			}
	        	});
			}
		}
			
		// observation collection related trees depend on instrument, computation, observedProperty, dimensionality and regionOfSpace
		if(checkboxTreeId.equals("observationCollection") || checkboxTreeId.equals("dimensionality") || checkboxTreeId.equals("regionOfSpace")){
			
			if (checkBoxParams != null) {
				List<BaseDto> selectedInstruments = checkBoxParams.get("instrument");
				if (selectedInstruments != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedInstruments) {
						selectedIds.add(node.getId());
					}
					instrumentIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedComputations = checkBoxParams.get("computation");
				if (selectedComputations != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedComputations) {
						selectedIds.add(node.getId());
					}
					computationIds = selectedIds.toArray(new String[0]);
				}				
				List<BaseDto> selectedObservedProperties = checkBoxParams.get("observedProperty");
				if (selectedObservedProperties != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedObservedProperties) {
						selectedIds.add(node.getId());
					}
					observedPropertyIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedDimentionalityTimelines = checkBoxParams.get("dimensionalityTimeline");
				if (selectedDimentionalityTimelines != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedDimentionalityTimelines) {
						selectedIds.add(node.getId());
					}
					dimentionalityTimelineIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedDimentionalityInstances = checkBoxParams.get("dimensionalityInstance");
				if (selectedDimentionalityInstances != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedDimentionalityInstances) {
						selectedIds.add(node.getId());
					}
					dimentionalityInstanceIds = selectedIds.toArray(new String[0]);
				}
				List<BaseDto> selectedRegionsOfSpace = checkBoxParams.get("regionOfSpace");
				if (selectedRegionsOfSpace != null) {
					List<String> selectedIds = new ArrayList<String>();
					for (BaseDto node : selectedRegionsOfSpace) {
						selectedIds.add(node.getId());
					}
					regionOfSpaceIds = selectedIds.toArray(new String[0]);
				}
			}
			
			if(checkboxTreeId.equals("dimensionality")){
				//based on the combination of the instrument, computation, observedProperty, timePeriod
				fds.getDimentionalities(instrumentIds, computationIds, observedPropertyIds, updateOptionsParameters.getTimePeriodParams(),new AsyncCallback<java.util.List<FormRow>>() {
	        		
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Dimensionalities");
	        			errorAlert.setVisible(true);
	        		}
	    			
	    			@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				setStoreData(rows);
	    			}
	    			
	        	});	
			}
			
			if(checkboxTreeId.equals("regionOfSpace")){
				fds.getFeatureOfInterests(instrumentIds, computationIds, observedPropertyIds, updateOptionsParameters.getTimePeriodParams(),new AsyncCallback<java.util.List<FormRow>>() {
	        		
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Regions of Space");
	        			errorAlert.setVisible(true);
	        		}
	    			
	    			@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				setStoreData(rows);
	    			}
	    			
	        	});	
			}
			
			if(checkboxTreeId.equals("observationCollection")){
				// Gets the region of space ids and both dimensionality id arrays in addition to
				// the three shared ones.
				fds.getObservationCollections(instrumentIds, computationIds, observedPropertyIds, updateOptionsParameters.getTimePeriodParams(), regionOfSpaceIds, dimentionalityTimelineIds, dimentionalityInstanceIds, new AsyncCallback<java.util.List<FormRow>>() {
					
	        		public void onFailure(Throwable caught) {
	        			errorAlert.setText("System error retrieving Observation Collections");
	        			errorAlert.setVisible(true);
	        		}
	    			
	    			@Override
	    			public void onSuccess(List<FormRow> rows) {
	    				setStoreData(rows);
	    			}
	    			
	        	});	
			}
		}
		
	}

	/**
	 * Expands the given node
	 *
	 * @param node node to expand
	 */
	public void expandNode(BaseDto node) {
		// The node must already be in the store for the tree to expand it.
		tree.setExpanded(node, true);
	}

	/**
	 * Return the widget to render.
	 */
	@Override
	public Widget asWidget() {
		return con;
	}

	/**
	 *  Recursively adds Folder elements to the store
	 */
	private void processFolder(TreeStore<BaseDto> store, FolderDto folder) {
		// add all existing children to store
		for (BaseDto child : folder.getChildren()) {
			// Each child is added right after its parent and before its own children, so every
			// parent is in the store before anything is added under it.
			store.add(folder, child);
			if (child instanceof FolderDto) {
				processFolder(store, (FolderDto) child);
			}
		}
	}

	/**
	 * Checks the given node if its id is present in the current tree
	 *
	 * @param node node to check
	 */
	public void select(BaseDto node) {
		// Only the id is looked up in the current rows; a node whose id is no longer loaded is
		// left unchecked.
		if (map.get(node.getId()) != null) {
			tree.setChecked(node, Tree.CheckState.CHECKED);
		}
	}
}
