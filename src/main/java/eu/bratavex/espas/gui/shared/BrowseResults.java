/*
 * Bundles one set of browse results: id, query, applied refine options, date range, categories and
 * observation count. The full constructor stores its arguments, then marks the matching category
 * as selected for each applied option, so the categories arrive already showing which choices are
 * active.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrowseResults implements IsSerializable, Serializable {
	private String resultsId;
	private Query query = null;
	private List<RefineOption> refineOptions = new ArrayList<RefineOption>();
	private DoubleDateRange doubleDateRange;
	private List<BrowseCategory> browseCategories = new ArrayList<BrowseCategory>();
	private int noOfObservations;

	/**
	 * GWT RPC needs this no-argument constructor to rebuild the object; every field keeps its
	 * default.
	 */
	public BrowseResults() {

	}
	public BrowseResults(String resultsId, Query query, List<RefineOption> refineOptions, 
			DoubleDateRange doubleDateRange, List<BrowseCategory> refineCategories,int noOfObservations) {
		this.resultsId = resultsId;
		this.query = query;
		this.refineOptions = refineOptions;
		this.doubleDateRange = doubleDateRange;
		// Must be assigned before the loop below, because selectRefineOption searches this field.
		this.browseCategories = refineCategories;
		this.noOfObservations = noOfObservations;

		for (RefineOption ro:refineOptions){
			selectRefineOption(ro.getCategoryName(), ro.getOptionValue());
		}
	}
	public String getResultsId() {
		return resultsId;
	}
	public void setResultsId(String resultsId) {
		this.resultsId = resultsId;
	}
	public Query getQuery() {
		return query;
	}
	public void setQuery(Query query) {
		this.query = query;
	}
	public List<RefineOption> getRefineOptions() {
		return refineOptions;
	}
	public void setRefineOptions(List<RefineOption> refineOptions) {
		this.refineOptions = refineOptions;
	}
	public DoubleDateRange getDoubleDateRange() {
		return doubleDateRange;
	}
	public void setDoubleDateRange(DoubleDateRange doubleDateRange) {
		this.doubleDateRange = doubleDateRange;
	}
	public List<BrowseCategory> getBrowseCategories() {
		return browseCategories;
	}
	public void setBrowseCategories(List<BrowseCategory> browseCategories) {
		this.browseCategories = browseCategories;
	}
	public int getNoOfObservations() {
		return noOfObservations;
	}
	public void setNoOfObservations(int noOfObservations) {
		this.noOfObservations = noOfObservations;
	}
	
	/**
	 * Finds the first category with a matching name that holds an option with a matching value,
	 * selects that option and returns. A later call for the same category replaces its selection,
	 * and no match changes nothing. Category names and option values must be non-null, or equals
	 * throws.
	 */
	private void selectRefineOption(String categoryName, String option){
		for (BrowseCategory rc:browseCategories){
			if(rc.getCategoryName().equals(categoryName)){
				for(RefineOption ro:rc.getAvailableOptions()){
					if(ro.getOptionValue().equals(option)){
						rc.setSelected(true);
						rc.setSelectedOption(ro);
						return;
					}
				}
			}
		}
	}
}
