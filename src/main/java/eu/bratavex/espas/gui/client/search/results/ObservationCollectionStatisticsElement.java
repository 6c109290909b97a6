/*
 * Builds the results-page panel that lists each option of the "Observation Collection" browse
 * category as a collapsible group. Each group loads that collection's details and matching search
 * results only when it is expanded. The constructor reads the current BrowseResults from the
 * ResultsPage singleton, so it must run after those results are stored, as drawBrowseResults does.
 * Expanding a group fetches the collection metadata through DataAccessService, then runs a page-1
 * search through SearchManager with the current refine options plus that collection, and attaches
 * a SearchResultsElement built from both answers. Collapsing discards the loaded results, so the
 * next expansion fetches again.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.Accordion;
import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DataAccessService;
import eu.bratavex.espas.gui.client.DataAccessServiceAsync;
import eu.bratavex.espas.gui.shared.BrowseCategory;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.SearchResults;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ObservationCollectionStatisticsElement implements IsWidget {

	
	private FlowPanel observationCollectionStatisticsPanel = new FlowPanel();
	
	private HTML observationCollectionStatisticsHeader = new HTML();
	
	private Accordion observationCollectionsAccordion = new Accordion();

	/**
	 * RPC proxy used only to fetch the metadata of one collection when its group opens.
	 */
	private DataAccessServiceAsync dataAccessService = (DataAccessServiceAsync) GWT
			.create(DataAccessService.class);
	
	Logger logger = Logger.getLogger("ObservationCollectionStatisticsElement");
	
	@SuppressWarnings("deprecation")
	public ObservationCollectionStatisticsElement() {
		observationCollectionStatisticsPanel.addStyleName("observationCollectionStatisticsPanel");
		
		// Scans every category; if several share the name, the last one wins. Null means the
		// category is absent, which selects the warning branch below.
		BrowseCategory observationCollectionCategory = null;
		for (BrowseCategory rc : ResultsPage.getInstance().getBrowseResults().getBrowseCategories()) {
			if (rc.getCategoryName().equals("Observation Collection"))
				observationCollectionCategory = rc;
		}
		// The header count is the number of available options, e.g. three collections give
		// "Observation Collections (3)".
		if (observationCollectionCategory != null)
			observationCollectionStatisticsHeader.setHTML("<h2>Observation Collections (" + observationCollectionCategory.getAvailableOptions().size() + ")</h2>");
		else
			observationCollectionStatisticsHeader.setHTML("<h2>Observation Collections" + "</h2>");
		observationCollectionStatisticsPanel.add(observationCollectionStatisticsHeader);
		
		// The accordion is attached only when the category exists, so an absent category shows
		// just the header and a warning.
		if (observationCollectionCategory != null) {
			observationCollectionStatisticsPanel.add(observationCollectionsAccordion);
			for (final RefineOption refineOption : observationCollectionCategory.getAvailableOptions()) {
				final AccordionGroup refineAccordion = new AccordionGroup();
				String heading = refineOption.getOptionValue() + " ";
				refineAccordion.setHeading(heading);
				refineAccordion.addStyleName("observationCollectionsAccordion");
				refineAccordion.setIcon(IconType.ANGLE_DOWN);
				refineAccordion.setIconSize(IconSize.LARGE);
	
				// Each group gets its own content panel, error alert and loading widget, captured
				// by the handlers below, so groups load and fail independently of each other.
				final FlowPanel accordionContent = new FlowPanel();
				final Alert errorLabel = new Alert();
				errorLabel.addStyleName("alertLabel");
				errorLabel.setType(AlertType.ERROR);
				errorLabel.setHeading("Error! ");
				errorLabel.setVisible(false);
				errorLabel.setClose(false);
				accordionContent.add(errorLabel);
	
				final HTML loadingWheel = new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");
	
				// The content panel is the group's only fixed child; the hide handler restores it
				// after clearing the group.
				refineAccordion.add(accordionContent);
	
				refineAccordion.addShowHandler(new ShowHandler() {
	
					public void onShow(ShowEvent showEvent) {
						// Hides any error left from an earlier expansion before showing the
						// loading state again.
						errorLabel.setVisible(false);
						accordionContent.addStyleName("loading");
						accordionContent.add(loadingWheel);
						
						refineAccordion.setIcon(IconType.ANGLE_UP);
	
	
						// A fresh list holds the page's active refine options followed by this
						// collection's option, so the search is narrowed to this collection
						// without adding to the page's own list.
						final List<RefineOption> refineOptions = new ArrayList<RefineOption>();
						refineOptions.addAll(ResultsPage.getInstance().getBrowseResults().getRefineOptions());
						refineOptions.add(refineOption);
	
						// The search is started only inside onSuccess because the
						// SearchResultsElement needs both the collection metadata and the search
						// results.
						dataAccessService.getObservationCollection(refineOption.getOptionId(), new AsyncCallback<ObservationCollection>() {
	
							// On failure the loading state is removed and no search is run.
							public void onFailure(Throwable caught) {
								accordionContent.removeStyleName("loading");
								accordionContent.remove(loadingWheel);
								errorLabel.setText("System error getting observation collection info");
								errorLabel.setVisible(true);
							}
	
							@Override
							public void onSuccess(final ObservationCollection observationCollection) {
								BrowseResults browseResults = ResultsPage.getInstance().getBrowseResults();
								
								// The selected date range is passed only when the browse results
								// carry a date range, otherwise null is sent; both branches
								// request page 1 and handle the answer the same way.
								if  (browseResults.getDoubleDateRange() != null) {
									SearchManager.getInstance().search(browseResults.getQuery(), refineOptions, browseResults.getDoubleDateRange().getSelectedDateRange(), 1, new SearchCallback() {
										
										@Override
										public void displaySearchResults(SearchResults searchResults) {
											accordionContent.removeStyleName("loading");
											accordionContent.remove(loadingWheel);
											
											// The results element is added to the group itself,
											// after the content panel, which is why the hide
											// handler clears the group and re-adds only that
											// panel.
											SearchResultsElement searchResultsElement = new SearchResultsElement(searchResults, observationCollection); 
											refineAccordion.add(searchResultsElement);
										}
	
										@Override
										public void displayErrorMessage(String message) {
											accordionContent.removeStyleName("loading");
											accordionContent.remove(loadingWheel);
											errorLabel.setText(message);
											errorLabel.setVisible(true);
										}
									});
								} else {
									SearchManager.getInstance().search(browseResults.getQuery(), refineOptions, null, 1, new SearchCallback() {
										
										@Override
										public void displaySearchResults(SearchResults searchResults) {
											accordionContent.removeStyleName("loading");
											accordionContent.remove(loadingWheel);
											
											SearchResultsElement searchResultsElement = new SearchResultsElement(searchResults, observationCollection); 
											refineAccordion.add(searchResultsElement);
										}
	
										@Override
										public void displayErrorMessage(String message) {
											accordionContent.removeStyleName("loading");
											accordionContent.remove(loadingWheel);
											errorLabel.setText(message);
											errorLabel.setVisible(true);
										}
									});
								}
							}
	
						});
	
					}
				});
	
				// Collapsing removes the results added by earlier expansions, keeps the content
				// panel, and resets the icon.
				refineAccordion.addHideHandler(new HideHandler() {
	
					public void onHide(HideEvent hideEvent) {
						refineAccordion.clear();
						refineAccordion.add(accordionContent);
						refineAccordion.setIcon(IconType.ANGLE_DOWN);
	
					}
	
				});
	
				observationCollectionsAccordion.add(refineAccordion);
			}
		} else {
			// Shown in place of the accordion when no "Observation Collection" category was found.
			final Alert noCollectionsLabel = new Alert();
			noCollectionsLabel.addStyleName("warningLabel");
			noCollectionsLabel.setType(AlertType.WARNING);
			noCollectionsLabel.setText("No available Observation Collections");
			noCollectionsLabel.setClose(false);
			observationCollectionStatisticsPanel.add(noCollectionsLabel);
		}
	}
	
	@Override
	public Widget asWidget() {
		return observationCollectionStatisticsPanel;
	}
}
