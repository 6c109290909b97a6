/*
 * Turns one acquisition into a single static HTML detail block, appended section by section to one
 * string that is set on an HTML widget at the end. The sections come in a fixed order: heading,
 * description, licence, responsible parties, instruments, platforms, operations, the two kinds of
 * pairs, output, citations and capabilities. Related items are rendered as anchors whose id is the
 * item's id, whose class names its kind and whose href points at the metadata token. Strings taken
 * from the acquisition pass through escape, and dates go through the fixed format. An empty
 * section prints a "(none available)" note.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.Capability;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.OperationalMode;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.Tuple;
import eu.bratavex.espas.gui.shared.Vocabulary;

public class AcquisitionElement implements IsWidget {
	/**
	 * Appended to throughout the constructor and read once, when it is handed to the widget.
	 */
	private String contents = null;
	
	private HTML acquisitionElement = new HTML();
	
	/**
	 * Formats citation dates with 24-hour time and zero-padded fields, so 2 PM shows as 14:00:00.
	 */
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
	
	public AcquisitionElement(Acquisition acquisition){		
		// A null acquisition yields only an error alert. Everything in the else branch assumes the
		// acquisition is non-null.
		if (acquisition == null){
			contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this acquisition</span></span></div>";
		}
		else{
			contents = "<div id=\"" + escape(acquisition.getId()) + "\" class=\"detailedInfoElement\">";
			contents = contents + "<h3>" + escape(acquisition.getId());
			contents = contents + "</h3>";
			
			// The description paragraph appears only when non-null. An empty string still yields
			// an empty paragraph.
			if (acquisition.getDescription() != null){
				contents = contents + "<p>" + escape(acquisition.getDescription()) + "</p>";
			}
			// The licence line is left out unless both the licence and its name exist.
			if (acquisition.getLicence() != null && acquisition.getLicence().getName() != null){
				contents = contents + "<p><strong>Licence: </strong>" + escape(acquisition.getLicence().getName()) + "</p>";
			}
			
			contents = contents + "<p><strong>Responsible parties </strong>";
			// The list getters are called with no null check, so each must return a list, empty
			// when there is nothing. The same holds for every list below.
			if (acquisition.getRelatedParties().size() > 0){
				for (RelatedParty relatedParty : acquisition.getRelatedParties()) {
					contents = contents + "</br>";
					// Parties whose id contains the individual resource prefix get class
					// individual, and all others get organization. Both the party and its role
					// must be non-null.
					if (relatedParty.getParty().getId().contains("http://resources.espas-fp7.eu/individual/")){
						contents = contents + "<a id=\"" + escape(relatedParty.getParty().getId()) + "\" href=\"#metadata\" class=\"individual\">" + escape(relatedParty.getParty().getName()) +  "</a>" + " - " + escape(relatedParty.getRole().getName());
					}
					else{
						contents = contents + "<a id=\"" + escape(relatedParty.getParty().getId()) + "\" href=\"#metadata\" class=\"organization\">" + escape(relatedParty.getParty().getName()) +  "</a>" + " - " + escape(relatedParty.getRole().getName());
					}
				}	
			}
			else  {
				contents = contents + " - (none available)";
			}
			contents = contents + "</p>";
			
			contents = contents + "<p><strong>Instruments: </strong>";
			// The separator goes before every item except the first, so instruments A and B give
			// "A, B" with no trailing separator.
			if (acquisition.getInstruments().size() > 0){
				for (int i=0;i<acquisition.getInstruments().size();i++){
					if (i>0){
						contents = contents + ", ";
					}
					contents = contents + "<a id=\"" + escape(acquisition.getInstruments().get(i).getId()) + "\" href=\"#metadata\" class=\"instrument\">" + escape(acquisition.getInstruments().get(i).getName()) +  "</a>";
				}
			}
			else  {
				// The label already ends with ": ", so this note has no leading dash, unlike the
				// other empty sections.
				contents = contents + "(none available)";
			}
			contents = contents + "</p>";
			
			contents = contents + "<p><strong>Platforms: </strong>";
			if (acquisition.getPlatforms().size() > 0){
				// Platforms, and operations after them, use the same join as instruments, each
				// with its own link class.
				for (int i=0;i<acquisition.getPlatforms().size();i++){
					if (i>0){
						contents = contents + ", ";
					}
					contents = contents + "<a id=\"" + escape(acquisition.getPlatforms().get(i).getId()) + "\" href=\"#metadata\" class=\"platform\">" + escape(acquisition.getPlatforms().get(i).getName()) +  "</a>";
				}
			}
			else  {
				contents = contents + "(none available)";
			}
			contents = contents + "</p>";
			
			contents = contents + "<p><strong>Operations: </strong>";
			if (acquisition.getOperations().size() > 0){
				for (int i=0;i<acquisition.getOperations().size();i++){
					if (i>0){
						contents = contents + ", ";
					}
					contents = contents + "<a id=\"" + escape(acquisition.getOperations().get(i).getId()) + "\" href=\"#metadata\" class=\"operation\">" + escape(acquisition.getOperations().get(i).getName()) +  "</a>";
				}
			}
			else  {
				contents = contents + "(none available)";
			}
			contents = contents + "</p>";
			
			contents = contents + "<p><strong>Platform - Instrument pairs </strong>";
			if (acquisition.getPlatformInstrumentPairs().size() > 0){
				// Each pair goes on its own line as a platform link and then an instrument link.
				// Both members of every tuple must be non-null.
				for (Tuple<Platform, Instrument> platformInstrumentPair : acquisition.getPlatformInstrumentPairs()) {
					contents = contents + "</br>";
					contents = contents + "<a id=\"" + escape(platformInstrumentPair.getFirst().getId()) + "\" href=\"#metadata\" class=\"platform\">" + escape(platformInstrumentPair.getFirst().getName()) +  "</a>" + " - " 
										+ "<a id=\"" + escape(platformInstrumentPair.getSecond().getId()) + "\" href=\"#metadata\" class=\"instrument\">" + escape(platformInstrumentPair.getSecond().getName()) +  "</a>";
				}	
			}
			else  {
				contents = contents + " - (none available)";
			}
			contents = contents + "</p>";
			
			contents = contents + "<p><strong>Instrument - Operational mode pairs </strong>";
			if (acquisition.getInstrumentOperationalModePairs().size() > 0){
				// Only the instrument is linked. The operational mode shows as its plain escaped
				// name.
				for (Tuple<Instrument, OperationalMode> instrumentOperationalModePair : acquisition.getInstrumentOperationalModePairs()) {
					contents = contents + "</br>";
					contents = contents + "<a id=\"" + escape(instrumentOperationalModePair.getFirst().getId()) + "\" href=\"#metadata\" class=\"instrument\">" + escape(instrumentOperationalModePair.getFirst().getName()) +  "</a>" + " - "
										+ escape(instrumentOperationalModePair.getSecond().getName());
				}	
			}
			else  {
				contents = contents + " - (none available)";
			}
			contents = contents + "</p>";
			
			contents = contents + "<p><strong>Output </strong>";
			// The output is shown only if it has a name. Its description is added after a dash
			// when present.
			if (acquisition.getOutput() != null && acquisition.getOutput().getName() != null){
				contents = contents + "</br>";
				contents = contents + escape(acquisition.getOutput().getName());
				if (acquisition.getOutput().getDescription() != null){
					contents = contents + " - " + escape(acquisition.getOutput().getDescription());
				}
			}
			else  {
				contents = contents + " - (none available)";
			}
			contents = contents + "</p>";
			
			contents = contents + "<p><strong>Citation(s) </strong>";
			// Citations become a list inside this section, and each item prints its fields in a
			// fixed order, comma-joined.
			if (acquisition.getDocumentations().size() > 0){
				contents = contents + "<ul class=\"citationInfo\">";
				for (int i=0;i<acquisition.getDocumentations().size();i++){
					Citation citation = acquisition.getDocumentations().get(i);
					// (i + 1) % 2 == 1 holds for even i, so the first, third and fifth citations
					// (i = 0, 2, 4) get class odd for striping.
					if ((i + 1) % 2 == 1){
						contents = contents + "<li class=\"odd\">";
					}
					else{
						contents = contents + "<li>";
					}
					
					// Each non-blank field is appended followed by ", ". Null and whitespace-only
					// strings are both skipped.
					if (citation.getTitle() != null && !citation.getTitle().trim().equals("")){
						contents = contents + escape(citation.getTitle()) + ", ";
					}
					if (citation.getAlternativeTitle() != null && !citation.getAlternativeTitle().trim().equals("")){
						contents = contents + escape(citation.getAlternativeTitle()) + ", ";
					}
					// Dates go through dtf rather than escape, so they appear in the yyyy-MM-dd
					// HH:mm:ss pattern.
					if (citation.getDate() != null){
						contents = contents + dtf.format(citation.getDate()) + ", ";
					}
					if (citation.getEdition() != null && !citation.getEdition().trim().equals("")){
						contents = contents + escape(citation.getEdition()) + ", ";
					}
					if (citation.getEditionDate() != null){
						contents = contents + dtf.format(citation.getEditionDate()) + ", ";
					}
					if (citation.getIdentifier() != null && !citation.getIdentifier().trim().equals("")){
						contents = contents + escape(citation.getIdentifier()) + ", ";
					}
					if (citation.getOtherDetails() != null && !citation.getOtherDetails().trim().equals("")){
						contents = contents + escape(citation.getOtherDetails()) + ", ";
					}
					if (citation.getCollectiveTitle() != null && !citation.getCollectiveTitle().trim().equals("")){
						contents = contents + escape(citation.getCollectiveTitle()) + ", ";
					}
					if (citation.getIsbn() != null && !citation.getIsbn().trim().equals("")){
						contents = contents + escape(citation.getIsbn()) + ", ";
					}
					if (citation.getIssn() != null && !citation.getIssn().trim().equals("")){
						// The ISSN is the last field, so it is appended without a separator.
						contents = contents + escape(citation.getIssn());
					}		
					
					// Removes the separator left by the last field present: title T and ISBN X
					// give "T, X, ", which ends as "T, X". If no field was present, the string
					// ends with the li tag and is left unchanged.
					if (contents.endsWith(", ")){
						contents = contents.substring(0, contents.length() - 2);
					}
					
					// The citation's online resources go in a nested list, so getOnlineResources
					// must return a non-null list.
					if (!citation.getOnlineResources().isEmpty()) {
						contents = contents + "<ul class=\"onlineResourceInfo\">";												
						for (OnlineResource onlineResource : citation.getOnlineResources()) {
							contents = contents + "<li>";
							if (onlineResource.getName() != null && !onlineResource.getName().trim().equals("")){
								contents = contents + escape(onlineResource.getName()) + ", ";
							}
							if (onlineResource.getLinkage() != null && !onlineResource.getLinkage().trim().equals("")){
								contents = contents + escape(onlineResource.getLinkage()) + ", ";
							}
							// Data format and function are checked for null, but only their names
							// are printed, so a null name prints as "null".
							if (onlineResource.getDataFormat() != null){
								contents = contents + escape(onlineResource.getDataFormat().getName()) + ", ";
							}
							if (onlineResource.getFunction() != null){
								contents = contents + escape(onlineResource.getFunction().getName()) + ", ";
							}
							if (onlineResource.getDescription() != null && !onlineResource.getDescription().trim().equals("")){
								contents = contents + escape(onlineResource.getDescription());
							}
							
							// The same trailing-separator trim as for citation fields, applied to
							// each resource.
							if (contents.endsWith(", ")){
								contents = contents.substring(0, contents.length() - 2);
							}
							contents = contents + "</li>";
						}	
						contents = contents + "</ul>";
					}
					contents = contents + "</li>";
				}	
				contents = contents + "</ul>";
			}
			else  {
				contents = contents + " - (none available)";
			}
			contents = contents + "</p>";
			
			contents = contents + "<p><strong>Capabilities </strong>";
			// Capabilities use the same odd striping. Each property that is present becomes a
			// labelled line ending in a br.
			if (acquisition.getCapabilities().size() > 0){
				contents = contents + "<ul class=\"capabilitiesInfo\">";
				for (int i=0;i<acquisition.getCapabilities().size();i++){
					Capability capability = acquisition.getCapabilities().get(i);
					if ((i + 1) % 2 == 1){
						contents = contents + "<li class=\"odd\">";
					}
					else{
						contents = contents + "<li>";
					}
					if (capability.getName() != null && !capability.getName().trim().equals("")){
						contents = contents + "<span class=\"spacing\">Name</span> - " + escape(capability.getName()) + "<br>";
					}
					// Vocabulary-valued properties are checked for null but their names are not,
					// so a nameless one shows as "null".
					if (capability.getObservedProperty() != null){
						contents = contents + "<span class=\"spacing\">Observed Property</span> - " + escape(capability.getObservedProperty().getName()) + "<br>";
					}
					if (capability.getDimensionalityInstance() != null){
						contents = contents + "<span class=\"spacing\">Dimensionality Instance</span> - " + escape(capability.getDimensionalityInstance().getName()) + "<br>";
					}
					if (capability.getDimensionalityTimeline() != null){
						contents = contents + "<span class=\"spacing\">Dimensionality Timeline</span> - " + escape(capability.getDimensionalityTimeline().getName()) + "<br>";
					}
					if (capability.getUnit() != null){
						contents = contents + "<span class=\"spacing\">Unit</span> - " + escape(capability.getUnit().getName()) + "<br>";
					}
					if (capability.getValidMin() != null && !capability.getValidMin().trim().equals("")){
						contents = contents + "<span class=\"spacing\">Valid Min</span> - " + escape(capability.getValidMin()) + "<br>";
					}
					if (capability.getValidMax() != null && !capability.getValidMax().trim().equals("")){
						contents = contents + "<span class=\"spacing\">Valid Max</span> - " + escape(capability.getValidMax()) + "<br>";
					}
					if (capability.getFillValue() != null && !capability.getFillValue().trim().equals("")){
						contents = contents + "<span class=\"spacing\">Fill Value</span> - " + escape(capability.getFillValue()) + "<br>";
					}
					if (capability.getCompressedRepresentation() != null){
						contents = contents + "<span class=\"spacing\">Compressed Representation</span> - " + escape(capability.getCompressedRepresentation().getName()) + "<br>";
					}
					// The vector representation gets its own block. Its components and projections
					// lists must be non-null, and each is comma-joined with the trailing separator
					// trimmed.
					if (capability.getVectorRepresentation() != null){
						contents = contents + "<div class=\"vectorRepresentation\">";
						contents = contents + "<span class=\"strong\">Vector representation</span><br>";
						if (capability.getVectorRepresentation().getCrs() != null){
							contents = contents + "<span class=\"spacing\">Crs</span> - " + escape(capability.getVectorRepresentation().getCrs().getName()) + "<br>";
						}
						if (!capability.getVectorRepresentation().getComponents().isEmpty()){
							contents = contents + "<span class=\"spacing\">Components</span> - ";
							for (Vocabulary component : capability.getVectorRepresentation().getComponents()) {
								contents = contents + escape(component.getName()) + ", ";
							}
							// The list is non-empty here, so the string always ends with ", " at
							// this point; components X and Y leave "X, Y".
							if (contents.endsWith(", ")){
								contents = contents.substring(0, contents.length() - 2);
							}
							contents = contents + "<br>";
						}
						if (!capability.getVectorRepresentation().getProjections().isEmpty()){
							contents = contents + "<span class=\"spacing\">Projections</span> - ";
							for (Vocabulary projection : capability.getVectorRepresentation().getProjections()) {
								contents = contents + escape(projection.getName()) + ", ";
							}
							if (contents.endsWith(", ")){
								contents = contents.substring(0, contents.length() - 2);
							}
							contents = contents + "<br>";
						}
						contents = contents + "</div>";
					}
					// Qualifiers are listed only when there are any, and the list must be
					// non-null.
					if (!capability.getQualifiers().isEmpty()){
						contents = contents + "<span class=\"spacing\">Qualifiers</span> - ";
						for (Vocabulary qualifier : capability.getQualifiers()) {
							contents = contents + escape(qualifier.getName()) + ", ";
						}
						if (contents.endsWith(", ")){
							contents = contents.substring(0, contents.length() - 2);
						}
						contents = contents + "<br>";
					}
					// Appended unescaped in its string form, such as true or false. This line is
					// printed for every capability, whatever other fields it has.
					contents = contents + "<span class=\"spacing\">Extracted</span> - " + capability.isExtractedParameter();
					contents = contents + "</li>";
					
				}
				contents = contents + "</ul>";
			}
			else  {
				contents = contents + " - (none available)";
			}
			contents = contents + "</p>";
			// Closes the outer div that was opened with the id, which completes the string.
			contents = contents + "</div>";	
		}
		// The HTML is rendered once, here, and nothing in this class updates it afterwards.
		acquisitionElement.setHTML(contents);
	}
	
	@Override
	public Widget asWidget() {
		return acquisitionElement;
	}
	
	/**
	 * String.valueOf turns null into the text "null" before escaping, so a missing value never
	 * throws here but shows as "null".
	 */
	private static String escape(Object value){
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}
}
