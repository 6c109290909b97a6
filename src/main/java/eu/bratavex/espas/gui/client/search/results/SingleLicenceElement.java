package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.CheckBox;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.Vocabulary;

/**
 * The licence element, containing the licence name, the licence definition and the agreement check box.
 *
 */
public class SingleLicenceElement implements IsWidget {
	
	private FlowPanel licenceElement = new FlowPanel();
	private AccordionGroup licenceAccordion = new AccordionGroup();
	private CheckBox agreeToLicenceCheckBox = new CheckBox();
	private Vocabulary licence;
	
	/**
	 * The licence must not be null, since its name is read at once for the header and the checkbox
	 * text.
	 */
	public SingleLicenceElement(final Vocabulary licence) {
		
		this.licence = licence;
		licenceElement.addStyleName("singleLicenceElement");
		
		//Display licence name as the licence accordion header
		licenceAccordion.setHeading(licence.getName());
		// The group starts collapsed, so the arrow points down. The show and hide handlers below
		// keep the arrow in step with the group's state.
		licenceAccordion.setIcon(IconType.ANGLE_DOWN);
		
		//Add licence definition as the licence accordion body
		licenceAccordion.add(new HTML("<div>" + SimpleHtmlSanitizer.sanitizeHtml(String.valueOf(licence.getDefinition())).asString() + "</div>"));
		
		//Add show and hide handlers for flipping arrows
		licenceAccordion.addShowHandler(new ShowHandler() {

            @Override
            public void onShow(ShowEvent showEvent) {
            	licenceAccordion.setIcon(IconType.ANGLE_UP);
            }
        });
        licenceAccordion.addHideHandler(new HideHandler() {

            @Override
            public void onHide(HideEvent hideEvent) {
            	licenceAccordion.setIcon(IconType.ANGLE_DOWN);
            }
        });
		
        //Add agree to licence check box
        agreeToLicenceCheckBox.setText("I agree to the " + licence.getName() + " licence");
        
        //Add licence accordion and check box to widget
        licenceElement.add(licenceAccordion);
        licenceElement.add(agreeToLicenceCheckBox);
		
	}

	@Override
	public Widget asWidget() {
		return licenceElement;
	}
	
	/**
	 * Sets the agreement checkbox programmatically, for example to pre-tick or reset it.
	 */
	public void setSelected(boolean setSelected) {
		agreeToLicenceCheckBox.setValue(setSelected);
	}
	
	/**
	 * True only while the agreement checkbox is ticked.
	 */
	public boolean isSelected() {
		return agreeToLicenceCheckBox.getValue();
	}

	public Vocabulary getLicence() {
		return licence;
	}

}
