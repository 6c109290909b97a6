/*
 * Builds the About ESPAS page: a styled title label followed by the description widget, both
 * stacked in one flow panel that asWidget hands to the caller.
 */
package eu.bratavex.espas.gui.client.support.aboutespas;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class AboutESPASItem implements IsWidget {

	// Main Panel
	private FlowPanel aboutESPASItem = new FlowPanel();

	// Page title label
	private Label titleLabel = new Label();

	// ESPAS description widget
	private ESPASDescription espasDescription = new ESPASDescription();

	public AboutESPASItem() {
		// Page title label
		titleLabel.setText("About ESPAS");
		titleLabel.addStyleName("titleLabel");
		aboutESPASItem.add(titleLabel);

		// Added after the title so the description renders below it.
		aboutESPASItem.add(espasDescription.asWidget());

	}

	@Override
	public Widget asWidget() {
		return aboutESPASItem;
	}

}
