/*
 * Builds the "Refine by" panel from a list of browse categories, adding one collapsible accordion
 * group per category that has at least one option and putting a LocationRefineElement inside it.
 * Show and hide handlers on each group flip its arrow icon. If no group is added, the header text
 * is changed to say that no refines exist. asWidget returns the panel that the constructor fills.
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

public class LocationRefines implements IsWidget
{

    private FlowPanel multipleRefinesPanel = new FlowPanel();// Panel for
								// category
								// refines
    private HTML refinesHeader = new HTML();

    public LocationRefines(List<BrowseCategory> refines)
    {

	multipleRefinesPanel.addStyleName("refines");
	// Counts only the groups actually added, so it stays zero for an empty list and also when
	// every category has an empty option list.
	int refinesCounter = 0;
	refinesHeader.setHTML("<h2>Refine by</h2>");
	multipleRefinesPanel.add(refinesHeader);

	ResultsPage.getInstance().getBrowseResults();

	for (int i = 0; i < refines.size(); i++)
	{
	    // Categories with no options are skipped entirely: they get no group and are not counted.
	    if (refines.get(i).getAvailableOptions().size() > 0)
	    {
		refinesCounter++;
		final AccordionGroup refineAccordion = new AccordionGroup();
		refineAccordion.setHeading(refines.get(i).getCategoryName());
		refineAccordion.addStyleName("accordionFilter");
		// A selected category starts expanded, so it starts with the up arrow; the show and hide
		// handlers below then keep the icon in step with later toggles.
		if (refines.get(i).isSelected())
		{
		    refineAccordion.setDefaultOpen(true);
		    refineAccordion.setIcon(IconType.ANGLE_UP);
		}
		else
		{
		    refineAccordion.setIcon(IconType.ANGLE_DOWN);
		}

		LocationRefineElement locationRefineElement = new LocationRefineElement(refines.get(i));
		refineAccordion.add(locationRefineElement.asWidget());

		refineAccordion.addShowHandler(new ShowHandler(){
		    public void onShow(ShowEvent showEvent)
		    {
			refineAccordion.setIcon(IconType.ANGLE_UP);
		    }
		});
		refineAccordion.addHideHandler(new HideHandler(){
		    public void onHide(HideEvent hideEvent)
		    {
			refineAccordion.setIcon(IconType.ANGLE_DOWN);
		    }
		});

		multipleRefinesPanel.add(refineAccordion);

	    }
	}

	// For example, three categories that all have zero options leave the counter at 0, so the
	// header is replaced.
	if (refinesCounter == 0)
	{
	    refinesHeader.setHTML("<h2>No Refines available</h2>");
	}
    }

    public Widget asWidget()
    {
	return multipleRefinesPanel;
    }

}
