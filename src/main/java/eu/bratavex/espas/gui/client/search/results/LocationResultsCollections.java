/*
 * Shows the observation collections listed under the "Observation Collection" browse category of
 * the LocationResultsPage singleton, one accordion group per option. Each group loads its content
 * only when opened: it first fetches the collection through the async DataAccessService, and only
 * on success runs a LocationSearchManager search for page 1. That search combines the page's
 * refine options with this option, and the results are shown in a LocationSearchResultsElement.
 * Closing a group empties it back to its hidden error label, so every reopen repeats both calls.
 * The constructor needs the page's browse results to be set already.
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

public class LocationResultsCollections implements IsWidget
{

    private FlowPanel observationCollectionStatisticsPanel = new FlowPanel();
    private HTML observationCollectionStatisticsHeader = new HTML();
    private Accordion observationCollectionsAccordion = new Accordion();

    private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);

    public LocationResultsCollections()
    {

	observationCollectionStatisticsPanel.addStyleName("observationCollectionStatisticsPanel");

	BrowseCategory observationCollectionCategory = null;
	// The loop does not stop at a match, so if several categories share this name, the last one is
	// used.
	for (BrowseCategory rc : LocationResultsPage.getInstance().getBrowseResults().getBrowseCategories())
	{
	    if (rc.getCategoryName().equals("Observation Collection"))
	    {
		observationCollectionCategory = rc;
	    }
	}

	if (observationCollectionCategory != null)
	{
	    // The count is the number of options. For example, 4 options give the header "Observation
	    // Collections (4)".
	    observationCollectionStatisticsHeader.setHTML("<h2>Observation Collections ("
		    + observationCollectionCategory.getAvailableOptions().size() + ")</h2>");
	}
	else
	{
	    observationCollectionStatisticsHeader.setHTML("<h2>Observation Collections</h2>");
	}

	observationCollectionStatisticsPanel.add(observationCollectionStatisticsHeader);

	if (observationCollectionCategory != null)
	{
	    
	    // The accordion is attached only when the category exists; otherwise the warning alert
	    // below takes its place.
	    observationCollectionStatisticsPanel.add(observationCollectionsAccordion);

	    for (RefineOption refineOption : observationCollectionCategory.getAvailableOptions())
	    {
		final AccordionGroup refineAccordion = new AccordionGroup();

		String heading = refineOption.getOptionValue() + " ";

		refineAccordion.setHeading(heading);
		refineAccordion.addStyleName("observationCollectionsAccordion");
		refineAccordion.setIcon(IconType.ANGLE_DOWN);
		refineAccordion.setIconSize(IconSize.LARGE);

		final FlowPanel accordionContent = new FlowPanel();
		// Each group owns its own error alert. It is kept as the first child of the content and is
		// re-added after hide clears the content, so it is always there to reveal.
		final Alert errorLabel = new Alert();
		errorLabel.addStyleName("alertLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setHeading("Error! ");
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		accordionContent.add(errorLabel);

		// Each group owns one loader. Every finishing path (RPC failure, search results, search
		// error) removes it and the "loading" style again.
		final HTML loadingWheel = new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");

		refineAccordion.add(accordionContent);

		refineAccordion.addShowHandler(new ShowHandler(){

		    public void onShow(ShowEvent showEvent)
		    {

			// Clears any error from a previous opening before the new load starts.
			errorLabel.setVisible(false);

		 	accordionContent.addStyleName("loading");
			accordionContent.add(loadingWheel);
			refineAccordion.setIcon(IconType.ANGLE_UP);

			// The options are copied into a new list at open time, so adding this option does not
			// change the page's own refine option list.
			final List<RefineOption> refineOptions = new ArrayList<RefineOption>();
			refineOptions.addAll(LocationResultsPage.getInstance().getBrowseResults().getRefineOptions());
			refineOptions.add(refineOption);

			// The search is chained inside this callback because the results element needs both
			// the search results and the fetched collection.
			dataAccessService.getObservationCollection(refineOption.getOptionId(), new AsyncCallback<ObservationCollection>(){

			    // When the fetch fails, no search is run; only the loader is removed and the error
			    // is shown.
			    public void onFailure(Throwable throwable)
			    {
				accordionContent.removeStyleName("loading");
				accordionContent.remove(loadingWheel);
				errorLabel.setText("System error getting observation collection info");
				errorLabel.setVisible(true);
			    }

			    public void onSuccess(ObservationCollection observationCollection)
			    {

				// The browse results are read again when the fetch returns, so the query and date
				// range are the ones current at that moment.
				BrowseResults browseResults = LocationResultsPage.getInstance().getBrowseResults();

				// A date range is passed only when the browse results hold one; otherwise the
				// search gets null. Both branches request page 1 and use the same callback
				// behaviour.
				if (browseResults.getDoubleDateRange() != null)
				{
				    LocationSearchManager.getInstance().search(browseResults.getQuery(), refineOptions, browseResults.getDoubleDateRange().getSelectedDateRange(), 1, new SearchCallback(){

					@Override
					public void displaySearchResults(SearchResults searchResults)
					{
					    accordionContent.removeStyleName("loading");
					    accordionContent.remove(loadingWheel);
					    
					    LocationSearchResultsElement locationSearchResultsElement = new LocationSearchResultsElement(searchResults, observationCollection);
					    accordionContent.add(locationSearchResultsElement.asWidget());
					}

					@Override
					public void displayErrorMessage(String message)
					{
					    accordionContent.removeStyleName("loading");
					    accordionContent.remove(loadingWheel);
					    errorLabel.setText(message);
					    errorLabel.setVisible(true);
					}
				    });
				}
				else
				{
				    LocationSearchManager.getInstance().search(browseResults.getQuery(), refineOptions, null, 1, new SearchCallback(){

					@Override
					public void displaySearchResults(SearchResults searchResults)
					{
					    accordionContent.removeStyleName("loading");
					    accordionContent.remove(loadingWheel);
					    
					    LocationSearchResultsElement locationSearchResultsElement = new LocationSearchResultsElement(searchResults, observationCollection);
					    accordionContent.add(locationSearchResultsElement.asWidget());
					}

					@Override
					public void displayErrorMessage(String message)
					{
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
		// Clearing removes any results, loader or earlier content. Re-adding the error label
		// restores the starting state, so a reopen fetches everything fresh.
		refineAccordion.addHideHandler(new HideHandler(){

		    public void onHide(HideEvent hideEvent)
		    {
			refineAccordion.setIcon(IconType.ANGLE_DOWN);
			accordionContent.clear();
			accordionContent.add(errorLabel);
		    }
		});

		observationCollectionsAccordion.add(refineAccordion);
	    }

	}
	else
	{
	    // Shown in place of the accordion when no "Observation Collection" category exists.
	    Alert noCollectionsLabel = new Alert();
	    noCollectionsLabel.addStyleName("warningLabel");
	    noCollectionsLabel.setType(AlertType.WARNING);
	    noCollectionsLabel.setText("No available Observation Collections");
	    noCollectionsLabel.setClose(false);
	    observationCollectionStatisticsPanel.add(noCollectionsLabel);
	}
    }

    public Widget asWidget()
    {
	return observationCollectionStatisticsPanel;
    }

}
