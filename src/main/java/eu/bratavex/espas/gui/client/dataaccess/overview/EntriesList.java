/*
 * Turns a map of entry counts into an HTML list of twelve category totals, shown under a localized
 * caption. The constructor reads each count by a fixed key, builds all the markup in one string
 * and sets it on an HTML widget that asWidget returns. Nothing is updated after construction.
 */
package eu.bratavex.espas.gui.client.dataaccess.overview;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;

import java.util.Map;

public class EntriesList implements IsWidget {

	private String contents = null;
	private HTML entriesList = new HTML();
	/**
	 * GWT.create resolves the constants interface to its generated implementation, which supplies
	 * the localized caption text.
	 */
	private ESPASConstants espasConstants = (ESPASConstants) GWT.create(ESPASConstants.class);
		
	/**
	 * The map must be non-null; a key missing from it makes get return null, which string
	 * concatenation writes as the text null in that item's count.
	 */
	public EntriesList(Map<String,Integer> summaryOfEntries){
		
		contents = "<div class=\"registerLoginPageLabel\">"+espasConstants.summarySecondaryLabel()+"</div>";
		
		//entriesSummaryList
		contents = contents + "<div><ul class=\"entriesSummaryList\">";
		// Items alternate between the plain and "odd" zebraItem classes, starting with odd, so
		// rows 1, 3, up to 11 carry odd for striping, and inserting a row means shifting the odd
		// class on every row below it. HTML collapses the tab before each label to a single space.
		contents = contents + "<li class=\"zebraItem odd\"><span class=\"numberOfElements\">"+summaryOfEntries.get("dataProviders")+"</span> \t Data Providers</li>";
		contents = contents + "<li class=\"zebraItem\"><span class=\"numberOfElements\">"+summaryOfEntries.get("observations")+"</span> \t Observations</li>";
		contents = contents + "<li class=\"zebraItem odd\"><span class=\"numberOfElements\">"+summaryOfEntries.get("observationCollections")+"</span> \t Observation Collections</li>";
		contents = contents + "<li class=\"zebraItem\"><span class=\"numberOfElements\">"+summaryOfEntries.get("organizations")+"</span> \t Organizations</li>";
		contents = contents + "<li class=\"zebraItem odd\"><span class=\"numberOfElements\">"+summaryOfEntries.get("platforms")+"</span> \t Platforms</li>";
		contents = contents + "<li class=\"zebraItem\"><span class=\"numberOfElements\">"+summaryOfEntries.get("projects")+"</span> \t Projects</li>";
		contents = contents + "<li class=\"zebraItem odd\"><span class=\"numberOfElements\">"+summaryOfEntries.get("instruments")+"</span> \t Instruments</li>";
		contents = contents + "<li class=\"zebraItem\"><span class=\"numberOfElements\">"+summaryOfEntries.get("operations")+"</span> \t Operations</li>";
		contents = contents + "<li class=\"zebraItem odd\"><span class=\"numberOfElements\">"+summaryOfEntries.get("computations")+"</span> \t Computations</li>";
		contents = contents + "<li class=\"zebraItem\"><span class=\"numberOfElements\">"+summaryOfEntries.get("acquisitions")+"</span> \t Acquisitions</li>";
		contents = contents + "<li class=\"zebraItem odd\"><span class=\"numberOfElements\">"+summaryOfEntries.get("compositeProcesses")+"</span> \t Composite Processes</li>";
		contents = contents + "<li class=\"zebraItem\"><span class=\"numberOfElements\">"+summaryOfEntries.get("individuals")+"</span> \t Individuals</li>";
		contents = contents + "</ul></div>";
				
		entriesList.setHTML(contents);
	}

	@Override
	public Widget asWidget() {
		return entriesList;
	}

}
