/*
 * Renders one vocabulary term as a static HTML block. The block has a heading with the name and an
 * optional short name, then the definition and the identifier, with each value HTML-escaped. A
 * missing vocabulary or a missing identifier gives an error alert instead.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.Vocabulary;

public class SimpleVocabularyElement implements IsWidget {
	private String contents = null;
	
	private HTML simpleVocabularyElement = new HTML();
	
	public SimpleVocabularyElement(Vocabulary vocabulary){
		// The identifier is also used as the element id, so without one only the error box is
		// built.
		if (vocabulary == null || vocabulary.getId() == null){
			contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this item</span></span></div>";
		}
		else{
			contents = "<div id=\"" + escape(vocabulary.getId()) + "\" class=\"detailedInfoElement\">";
			contents = contents + "<h3>" + escape(vocabulary.getName());
			if (vocabulary.getShortname() != null){
				contents = contents + " (" + escape(vocabulary.getShortname()) + ") ";
			}
			contents = contents + "</h3>";
			if (vocabulary.getDefinition() != null){
				contents = contents + "<p>" + escape(vocabulary.getDefinition()) + "</p>";
			}
			if (vocabulary.getId() != null){
				contents = contents + "<p><strong>IDENTIFIER</strong><br><pre>" + escape(vocabulary.getId()) + "</pre></p>";
			}
			contents = contents + "</div>";
		}		
		
		simpleVocabularyElement.setHTML(contents);
	}
	
	@Override
	public Widget asWidget() {
		return simpleVocabularyElement;
	}
	
	/**
	 * String.valueOf turns null into the text "null", so a null name shows as "null" instead of
	 * throwing. &, <, > and quotes in the result are escaped.
	 */
	private static String escape(Object value){
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}
}
