/*
 * Shows one data provider's terms of use inside a titled field set, with an agreement check box
 * under them. The tuple's first value is the namespace: it is used as the heading, in the check
 * box label, and returned by getNamespace. The second value is the terms text, shown as sanitized
 * HTML. isAgreed reports the current check box state.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sencha.gxt.widget.core.client.form.CheckBox;
import com.sencha.gxt.widget.core.client.form.FieldSet;

import eu.bratavex.espas.gui.shared.Tuple;

/**
 * The terms of use element for a data provider.  
 *
 */
public class SingleTermsOfUseElement implements IsWidget {
	
	private FieldSet singleTermsOfUse = new FieldSet();
	private CheckBox agree = new CheckBox();
	private String namespace;
	private String terms;

	public SingleTermsOfUseElement(Tuple<String,String> dataProviderTerms, int width) {
		
		namespace = dataProviderTerms.getFirst();
		terms = dataProviderTerms.getSecond();
		
		singleTermsOfUse.setHeadingText(dataProviderTerms.getFirst());
		singleTermsOfUse.setWidth(width);
		
		VerticalPanel vpInner = new VerticalPanel();
		singleTermsOfUse.add(vpInner);
		
		// String.valueOf turns null terms into the text "null" instead of throwing. The sanitizer
		// keeps only simple markup and escapes everything else before the text is wrapped in the
		// styled div.
		vpInner.add(new HTML("<div class=\"termsOfUse\">" + SimpleHtmlSanitizer.sanitizeHtml(String.valueOf(terms)).asString() + "</div>"));
		
		agree.setBoxLabel("I agree to the Terms Of Use of " + namespace);
		vpInner.add(agree);
		
	}

	@Override
	public Widget asWidget() {
		return singleTermsOfUse;
	}
	
	public boolean isAgreed() {
		return agree.getValue();
	}

	public String getNamespace() {
		return namespace;
	}

}
