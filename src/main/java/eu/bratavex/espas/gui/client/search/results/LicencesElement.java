/*
 * Builds a licence-agreement panel with a header, an "agree to all" checkbox and one
 * SingleLicenceElement per given licence, in list order. The master checkbox pushes its value to
 * every per-licence element, and getSelectedLicences later reads those elements back to report
 * which licences are ticked.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.CheckBox;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.List;

public class LicencesElement implements IsWidget {

	private FlowPanel licencesElement = new FlowPanel();
	
	private HTML licencesHeader = new HTML();
	
	private CheckBox agreeToAllCheckBox = new CheckBox("I agree to all the Licences");
	
	private List<SingleLicenceElement> singleLicenceElements = new ArrayList<SingleLicenceElement>(); 
	
	private List<Vocabulary> licences;
	
	public LicencesElement(List<Vocabulary> licences) {
		this.licences=licences;
		
		licencesElement.addStyleName("licencesElement");

		licencesHeader.setHTML("<h2>Licences</h2>");
		licencesElement.add(licencesHeader);
		

		// The handler copies the master value to every element, so unticking it also clears every
		// individual licence.
		agreeToAllCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>(){

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				// The list is filled further down the constructor, but the handler only runs on a
				// later user change, so it sees every element.
				for (SingleLicenceElement singleLicenceElement : singleLicenceElements) {
					singleLicenceElement.setSelected(event.getValue());
				}
			}
		});
		
		licencesElement.add(agreeToAllCheckBox);
		
		for (Vocabulary licence : licences) {
			SingleLicenceElement singleLicenceElement = new SingleLicenceElement(licence);
			singleLicenceElements.add(singleLicenceElement);
			licencesElement.add(singleLicenceElement.asWidget());
		}
	}

	@Override
	public Widget asWidget() {
		return licencesElement;
	}

	
	/**
	 * Builds a new list each call, in display order, and returns it empty when nothing is ticked.
	 */
	public List<Vocabulary> getSelectedLicences(){
		List<Vocabulary> selectedLicences = new ArrayList<Vocabulary>();
		for (SingleLicenceElement singleLicenceElement : singleLicenceElements) {
			if(singleLicenceElement.isSelected())
				selectedLicences.add(singleLicenceElement.getLicence());
		}
		return selectedLicences;
	}
}
