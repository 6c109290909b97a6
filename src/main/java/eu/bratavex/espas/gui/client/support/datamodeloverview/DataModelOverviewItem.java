/*
 * Builds the ESPAS Data Model support page: a title, the overview text from the constants wrapped
 * in a dataModelOverview div, a paragraph linking to the supporting vocabularies, and, when
 * available, a link to the data model PDF. Everything is assembled once in the constructor.
 */
package eu.bratavex.espas.gui.client.support.datamodeloverview;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.client.EspasEntrypoint;

public class DataModelOverviewItem implements IsWidget {
	
	// Main Panel
	private FlowPanel dataModelOverviewItem = new FlowPanel();
	
	// Page title label
	private Label titleLabel = new Label();
	
    // ESPAS Data Model overview
    private HTML espasGlossary = new HTML();
    
    // ESPAS text constants
    private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);
    
    public DataModelOverviewItem() {
    
    	// Page title label
    	titleLabel.setText("ESPAS Data Model");
    	titleLabel.addStyleName("titleLabel");
    	dataModelOverviewItem.add(titleLabel);
    	
    	// ESPAS Data Model overview widget
    	espasGlossary.setHTML("<div class=\"dataModelOverview\">" + espasConstants.dataModelOverview() + "</div>");
    	dataModelOverviewItem.add(espasGlossary);
    	
    	// The link is built from the host page base URL, so it points at browse.html beside the
    	// current page and opens its supportingVocabularies anchor in a new tab.
    	HTML supportingVocabularies = new HTML("<p class=\"dataModelOverview\">Many of the properties of the concepts of ESPAS Data Model use values from controlled vocabularies. For a detailed view of the vocabularies, one should visit the <a target=\"_blank\" href=\""
    			+ GWT.getHostPageBaseURL() + "browse.html#supportingVocabularies"
    			+ "\">ESPAS Supporting Vocabularies</a></p>");
    	dataModelOverviewItem.add(supportingVocabularies);
    	
		// If initLoad is null or has no PDF path, the paragraph is left out; initLoad is checked
		// first so the getter is never called on null.
		if (EspasEntrypoint.initLoad != null && EspasEntrypoint.initLoad.getDataModelPdfPath() != null) {
			HTML dataModelPdf = new HTML("<p class=\"dataModelOverview\">For a detailed description of the ESPAS Data Model click <a target=\"_blank\" href=\""
					+ EspasEntrypoint.initLoad.getDataModelPdfPath() + "\">here</a></p>");
			dataModelPdf.addStyleName("supportMoreInfo");
			dataModelOverviewItem.add(dataModelPdf);
		}
    }

	@Override
	public Widget asWidget() {
		return dataModelOverviewItem;
	}

}
