/*
 * Renders the row for one input: a horizontal form with an "Input" label, name, description and an
 * embedded CitationFields block, with a remove icon beside it. The row does not remove itself;
 * clicking the icon only calls the DeleteInputListener set by the owner, which must take the row
 * out of its own list and panel. loadInputFields fills the fields from a Source. getInput turns
 * the fields back into a Source, or into null when nothing was entered.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextArea;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.shared.Source;

/**
 * This class holds the form that allows the user to enter the information of a single input on the Data Registration page.
 * 
 */
public class InputFields implements IsWidget {

	/**
	 * The owning set implements this callback to drop the row. It takes no arguments, so each
	 * implementation must already know which row it belongs to.
	 */
	public interface DeleteInputListener {
		void deleteInput();
	}

	private DeleteInputListener deleteInputListener;
	/**
	 * Outer container in which the form panel and the delete icon sit side by side, both carrying
	 * the inline-block style class.
	 */
	private FlowPanel inputPanel = new FlowPanel();
	private FlowPanel inputFieldsPanel = new FlowPanel();

	private IconAnchor deleteIcon = new IconAnchor();

	private Form inputForm = new Form();
	private Label inputLabel = new Label();
	private TextBox name = new TextBox();
	private FormFieldSet nameFieldSet = new FormFieldSet("Name", name);
	private TextArea description = new TextArea();
	private FormFieldSet descriptionFieldSet = new FormFieldSet("Description", description);

	private CitationFields citationFields = new CitationFields(false, false);

	public InputFields() {
		inputFieldsPanel.addStyleName("inlineBlock");
		inputPanel.add(inputFieldsPanel);
		inputPanel.add(deleteIcon);

		inputFieldsPanel.addStyleName("group");
		inputFieldsPanel.add(inputForm);
		inputForm.setType(FormType.HORIZONTAL);
		inputLabel.setText("Input");
		inputLabel.addStyleName("groupLabel");
		inputForm.add(new FormFieldSet(null, inputLabel));
		name.setAlternateSize(AlternateSize.XLARGE);
		inputForm.add(nameFieldSet);
		description.setAlternateSize(AlternateSize.XLARGE);
		inputForm.add(descriptionFieldSet);
		inputForm.add(citationFields.asWidget());

		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIcon");
		deleteIcon.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				// With no listener set, the click does nothing.
				if (deleteInputListener != null) {
					deleteInputListener.deleteInput();
				}
			}
		});
	}

	@Override
	public Widget asWidget() {
		return inputPanel;
	}

	public void setDeleteInputListener(DeleteInputListener deleteInputListener) {
		this.deleteInputListener = deleteInputListener;
	}

	/**
	 * Resets name and description to empty strings and hands the citation reset to CitationFields.
	 * The row itself stays in place.
	 */
	public void clear() {
		name.setValue("");
		description.setValue("");
		citationFields.clear();
	}

	public void loadInputFields(Source input) {
		// A null source leaves the fields as they are.
		if (input != null) {
			name.setValue(input.getName());
			description.setValue(input.getDescription());
			citationFields.loadCitationFields(input.getCitation());
		}
	}

	public Source getInput() {
		// A Source is built only if the name or description has non-whitespace text, or if the
		// citation block yields a citation; otherwise null tells the owner the row is empty.
		// Whitespace-only text is stored as null and other text is trimmed: name "  Foo ",
		// description "   " and no citation give a Source with name "Foo" and description null.
		if ((name.getValue() != null && !name.getValue().trim().equals("")) || (description.getValue() != null && !description.getValue().trim().equals("")) || citationFields.getCitation() != null) {
			if ((name.getValue() != null && !name.getValue().trim().equals("")) || (description.getValue() != null && !description.getValue().trim().equals("")) || citationFields.getCitation() != null) {
				Source input = new Source();
				input.setName(name.getValue().trim().equals("") ? null : name.getValue().trim());
				input.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
				input.setCitation(citationFields.getCitation());
				return input;
			}
		}
		return null;
	}

}
