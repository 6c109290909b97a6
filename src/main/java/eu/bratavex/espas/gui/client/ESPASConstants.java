/*
 * Declares the client's localizable UI texts as GWT i18n Constants: labels, tooltips, info texts
 * and overview texts for the portal's menus and search steps. Each text is read by calling the
 * matching no-argument method.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.i18n.client.Constants;

/**
 * GWT generates the implementation via GWT.create. By default each method name is the key looked
 * up in the interface's properties files, so a method and its key must be renamed together.
 */
public interface ESPASConstants extends Constants {
	
	String myPersonalInfoLabel();
	String userRegistrationLabel();
	String myFileDownloadsLabel();
	String myDataDownloadsLabel();
	
	String dataProviderManagementLabel();
	String dataRegistrationLabel();
	
	String summaryMainLabel();
	String summarySecondaryLabel();
	
	String summaryDataProvidersLabel();
	String browseDataLabel();
	String statisticsLabel();
	
	String searchFirstWorkflowLabel();
	String searchFirstWorkflowSmallLabel();
	
	String searchSecondWorkflowLabel();
	String searchSecondWorkflowSmallLabel();
	
	String assetsTooltip();
	String timePeriodTooltip();
	String observedPropertiesTooltip();
	String observationCollectionsTooltip();
	String timeLocationTooltip();
	
	String assetsInfoLabel();
	String timePeriodInfoLabel();
	String observedPropertiesInfoLabel();
	String observationCollectionsInfoLabel();
	
	String resultsInfoLabel();
	String timeLocationInfoLabelTime();
	String timeLocationInfoLabelLocation();

	String espasDescription();
	String espasGlossary();
	
	String forDataProvidersFirstPart();
	String forDataProvidersSecondPart();

	String ontologyOverview();
	String dataModelOverview();
}
