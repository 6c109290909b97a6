/*
 * Assembles a fixed panel for browsing the ontology. It stacks a hidden error alert, a title, an
 * explanatory label and the ontology tree widget, in that order, and asWidget returns the panel.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.ontology;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class BrowseOntologyItem implements IsWidget {
	private FlowPanel browseOntologyItem = new FlowPanel();
	private Alert errorLabel = new Alert();
	private Label titleLabel = new Label();
	private Label label = new Label();
	private BrowseOntologyTree browseOntologyTree = new BrowseOntologyTree();

	public BrowseOntologyItem() {
		this.errorLabel.addStyleName("errorLabel");
		this.errorLabel.setType(AlertType.ERROR);
		// The alert starts hidden and cannot be dismissed; nothing in this class makes it visible.
		this.errorLabel.setVisible(false);
		this.errorLabel.setClose(false);
		this.browseOntologyItem.add(errorLabel);

		this.titleLabel
				.setText("Navigate in ESPAS Space Physics Ontology");
		this.titleLabel.addStyleName("titleLabel");
		this.browseOntologyItem.add(this.titleLabel);

		this.label
				.setText("Navigate in the ESPAS Space Physics Ontology terms: observed property, phenomenon, measurand, etc.");
		this.label.addStyleName("registerLoginPageLabel");
		this.browseOntologyItem.add(this.label);

		// The tree's own widget is embedded, so its behaviour is defined in BrowseOntologyTree.
		this.browseOntologyItem.add(this.browseOntologyTree.asWidget());

	}

	@Override
	public Widget asWidget() {
		return this.browseOntologyItem;
	}

}
