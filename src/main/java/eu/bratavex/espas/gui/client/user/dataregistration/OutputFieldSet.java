/*
 * Collapsible "Output" section of the registration form that converts between a name, a
 * description and a nested citation editor on one side and a Source on the other. The heading
 * arrow follows the accordion state: it points up when the section is open and down when it is
 * closed. getOutput yields null when nothing was entered; otherwise it returns a Source whose
 * blank text fields are set to null.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextArea;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.shared.Source;

public class OutputFieldSet implements IsWidget {
	
	private AccordionGroup outputAccordion = new AccordionGroup();

	private Form outputForm = new Form();
	
	private TextBox name = new TextBox();
	private FormFieldSet nameFieldSet = new FormFieldSet("Name", name);
	private TextArea description = new TextArea();
	private FormFieldSet descriptionFieldSet = new FormFieldSet("Description", description);

	/**
	 * Nested editor whose widget sits at the end of this form. The clear, load and get methods
	 * here forward to it.
	 */
	private CitationFields citationFields = new CitationFields(false, false);	

	public OutputFieldSet() {
		outputAccordion.add(outputForm);
		outputAccordion.setHeading("Output");
		// The starting icon assumes the accordion begins collapsed; the show and hide handlers
		// keep the arrow in step after that.
		outputAccordion.setIcon(IconType.ANGLE_DOWN);
		outputAccordion.addShowHandler(new ShowHandler() {
			public void onShow(ShowEvent showEvent) {
				outputAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		outputAccordion.addHideHandler(new HideHandler() {
			public void onHide(HideEvent hideEvent) {
				outputAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		outputForm.setType(FormType.HORIZONTAL);

		name.setAlternateSize(AlternateSize.XLARGE);
		outputForm.add(nameFieldSet);
		description.setAlternateSize(AlternateSize.XLARGE);
		outputForm.add(descriptionFieldSet);
		outputForm.add(citationFields.asWidget());
	}

	@Override
	public Widget asWidget() {
		return outputAccordion;
	}

	public void clear() {
		name.setValue("");
		description.setValue("");
		citationFields.clear();
	}

	/**
	 * A null output leaves every field as it was, so a caller that wants an empty form should call
	 * clear first.
	 */
	public void loadOutputFields(Source output) {
		if (output != null) {
			name.setValue(output.getName());
			description.setValue(output.getDescription());
			citationFields.loadCitationFields(output.getCitation());
		}
	}

	/**
	 * Returns null only when name and description are blank after trimming and the citation editor
	 * also returns null. Any content produces a Source. Example: name " X ", blank description and
	 * no citation give name "X", description null and citation null.
	 */
	public Source getOutput() {
		if (
			(name.getValue() == null || name.getValue().trim().equals(""))
			&& (description.getValue() == null || description.getValue().trim().equals(""))
			&& citationFields.getCitation() == null
		) {
			return null;
		} else if (
			(name.getValue() == null || name.getValue().trim().equals(""))
			&& (description.getValue() == null || description.getValue().trim().equals(""))
			&& citationFields.getCitation() == null
		) {
			return null;
		} else {
			Source output = new Source();
			// Blank text becomes null rather than an empty string.
			output.setName(name.getValue().trim().equals("") ? null : name.getValue().trim());
			output.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
			output.setCitation(citationFields.getCitation());

			return output;
		}
	}

}
