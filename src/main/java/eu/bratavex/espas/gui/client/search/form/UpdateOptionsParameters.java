/*
 * Holds the parameters for refreshing a form's options: the checked tree nodes grouped by category
 * key, and a list of date ranges. TimePeriodForm fills only the map.
 */
package eu.bratavex.espas.gui.client.search.form;

import eu.bratavex.espas.gui.client.BaseDto;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateOptionsParameters {

	private Map<String,List<BaseDto>> checkBoxesParams = new HashMap<String,List<BaseDto>>();
	private List<Tuple<Date,Date>> timePeriodParams = new ArrayList<Tuple<Date,Date>>();

	/**
	 * @return the checkBoxesParams
	 */
	public Map<String,List<BaseDto>> getCheckBoxesParams() {
		return checkBoxesParams;
	}
	/**
	 * @param checkBoxesParams the checkBoxesParams to set
	 */
	public void setCheckBoxesParams(Map<String,List<BaseDto>> checkBoxesParams) {
		// Stores the given map itself, so later changes made by the caller are seen through
		// getCheckBoxesParams.
		this.checkBoxesParams = checkBoxesParams;
	}
	/**
	 * @return the timePeriodParams
	 */
	public List<Tuple<Date,Date>> getTimePeriodParams() {
		return timePeriodParams;
	}
	/**
	 * @param timePeriodParams the timePeriodParams to set
	 */
	public void setTimePeriodParams(List<Tuple<Date,Date>> timePeriodParams) {
		this.timePeriodParams = timePeriodParams;
	}
}
