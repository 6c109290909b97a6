/*
 * Builds a modal dialog for sharing search results. If a share id is given, it shows a
 * read-only-looking text box holding a link back to the search page plus a hint label; if not, it
 * shows an error alert instead. The dialog is only built here and stays hidden until show() is
 * called. Its static backdrop means a click outside the dialog does not close it.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.BackdropType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import eu.bratavex.espas.gui.client.TextBox;

public class ShareResultsModal {
	
	private Modal shareResultsModal = new Modal();
	private FlowPanel shareResultsPanel = new FlowPanel();
	private Alert errorLabel = new Alert();
	private TextBox resultURLTextBox = new TextBox();
	private Label comment = new Label();

	public ShareResultsModal(String shareOptionsId, String type) {
		
		//Setup the modal
		shareResultsModal.setTitle("Share your results");
		shareResultsModal.addStyleName("shareResultsModal");
		shareResultsModal.setAnimation(true);
		shareResultsModal.setBackdrop(BackdropType.STATIC);
		shareResultsModal.add(shareResultsPanel);
		
		if(shareOptionsId != null) {
			
			// The link is the host page base URL, then "search.html#", the type, a dot and the id.
			// For example, type t and id 7 give <base>search.html#t.7.
			final String resultURL = GWT.getHostPageBaseURL() + "search.html#" + type + "." + shareOptionsId;

			//Display the URL to share
			resultURLTextBox.setAlternateSize(AlternateSize.XXLARGE);
			resultURLTextBox.setValue(resultURL);
			comment.setText("Copy this URL to share your results");
			comment.addStyleName("comment");
			shareResultsPanel.add(resultURLTextBox);
			shareResultsPanel.add(comment);
			shareResultsPanel.addStyleName("shareResultsPanel");

		} else {
			//Display error if no id is available
			errorLabel.addStyleName("alertError");
			errorLabel.setText("System error saving your search options. Please try again later.");
			errorLabel.setType(AlertType.ERROR);
			errorLabel.setClose(false);
			// Only the alert goes into the panel on this branch, so neither the URL box nor the
			// hint label appears.
			shareResultsPanel.add(errorLabel);
		}
			
	}
	
	public void show() {
		shareResultsModal.show();
	}

}
