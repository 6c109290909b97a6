/*
 * Assembles a browse panel that stacks a hidden error alert, a fixed title, a localized
 * description and a metadata tree, in that order, and hands that panel to callers as its widget.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;

public class BrowseMetadataItem implements IsWidget {
	private FlowPanel browseItem = new FlowPanel();
	private Alert errorLabel = new Alert();
	private Label titleLabel = new Label();
	private Label label = new Label();
	private BrowseMetadataTree browseMetadataTree = new BrowseMetadataTree();
	/**
	 * GWT.create resolves the constants interface through deferred binding, so the description
	 * text follows the active locale.
	 */
	private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);
	
	/**
	 * FlowPanel shows children in the order they are added, so the add calls below fix the
	 * on-screen order.
	 */
	public BrowseMetadataItem() {
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		// The alert starts hidden and has no close button.
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		
		browseItem.add(errorLabel);
		
		titleLabel.setText("Navigate in ESPAS");
		titleLabel.addStyleName("titleLabel");
		browseItem.add(titleLabel);
		
		label.setText(espasConstants.browseDataLabel());
		label.addStyleName("registerLoginPageLabel");		
		browseItem.add(label);
		
		browseItem.add(browseMetadataTree.asWidget());
	}

	@Override
	public Widget asWidget() {
		// Returns the single panel built in the constructor, so every call yields the same widget
		// instance.
		return browseItem;
	}
}
