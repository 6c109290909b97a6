/*
 * Builds a fixed page section for browsing supporting vocabularies, made of a hidden error alert,
 * a title, an explanatory line and a vocabulary tree widget. These are stacked in that order in
 * one flow panel, which asWidget returns. Everything is created and added in the constructor, so
 * the panel is complete as soon as it exists.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.supportingvocabularies;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class BrowseSupportingVocabulariesItem implements IsWidget {

	private FlowPanel browseSupportingVocabulariesItem = new FlowPanel();

	private Alert errorLabel = new Alert();	
	private Label titleLabel = new Label();
	private Label label = new Label();
	
	private BrowseSupportingVocabulariesTree browseSupportingVocabulariesTree = new BrowseSupportingVocabulariesTree();
	
	public BrowseSupportingVocabulariesItem(){
		
		// The alert starts hidden and has no close button, so it takes no space until its text is
		// set and it is made visible.
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		browseSupportingVocabulariesItem.add(errorLabel);
		
		titleLabel.setText("Navigate in ESPAS Supporting Vocabularies");
		titleLabel.addStyleName("titleLabel");
		browseSupportingVocabulariesItem.add(titleLabel);
		
		label.setText("Navigate in the ESPAS Supporting Vocabularies terms: component, licence, status, crs, etc.");
		label.addStyleName("registerLoginPageLabel");
		browseSupportingVocabulariesItem.add(label);
		
		browseSupportingVocabulariesItem.add(browseSupportingVocabulariesTree.asWidget());
	}
	
	@Override
	public Widget asWidget() {
		return browseSupportingVocabulariesItem;
	}

}
