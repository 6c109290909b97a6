/*
 * Renders one observed property as a static HTML detail block inside a GWT HTML widget, built once
 * in the constructor and returned by asWidget. The constructor concatenates a single string: a div
 * keyed by the property's id, then a heading with the name and an optional short name, then
 * optional definition and identifier paragraphs. After those come one section for each non-empty
 * vocabulary list and an optional propagation mode, with each term written as a link whose class
 * names its kind. Every model value passes through escape before it is inserted, and a null
 * argument or a null inner property yields an error alert instead.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.ontology;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.ObservedProperty;
import eu.bratavex.espas.gui.shared.Vocabulary;

public class ObservedPropertyElement implements IsWidget {

	/**
	 * Holds the markup while it is assembled; it is read only once, when it is handed to the
	 * widget at the end of the constructor.
	 */
	private String contents = null;
	private HTML observedPropertyElement = new HTML();
		
	public ObservedPropertyElement(ObservedProperty observedProperty){
				
		// Both the wrapper and its inner vocabulary term must be present, because every branch
		// below calls getObservedProperty again.
		if (observedProperty!=null && observedProperty.getObservedProperty()!=null){
			contents = "<div id=\""+escape(observedProperty.getObservedProperty().getId())+"\" class=\"detailedInfoElement\">";
			
			contents = contents + "<h3>"+escape(observedProperty.getObservedProperty().getName());
			if (observedProperty.getObservedProperty().getShortname()!=null){
				contents = contents + " ("+escape(observedProperty.getObservedProperty().getShortname()) + ") ";
			}
			contents = contents + "</h3>";
			
			if (observedProperty.getObservedProperty().getDefinition()!=null){
				contents = contents + "<p>"+escape(observedProperty.getObservedProperty().getDefinition())+"</p>";
			}
			
			if (observedProperty.getObservedProperty().getId()!=null){
				contents = contents + "<p><strong>Identifier</strong><br><pre>"+escape(observedProperty.getObservedProperty().getId())+"</pre></p>";
			}
			
			// The four list getters are called without a null check, so each must return a list,
			// possibly empty, or construction fails with a NullPointerException; an empty list
			// leaves out its whole section, heading included.
			if (!observedProperty.getPhenomenons().isEmpty()){
				contents = contents + "<p><strong>Phenomenon(s)</strong><br>";
				for(Vocabulary phenomenon:observedProperty.getPhenomenons()){
					// Each link uses the term id as its element id and points at the "#ontology"
					// anchor, and its class names the list it came from; the four loops differ
					// only in the list they read and that class.
					contents = contents + "<a id=\""+escape(phenomenon.getId())+"\" href=\"#ontology\" class=\"phenomenon\">"+escape(phenomenon.getName());
					if (phenomenon.getShortname()!=null){
						contents = contents + " ("+escape(phenomenon.getShortname())+") ";
					}
					contents = contents + "</a><br>";
				}
				contents = contents + "</p>";
			}
			
			if (!observedProperty.getMeasurands().isEmpty()){
				contents = contents + "<p><strong>Measurand(s)</strong><br>";
				for(Vocabulary measurand:observedProperty.getMeasurands()){
					contents = contents + "<a id=\""+escape(measurand.getId())+"\" href=\"#ontology\" class=\"measurand\">"+escape(measurand.getName());
					if (measurand.getShortname()!=null){
						contents = contents + " ("+escape(measurand.getShortname())+") ";
					}
					contents = contents + "</a><br>";
				}
				contents = contents + "</p>";
			}
			
			if (!observedProperty.getQualifiers().isEmpty()){
				contents = contents + "<p><strong>Qualifier(s)</strong><br>";
				for(Vocabulary qualifier:observedProperty.getQualifiers()){
					contents = contents + "<a id=\""+escape(qualifier.getId())+"\" href=\"#ontology\" class=\"qualifier\">"+escape(qualifier.getName());
					if (qualifier.getShortname()!=null){
						contents = contents + " ("+escape(qualifier.getShortname())+") ";
					}
					contents = contents + "</a><br>";
				}
				contents = contents + "</p>";
			}
			
			if (!observedProperty.getInteractions().isEmpty()){
				contents = contents + "<p><strong>Interaction(s)</strong><br>";
				for(Vocabulary interaction:observedProperty.getInteractions()){
					contents = contents + "<a id=\""+escape(interaction.getId())+"\" href=\"#ontology\" class=\"interaction\">"+escape(interaction.getName());
					if (interaction.getShortname()!=null){
						contents = contents + " ("+escape(interaction.getShortname())+") ";
					}
					contents = contents + "</a><br>";
				}
				contents = contents + "</p>";
			}
			
			// Propagation mode is a single optional term rather than a list, so it is rendered
			// once and skipped entirely when null.
			if (observedProperty.getPropagationMode()!=null){
				contents = contents + "<p><strong>Propagation Mode</strong><br>";
				contents = contents + "<a id=\""+escape(observedProperty.getPropagationMode().getId())+"\" href=\"#ontology\" class=\"propagationMode\">"+escape(observedProperty.getPropagationMode().getName());
				if (observedProperty.getPropagationMode().getShortname()!=null){
					contents = contents + " ("+escape(observedProperty.getPropagationMode().getShortname())+") ";
				}
				contents = contents + "</a><br></p>";
			}
			contents = contents + "</div>";
		}
		else{
			contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this item</span></span></div>";
		}
		// The widget is filled only here, so its content stays fixed for the life of the object.
		observedPropertyElement.setHTML(contents);
	}

	/**
	 * Wraps SafeHtmlUtils.htmlEscape and passes a null straight through, in which case the
	 * concatenation writes the word null; escaping turns markup characters into entities, so a
	 * name "a<b" becomes "a&lt;b" and a quote cannot end the id attribute early.
	 */
	private static String escape(String value) {
		return value == null ? null : SafeHtmlUtils.htmlEscape(value);
	}

	@Override
	public Widget asWidget() {
		return observedPropertyElement;
	}

}
