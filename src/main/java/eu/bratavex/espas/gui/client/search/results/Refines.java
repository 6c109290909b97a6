/*
 * Builds the "Refine by" sidebar, with one accordion group per browse category that has at least
 * one available option, each holding a RefineElement for that category. Selected categories open
 * by default. If no category qualifies, the header is changed to say none are available.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.BrowseCategory;

import java.util.List;

public class Refines implements IsWidget {

	private FlowPanel multipleRefinesPanel = new FlowPanel();
	
	private HTML refinesHeader = new HTML(); 
	
	public Refines(List<BrowseCategory> refines) {
		
		multipleRefinesPanel.addStyleName("refines");
		int refinesCounter = 0;

		refinesHeader.setHTML("<h2>" + "Refine by" + "</h2>");
		multipleRefinesPanel.add(refinesHeader);
		
		// Categories with no available options are skipped and not counted; e.g. categories with
		// 3, 0 and 2 options yield two groups and a counter of 2.
		for (int i = 0; i < refines.size(); i++){
		
			if (refines.get(i).getAvailableOptions().size()>0) {
				
				refinesCounter++;
				
				final AccordionGroup refineAccordion = new AccordionGroup();
				refineAccordion.setHeading(refines.get(i).getCategoryName());
				refineAccordion.addStyleName("accordionFilter");
				
				// A selected category starts expanded with the up icon, matching what the show
				// handler sets when a group is opened by hand.
				if (refines.get(i).isSelected()) {
					refineAccordion.setDefaultOpen(true);
					refineAccordion.setIcon(IconType.ANGLE_UP);
				} else {
					refineAccordion.setIcon(IconType.ANGLE_DOWN);
				}
				
				final RefineElement refineElement = new RefineElement(refines.get(i));
				refineAccordion.add(refineElement.asWidget());
			
				
				// These handlers only keep the arrow icon in step with the open or closed state.
				refineAccordion.addShowHandler(new ShowHandler() {
	
					public void onShow(ShowEvent showEvent) {
						refineAccordion.setIcon(IconType.ANGLE_UP);
					}
				});
	
				refineAccordion.addHideHandler(new HideHandler() {
	
					public void onHide(HideEvent hideEvent) {
						refineAccordion.setIcon(IconType.ANGLE_DOWN);
					}
	
				});
				
				multipleRefinesPanel.add(refineAccordion);
			}
		}
		
		if (refinesCounter==0) {
			refinesHeader.setHTML("<h2>" + "No Refines available" + "</h2>");

		}
	}

	@Override
	public Widget asWidget() {
		return multipleRefinesPanel;
	}
		
}
