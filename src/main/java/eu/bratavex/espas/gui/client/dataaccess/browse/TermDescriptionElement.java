/*
 * Renders one form row as an HTML block, with its name as the heading and its description as a
 * paragraph, both escaped.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.FormRow;

public class TermDescriptionElement implements IsWidget {
	private String contents = null;
	
	private HTML termDescriptionElement = new HTML();
	
	/**
	 * The row is not checked for null, so a null row throws on getName. A null name or description
	 * prints as "null".
	 */
	public TermDescriptionElement(FormRow headerElement){		
		contents = "<div class=\"detailedInfoElement\">";
		contents = contents + "<h3>" + escape(headerElement.getName());
		contents = contents + "</h3>";
		contents = contents + "<p>" + escape(headerElement.getDescription()) + "</p>";
		contents = contents + "</div>";	
		
		termDescriptionElement.setHTML(contents);
	}
	
	@Override
	public Widget asWidget() {
		return termDescriptionElement;
	}
	
	private static String escape(Object value){
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}
}
