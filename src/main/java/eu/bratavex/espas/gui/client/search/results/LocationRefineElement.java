/*
 * Renders the refine links for one browse category on the location results page. A selected
 * category shows one removable link for its chosen option, and an unselected one shows a link per
 * available option. Each click rebuilds the refine options and reruns the location browse with the
 * current query, the current date range when one exists, and the results page as callback.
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

public class LocationRefineElement implements IsWidget {

	private FlowPanel refineElement=new FlowPanel();
	
	public LocationRefineElement(final BrowseCategory refine){
		
		// A selected category only offers its chosen option for removal, so the available options
		// are ignored here.
		if(refine.isSelected()){
			final Button refineOptionLink=new Button();
			refineOptionLink.addStyleName("refineOptionLink");
			refineOptionLink.setType(ButtonType.LINK);
			refineOptionLink.setIcon(IconType.REMOVE);
			refineOptionLink.setText(refine.getSelectedOption().getOptionValue()+" ("+refine.getSelectedOption().getOptionCount()+")");
			
			refineOptionLink.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					BrowseResults browseResults=LocationResultsPage.getInstance().getBrowseResults();
					List<RefineOption> refineOptions=browseResults.getRefineOptions();
					// Removes the chosen option from the list returned by getRefineOptions and
					// passes that same list to the browse call.
					refineOptions.remove(refine.getSelectedOption());
					// The summary is dimmed before the browse starts, so it appears stale while
					// the new results load.
					LocationResultsPage.getInstance().dimResultsSummary();
					// The current slider range is only reused when the results carry a double date
					// range; otherwise the browse runs with a null range.
					if(browseResults.getDoubleDateRange()!=null){
						LocationSearchManager.getInstance().browse(browseResults.getQuery(), refineOptions, browseResults.getDoubleDateRange().getSelectedDateRange(), LocationResultsPage.getInstance());	
					}else{
						LocationSearchManager.getInstance().browse(browseResults.getQuery(), refineOptions, null, LocationResultsPage.getInstance());
					}
				}
				
			});
			refineElement.add(refineOptionLink);
		}else{
			// An empty available-options list leaves the panel with no links.
			for (final RefineOption refineOption : refine.getAvailableOptions()) {
				final Button refineOptionLink=new Button();
				refineOptionLink.addStyleName("refineOptionLink");
				refineOptionLink.setType(ButtonType.LINK);
				refineOptionLink.setText(refineOption.getOptionValue()+" ("+refineOption.getOptionCount()+")");
				
				refineOptionLink.addClickHandler(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event) {
						BrowseResults browseResults=LocationResultsPage.getInstance().getBrowseResults();
						// A fresh list keeps the current results' options unchanged. The clicked
						// option goes first and the existing ones follow, so with existing [A] and
						// a click on B the browse gets [B, A].
						List<RefineOption> refineOptions=new ArrayList<RefineOption>();
						refineOptions.add(refineOption);
						refineOptions.addAll(browseResults.getRefineOptions());
						LocationResultsPage.getInstance().dimResultsSummary();
						if(browseResults.getDoubleDateRange()!=null){
							LocationSearchManager.getInstance().browse(browseResults.getQuery(), refineOptions, browseResults.getDoubleDateRange().getSelectedDateRange(), LocationResultsPage.getInstance());	
						}else{
							LocationSearchManager.getInstance().browse(browseResults.getQuery(), refineOptions, null, LocationResultsPage.getInstance());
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
