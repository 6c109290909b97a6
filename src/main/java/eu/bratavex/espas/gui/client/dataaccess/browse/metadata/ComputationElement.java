/*
 * Renders the metadata of one computation as HTML and exposes it as a GWT widget. The constructor
 * builds one string in sections: heading, description, computation type, version, licence,
 * responsible parties, inputs, output, documentation citations and capabilities. It applies that
 * string to the HTML widget once, and asWidget returns the widget. Model text is escaped through
 * escape, dates use the shared formatter, and a null computation produces an error alert instead.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.Capability;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.Source;
import eu.bratavex.espas.gui.shared.Vocabulary;

public class ComputationElement implements IsWidget {
	
	/**
	 * Markup being assembled; it is assigned only in the constructor and becomes the widget's HTML
	 * at the end.
	 */
	private String contents = null;
	/**
	 * The widget that every call to asWidget returns; despite its name, it holds the computation's
	 * markup.
	 */
	private HTML organizationElement = new HTML();
	/**
	 * Formats documentation dates with a 24-hour clock down to seconds; the formatted text is
	 * appended without escaping.
	 */
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
	

	public ComputationElement(Computation computation) {
		
		// A null computation turns the whole element into this alert, and none of the sections are
		// built.
		if (computation == null) {
			contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this computation</span></span></div>";
		} else {
			// The div's id attribute is the computation id, while the heading shows the name,
			// unlike the id-based heading in CompositeProcessElement.
			contents = "<div id=\"" + escape(computation.getId()) + "\" class=\"detailedInfoElement\">";
			contents += "<h3>" + escape(computation.getName());
			contents += "</h3>";
			// A description made only of whitespace is treated as absent and produces no
			// paragraph.
			if (computation.getDescription() != null && !computation.getDescription().trim().equals("")) {
				contents += "<p>" + escape(computation.getDescription()) + "</p>";
			}
			
			// The type, version and licence paragraphs are simply omitted when their values are
			// null; a licence also needs a non-null name.
			if (computation.getComputationType() != null) {
				contents += "<p><strong>Computation Type: </strong>" + escape(computation.getComputationType().getName()) + "</p>";
			}
			
			if (computation.getComputationVersion() != null) {
				contents += "<p><strong>Computation Version: </strong>" + escape(computation.getComputationVersion()) + "</p>";
			}
			
			if (computation.getLicence() != null && computation.getLicence().getName() != null) {
				contents += "<p><strong>Licence: </strong>" + escape(computation.getLicence().getName()) + "</p>";
			}
			
			contents += "<p><strong>Responsible parties </strong>";
			// The party, input, documentation and capability lists must be non-null, since size()
			// and isEmpty() are called on them directly.
			if (computation.getRelatedParties().size() > 0) {
				for (RelatedParty relatedParty : computation.getRelatedParties() ) {
					contents += "</br>";
					// Ids containing the individual-resource prefix are tagged "individual" and
					// any other id is tagged "organization". Each party line reads as a link, then
					// " - " and the role name, which requires a non-null party and role.
					if (relatedParty.getParty().getId().contains("http://resources.espas-fp7.eu/individual/")) {
						contents += "<a id=\"" + escape(relatedParty.getParty().getId()) + "\" href=\"#metadata\" class=\"individual\">" + escape(relatedParty.getParty().getName()) + "</a> - " + escape(relatedParty.getRole().getName());
					} else {
						contents += "<a id=\"" + escape(relatedParty.getParty().getId()) + "\" href=\"#metadata\" class=\"organization\">" + escape(relatedParty.getParty().getName()) + "</a> - " + escape(relatedParty.getRole().getName());
					}
				}
			} else {
				contents += " - (none available)";
			}
			contents += "</p>";
			
			contents += "<p><strong>Inputs </strong>";	
			if (computation.getInputs().size() > 0) {
				// Every input goes on its own line as its name, with " - " and the description
				// added only when the description is non-null.
				for (Source input : computation.getInputs()) {
					contents += "</br>";
					contents += escape(input.getName());
					
					if (input.getDescription() != null) {
						contents += " - " + escape(input.getDescription());
					}
				}
			} else {
				contents += " - (none available)";
			}
			contents += "</p>";
			
			contents += "<p><strong>Output </strong>";	
			// The output is listed only when it and its name are non-null; otherwise the section
			// reads "(none available)", as the empty lists do.
			if (computation.getOutput() != null && computation.getOutput().getName() != null) {
				contents += "</br>";
				contents += escape(computation.getOutput().getName());
				
				if (computation.getOutput().getDescription() != null) {
					contents += " - " + escape(computation.getOutput().getDescription());
				}
			} else {
				contents += " - (none available)";
			}
			contents += "</p>";
			
			contents += "<p><strong>Citation(s) </strong>";	
			// Citations for a computation come from its documentations list.
			if (computation.getDocumentations().size() > 0) {
				contents += "<ul class=\"citationInfo\">";
				for (int i=0; i < computation.getDocumentations().size(); i++) {
					Citation citation = computation.getDocumentations().get(i);
					// Striping begins with the first row: index 0 gives (0+1) % 2 = 1 and class
					// "odd", and index 1 gives 0 and a plain li.
					if (((i+1) % 2) == 1) {
						contents += "<li class=\"odd\">";
					} else {
						contents += "<li>";
					}
					
					// String fields count only when non-null and not whitespace-only, and each is
					// followed by ", ". Dates count whenever they are non-null.
					if (citation.getTitle() != null && !citation.getTitle().trim().equals("")) {
						contents += escape(citation.getTitle()) + ", " ;
					}
					if (citation.getAlternativeTitle() != null && !citation.getAlternativeTitle().trim().equals("")) {
						contents += escape(citation.getAlternativeTitle()) + ", " ;
					}
					if (citation.getDate() != null) {
						contents += dtf.format(citation.getDate()) + ", " ;
					}
					if (citation.getEdition() != null && !citation.getEdition().trim().equals("")) {
						contents += escape(citation.getEdition()) + ", " ;
					}
					if (citation.getEditionDate() != null) {
						contents += dtf.format(citation.getEditionDate()) + ", "  ;
					}
					if (citation.getIdentifier() != null && !citation.getIdentifier().trim().equals("")) {
						contents += escape(citation.getIdentifier()) + ", " ;
					}
					if (citation.getOtherDetails() != null && !citation.getOtherDetails().trim().equals("")) {
						contents += escape(citation.getOtherDetails()) + ", " ;
					}
					if (citation.getCollectiveTitle() != null && !citation.getCollectiveTitle().trim().equals("")) {
						contents += escape(citation.getCollectiveTitle()) + ", " ;
					}
					if (citation.getIsbn() != null && !citation.getIsbn().trim().equals("")) {
						contents += escape(citation.getIsbn()) + ", " ;
					}
					if (citation.getIssn() != null && !citation.getIssn().trim().equals("")) {
						// ISSN comes last, so it carries no separator after it.
						contents += escape(citation.getIssn()) ;
					}	
					// Removes the separator left after the last field shown. For example, an
					// identifier "I" and an ISBN "B" produce "I, B, ", which is trimmed to "I, B".
					// When a citation has no fields, the string ends in the li tag and is left
					// alone.
					if (contents.endsWith(", ")) {
						contents = contents.substring(0, contents.length() - 2);
					}
					
					// Online resources form a nested list inside the citation's item, with each
					// resource on its own li and the same comma-and-trim rule applied.
					if (!citation.getOnlineResources().isEmpty()) {
						contents += "<ul class=\"onlineResourceInfo\">";
						
						for (OnlineResource onlineResource : citation.getOnlineResources()) {
							
							contents += "<li>";
							if (onlineResource.getName() != null && !onlineResource.getName().trim().equals("")) {
								contents += escape(onlineResource.getName()) + ", " ;
							}
							if (onlineResource.getLinkage() != null && !onlineResource.getLinkage().trim().equals("")) {
								contents += escape(onlineResource.getLinkage()) + ", " ;
							}
							// Data format and function are tested only for null; their names are
							// escaped with no blank check.
							if (onlineResource.getDataFormat() != null)  {
								contents += escape(onlineResource.getDataFormat().getName()) + ", " ;
							}
							
							if (onlineResource.getFunction() != null) {
								contents += escape(onlineResource.getFunction().getName()) + ", ";
							}
							
							if (onlineResource.getDescription() != null && !onlineResource.getDescription().trim().equals("")) {
								contents += escape(onlineResource.getDescription()) ;
							}									
							// Without a description, the last appended field leaves ", " behind;
							// cutting it turns "name, linkage, " into "name, linkage".
							if (contents.endsWith(", ")) {
								contents = contents.substring(0, contents.length() - 2);
							}
							contents += "</li>";
						}
						contents += "</ul>";
					}
					contents += "</li>";
				}
				contents += "</ul>";				
			} else {
				contents += " - (none available)";
			}
			contents += "</p>";
			
			contents += "<p><strong>Capabilities </strong>";	
			if (computation.getCapabilities().size() > 0) {
				contents += "<ul class=\"capabilitiesInfo\">";
				for (int i=0; i < computation.getCapabilities().size(); i++) {
					Capability capability = computation.getCapabilities().get(i);
					// Capability rows are striped the same way, with "odd" on indexes 0, 2, 4 and
					// so on.
					if (((i+1) % 2) == 1) {
						contents += "<li class=\"odd\">";
					} else {
						contents += "<li>";
					}
					
					// Each property that is present becomes a labelled line ending in a br.
					// Vocabulary properties print their getName, and blank min, max and fill
					// values are skipped.
					if (capability.getName() != null && !capability.getName().trim().equals("")) {
						contents += "<span class=\"spacing\">Name</span> - " + escape(capability.getName()) + "<br>" ;
					}
					
					if (capability.getObservedProperty() != null) {
						contents += "<span class=\"spacing\">Observed Property</span> - " + escape(capability.getObservedProperty().getName()) + "<br>";
					}
					
					if (capability.getDimensionalityInstance() != null) {
						contents += "<span class=\"spacing\">Dimensionality Instance</span> - " + escape(capability.getDimensionalityInstance().getName()) + "<br>";
					}
					
					if (capability.getDimensionalityTimeline() != null) {
						contents += "<span class=\"spacing\">Dimensionality Timeline</span> - " + escape(capability.getDimensionalityTimeline().getName()) + "<br>";
					}
					
					if (capability.getUnit() != null) {
						contents += "<span class=\"spacing\">Unit</span> - " + escape(capability.getUnit().getName())  + "<br>";
					}
					
					if (capability.getValidMin() != null && !capability.getValidMin().trim().equals("")) {
						contents += "<span class=\"spacing\">Valid Min</span> - " + escape(capability.getValidMin()) + "<br>";
					}
					
					if (capability.getValidMax() != null && !capability.getValidMax().trim().equals("")) {
						contents += "<span class=\"spacing\">Valid Max</span> - " + escape(capability.getValidMax()) + "<br>";
					}
					
					if (capability.getFillValue() != null && !capability.getFillValue().trim().equals("")) {
						contents += "<span class=\"spacing\">Fill Value</span> - " + escape(capability.getFillValue()) + "<br>";
					}
					
					if (capability.getCompressedRepresentation() != null) {
						contents += "<span class=\"spacing\">Compressed Representation</span> - " + escape(capability.getCompressedRepresentation().getName())  + "<br>";
					}
					// The vector representation block holds an optional coordinate reference line
					// plus comma-joined components and projections. The block closes even when
					// none of these lines was added.
					if (capability.getVectorRepresentation() != null) {
						contents += "<div class=\"vectorRepresentation\"><span class=\"strong\">Vector representation</span><br>";
						if (capability.getVectorRepresentation().getCrs() != null) {
							contents += "<span class=\"spacing\">Crs</span> - " + escape(capability.getVectorRepresentation().getCrs().getName())  + "<br>";
						}
						
						// Each name is appended with ", " and the final separator is then cut, so
						// projections p and q read "p, q".
						if (!capability.getVectorRepresentation().getComponents().isEmpty()) {
							contents += "<span class=\"spacing\">Components</span> - ";	
							for (Vocabulary component : capability.getVectorRepresentation().getComponents()) {
								contents += escape(component.getName()) + ", ";
							}
							if (contents.endsWith(", ")) {
								contents = contents.substring(0, contents.length() - 2);
							}
							contents += "<br>";
						}
						
						if (!capability.getVectorRepresentation().getProjections().isEmpty()) {
							contents += "<span class=\"spacing\">Projections</span> - ";	
							for (Vocabulary projection : capability.getVectorRepresentation().getProjections()) {
								contents += escape(projection.getName()) + ", ";
							}
							if (contents.endsWith(", ")) {
								contents = contents.substring(0, contents.length() - 2);
							}
							contents += "<br>";
						}
						contents += "</div>";
					}
					
					// Qualifiers are joined by the same append-then-trim step into a single line.
					if (!capability.getQualifiers().isEmpty()) {
						contents += "<span class=\"spacing\">Qualifiers</span> - ";	
						for (Vocabulary qualifier : capability.getQualifiers()) {
							contents += escape(qualifier.getName()) + ", ";
						}
						if (contents.endsWith(", ")) {
							contents = contents.substring(0, contents.length() - 2);
						}
						contents += "<br>";
					}
					
	                // This line is added to every capability row, showing the boolean as "true" or
	                // "false" without escaping and without a following br.
	                contents += "<span class=\"spacing\">Extracted</span> - " + capability.isExtractedParameter();
					
					contents += "</li>";
				}
				contents += "</ul>";	
			} else {
				contents += " - (none available)";
			}
			contents += "</p>";
			
			contents += "</div>";
		}
		
		// Applies the markup once; both branches above leave contents assigned, so the widget is
		// never set from a null string.
		organizationElement.setHTML(contents);
	}

	@Override
	public Widget asWidget() {		
		// Hands out the same widget instance on each call, so the element can be attached in only
		// one place at a time.
		return organizationElement;
	}

	/**
	 * String.valueOf turns null into "null". The HTML escaping keeps data from injecting markup
	 * into the assembled string.
	 */
	private static String escape(Object value){
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}
}
