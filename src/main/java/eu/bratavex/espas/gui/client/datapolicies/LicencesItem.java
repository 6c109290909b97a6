/*
 * Renders licence vocabulary entries as stacked HTML blocks, each with the licence name in bold on
 * its own line followed by its definition, alternate entries styled for striping.
 */
package eu.bratavex.espas.gui.client.datapolicies;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.List;

public class LicencesItem implements IsWidget {

	private FlowPanel licencesItemPanel = new FlowPanel();
	
	public LicencesItem(List<Vocabulary> licences) {
		for(int i=0;i<licences.size();i++){
			HTML licenceContent = new HTML();
			// The name is fully escaped, while the definition keeps only the simple markup
			// SimpleHtmlSanitizer allows; String.valueOf turns a null value into the text null.
			licenceContent.setHTML("<span class=\"strong\" style=\"display: block\">"+SafeHtmlUtils.htmlEscape(String.valueOf(licences.get(i).getName()))+"</span>" + SimpleHtmlSanitizer.sanitizeHtml(String.valueOf(licences.get(i).getDefinition())).asString());
			licenceContent.addStyleName("dataProviderLicence");
			// Odd indices get the odd style, so with three licences only the second is marked.
			if(i % 2 == 1)
				licenceContent.addStyleName("odd");
			licencesItemPanel.add(licenceContent);
		}
		
	}

	@Override
	public Widget asWidget() {
		return licencesItemPanel;
	}
}
