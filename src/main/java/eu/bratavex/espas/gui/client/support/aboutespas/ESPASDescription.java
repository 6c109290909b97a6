/*
 * Wraps the text returned by the constants' espasDescription() in a div with class
 * espasDescription and shows it as HTML, built once in the constructor.
 */
package eu.bratavex.espas.gui.client.support.aboutespas;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;

public class ESPASDescription implements IsWidget {

	private HTML espasDescription = new HTML();

	private String espasDescriptionContents = "";

    // ESPAS text constants
    private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);
	
	public ESPASDescription() {
		
		espasDescriptionContents = "<div class=\"espasDescription\">";
		// The constant is inserted as markup, not escaped, so any tags it holds are rendered.
		espasDescriptionContents += espasConstants.espasDescription();
		espasDescriptionContents += "</div>";
		
		espasDescription.setHTML(espasDescriptionContents);
		
	}
	
	@Override
	public Widget asWidget() {
		return espasDescription;
	}

}
