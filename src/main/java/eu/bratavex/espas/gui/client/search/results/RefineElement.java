/*
 * Renders the options of one browse category as link buttons that re-run the browse with a changed
 * set of refine options and hand the outcome to the ResultsPage singleton. A selected category
 * shows only its chosen option with a remove icon, and clicking it drops that option from the
 * filters. An unselected category shows every available option, and clicking one adds it to the
 * filters. Either click dims the results summary first, and ResultsPage.displayBrowseResults later
 * redraws and undims it.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.BrowseCategory;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.RefineOption;

import java.util.ArrayList;
import java.util.List;

public class RefineElement implements IsWidget {

	private FlowPanel refineElement = new FlowPanel();
	
	
	public RefineElement(final BrowseCategory refine) {
		
		// RefineOption selected as Filter
		if (refine.isSelected()) {
			
			Button refineOptionLink = new Button();
			refineOptionLink.addStyleName("refineOptionLink");
			refineOptionLink.setType(ButtonType.LINK);
			refineOptionLink.setIcon(IconType.REMOVE);
			// The label is value and count, e.g. a value "A" with count 12 reads "A (12)".
			refineOptionLink.setText(refine.getSelectedOption().getOptionValue() + " ("
										+ refine.getSelectedOption().getOptionCount() + ")");
			refineOptionLink.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					BrowseResults browseResults = ResultsPage.getInstance().getBrowseResults();
					List<RefineOption> refineOptions = browseResults.getRefineOptions();
					// Removes the selected option from the list returned by getRefineOptions, then
					// browses with that same list.
					refineOptions.remove(refine.getSelectedOption());					
					
					ResultsPage.getInstance().dimResultsSummary();
					
					// The date range is sent only when the current results carry one; otherwise
					// null is passed.
					if  (browseResults.getDoubleDateRange() != null) {
						SearchManager.getInstance().browse(browseResults.getQuery(), refineOptions, browseResults.getDoubleDateRange().getSelectedDateRange(), ResultsPage.getInstance());
					} else {
						SearchManager.getInstance().browse(browseResults.getQuery(), refineOptions, null, ResultsPage.getInstance());
					}
				}
			});
			
			refineElement.add(refineOptionLink);
			
		} else {
			
			for (final RefineOption refineOption : refine.getAvailableOptions()) {
	
				Button refineOptionLink = new Button();
				refineOptionLink.addStyleName("refineOptionLink");
				refineOptionLink.setType(ButtonType.LINK);
				refineOptionLink.setText(refineOption.getOptionValue() + " ("
											+ refineOption.getOptionCount() + ")");
				refineOptionLink.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						BrowseResults browseResults = ResultsPage.getInstance().getBrowseResults();
						// A new list starts with the clicked option followed by the already active
						// ones, so the page's current list is not added to.
						List<RefineOption> refineOptions = new ArrayList<RefineOption>();
						refineOptions.add(refineOption);
						refineOptions.addAll(browseResults.getRefineOptions());
						

						ResultsPage.getInstance().dimResultsSummary();
						if  (browseResults.getDoubleDateRange() != null) {
							SearchManager.getInstance().browse(browseResults.getQuery(), refineOptions, browseResults.getDoubleDateRange().getSelectedDateRange(), ResultsPage.getInstance());
						} else {
							SearchManager.getInstance().browse(browseResults.getQuery(), refineOptions, null, ResultsPage.getInstance());
						}
					}
	
				});
				
				refineElement.add(refineOptionLink);
			}
		}
	}

	@Override
	public Widget asWidget() {
		return refineElement;
	}
		
}
