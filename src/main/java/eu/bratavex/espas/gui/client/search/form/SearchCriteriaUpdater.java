/*
 * Builds an UpdateOptionsParameters from two sources and hands it to the first search-criteria
 * tree to refresh its data. The first source is the nodes ticked in the filter trees; the second
 * is the constraints recorded in the Chronology. Chronology entries are merged second, so on a
 * shared key they replace the checkbox selections.
 */
package eu.bratavex.espas.gui.client.search.form;

import eu.bratavex.espas.gui.client.BaseDto;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

class SearchCriteriaUpdater {
	
	/**
	 * Filter trees whose current selections narrow the options; they are read on each execute.
	 */
	private List<CheckboxFilterTree> filters = null;
	private List<CheckboxFilterTree> searchCriteria = null;
	
	Logger logger = Logger.getLogger("SearchCriteriaUpdater");
		

	public SearchCriteriaUpdater(List<CheckboxFilterTree> filters, List<CheckboxFilterTree> searchCriteria ) {
		this.filters = filters;
		this.searchCriteria = searchCriteria;
	}

	/**
	 * Trees with no selection add no key. The asset-type tree is split by node type:
	 * "instrumentType" nodes go under instrumentType and every other type goes under
	 * computationType. Dimensionality is split the same way, keeping dimensionalityInstance apart
	 * from the rest. Any other tree is stored under its own id.
	 */
	private void generateSelectionParams(UpdateOptionsParameters updateOptionsParameters) {
		Map<String, List<BaseDto>> params = new HashMap<String, List<BaseDto>>();
		for (CheckboxFilterTree cft : filters) {
			if (cft.getSelectedNodes().size() > 0) {
				if (cft.getId().equals("assetType")) {
					List<BaseDto> selectedNodes = cft.getSelectedNodes();
					List<BaseDto> selectedInstrumentTypes = new ArrayList<BaseDto>();
					List<BaseDto> selectedComputationTypes = new ArrayList<BaseDto>();
					for (BaseDto bto : selectedNodes) {
						if (bto.getType().equals("instrumentType")) {
							selectedInstrumentTypes.add(bto);
						} else {
							selectedComputationTypes.add(bto);
						}
					}
					if (!selectedInstrumentTypes.isEmpty()) {
						params.put("instrumentType", selectedInstrumentTypes);
					}
					if (!selectedComputationTypes.isEmpty()) {
						params.put("computationType", selectedComputationTypes);
					}
				} else if (cft.getId().equals("dimensionality")) {
					List<BaseDto> selectedNodes = cft.getSelectedNodes();
					List<BaseDto> selectedDimensionalityInstances = new ArrayList<BaseDto>();
					List<BaseDto> selectedDimensionalityTimelines = new ArrayList<BaseDto>();
					for (BaseDto bto : selectedNodes) {
						if (bto.getType().equals("dimensionalityInstance")) {
							selectedDimensionalityInstances.add(bto);
						} else {
							selectedDimensionalityTimelines.add(bto);
						}
					}
					if (!selectedDimensionalityInstances.isEmpty()) {
						params.put("dimensionalityInstance", selectedDimensionalityInstances);
					}
					if (!selectedDimensionalityTimelines.isEmpty()) {
						params.put("dimensionalityTimeline", selectedDimensionalityTimelines);
					}
				} else {
					params.put(cft.getId(), cft.getSelectedNodes());
				}
			}
		}
		updateOptionsParameters.getCheckBoxesParams().putAll(params);		
	}
	
	/**
	 * When several constraints of the same class exist, later ones overwrite earlier ones in
	 * params. Time periods instead pile up across every TimePeriodConstraint as (from, to) date
	 * pairs.
	 */
	private void generateChronologyParams(UpdateOptionsParameters updateOptionsParameters) {
		Map<String, List<BaseDto>> params = new HashMap<String, List<BaseDto>>();
		List<Tuple<Date, Date>> selectedTimePeriods = new ArrayList<Tuple<Date, Date>>();
		List<? extends Constraint> constraints = Chronology.getInstance().getConstraints();

		for (Constraint c : constraints) {
			if (c instanceof AssetConstraint) {
				AssetConstraint ac = (AssetConstraint)c;
				// Asset keys are set only for non-empty lists. Observation collections and
				// observed properties are put even when empty.
				if (!ac.getInstruments().isEmpty()) {
					params.put("instrument", ac.getInstruments());
				}
				if (!ac.getComputations().isEmpty()) {
					params.put("computation", ac.getComputations());
				}
			} else if (c instanceof ObservationCollectionConstraint) {
				ObservationCollectionConstraint occ = (ObservationCollectionConstraint)c;
				params.put("observationCollection", occ.getObservationCollections());
			} else if (c instanceof ObservedPropertyConstraint) {
				ObservedPropertyConstraint cc = (ObservedPropertyConstraint)c;
				params.put("observedProperty", cc.getObservedProperties());
			} else if (c instanceof TimePeriodConstraint) {
				TimePeriodConstraint tpc = (TimePeriodConstraint)c;
				for (TimePeriodElementValues tpce : tpc.getTimePeriodElementValues()) {
					Tuple<Date, Date> selectedTimePeriod = new Tuple<Date, Date>(tpce.getFromDate(), tpce.getToDate());
					selectedTimePeriods.add(selectedTimePeriod);
				}
			}
		}
		updateOptionsParameters.getCheckBoxesParams().putAll(params);
		updateOptionsParameters.setTimePeriodParams(selectedTimePeriods);		
	}
	

	public void execute () {
		UpdateOptionsParameters updateOptionsParameters = new UpdateOptionsParameters();
		generateSelectionParams(updateOptionsParameters);
		generateChronologyParams(updateOptionsParameters);
		// Requires at least one search-criteria tree; only the first receives the parameters.
		searchCriteria.get(0).updateStoreData(updateOptionsParameters);
	}
}
