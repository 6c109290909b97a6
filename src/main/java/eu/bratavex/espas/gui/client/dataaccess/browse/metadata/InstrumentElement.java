/*
 * Turns an instrument record into one HTML string, built in the constructor and set on a GWT HTML
 * widget that asWidget returns. A null record gives a fixed error alert. Otherwise the output is a
 * div keyed by the instrument id. It holds the name, optional description, link, version and type,
 * then three sections that are always present: responsible parties, operational modes and
 * citations. Each section shows " - (none available)" when its list is empty. Record text is
 * escaped, while citation dates are written through the shared yyyy-MM-dd HH:mm:ss formatter.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.OperationalMode;
import eu.bratavex.espas.gui.shared.RelatedParty;

/**
 * The Instrument record.
 *
 * The InstrumentElement provides HTML to display an Instrument record.<br />
 *
 */
public class InstrumentElement implements IsWidget{

    /** Instrument HTML in string format */
    private String contents = null;
    /** The instrument HTML to be displayed into the browse metadata panel  */
    private HTML instrumentElement = new HTML();

    /** DateTimeFormat object to format dates appropriately */
    private DateTimeFormat dtf =  DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Basic constructor.
     * Just build the instrument element
     * @param instrument      instrument information
     */
    public InstrumentElement(Instrument instrument){

        /** Instrument Element HTML build */
        if( instrument == null ){
            // A null record still yields a displayable widget carrying this message.
            contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this instrument</span></span></div>";
        } else {
            /** Instrument Element HTML build */
            contents  = "<div id=\""+escape(instrument.getId())+"\" class=\"detailedInfoElement\">";
            /** Adding Name */
            contents += "<h3>"+escape(instrument.getName());
            contents += "</h3>";
            /** Adding Description information */
            if( instrument.getDescription() != null ){
                contents += "<p>"+escape(instrument.getDescription())+"</p>";
            }
            /** Adding URL information */
            if( instrument.getUrl() != null ){
                // For the href, the URL first goes through UriUtils.sanitizeUri, which replaces
                // URIs whose scheme it does not accept, and is then escaped for the attribute. The
                // visible text is the raw URL, escaped only.
                contents += "<p><a href=\""+escape(UriUtils.sanitizeUri(instrument.getUrl()))+"\" target=\"_blank\">"+escape(instrument.getUrl())+"</a></p>";
            }
            /** Adding instrument version information */
            if( instrument.getInstrumentVersion() != null ){
                contents += "<p><strong>Instrument Version: </strong>"+escape(instrument.getInstrumentVersion())+"</p>";
            }
            /** Adding instrument type information */
            if( instrument.getInstrumentType() != null ){
                contents += "<p><strong>Instrument Type: </strong>"+escape(instrument.getInstrumentType().getName())+"</p>";
            }
            /** Adding responsible parties information */
            contents += "<p><strong>Responsible parties </strong>";
            // The section heading is written before this check, so an empty list still gets a
            // heading followed by " - (none available)".
            if( instrument.getRelatedParties().size() > 0 ){
                for( RelatedParty relatedParty: instrument.getRelatedParties() ){
                    contents += "</br>";
                    // The party kind is chosen by the id text. An id containing the
                    // individual-resource prefix gets class "individual"; every other id gets
                    // class "organization". Both anchors use the party id as element id and
                    // "#metadata" as href.
                    if( relatedParty.getParty().getId().contains("http://resources.espas-fp7.eu/individual/") ){
                        contents += "<a id=\""+escape(relatedParty.getParty().getId())+"\" href=\"#metadata\" class=\"individual\">"+escape(relatedParty.getParty().getName())+"</a>";
                        contents += " - "+escape(relatedParty.getRole().getName());
                    } else {
                        contents += "<a id=\""+escape(relatedParty.getParty().getId())+"\" href=\"#metadata\" class=\"organization\">"+escape(relatedParty.getParty().getName())+"</a>";
                        contents += " - "+escape(relatedParty.getRole().getName());
                    }
                }
            } else {
                contents += " - (none available)";
            }
            contents += "</p>";
            /** Adding operational information */
            contents += "<p><strong>Operational modes </strong>";
            if( instrument.getOperationalModes().size() > 0 ){
                for( OperationalMode operationalMode: instrument.getOperationalModes() ){
                    contents += "</br>";
                    // A missing description is printed as "null", because escape converts null to
                    // that text.
                    contents += escape(operationalMode.getName())+" - "+escape(operationalMode.getDescription());
                }
            }else {
                contents += " - (none available)";
            }
            contents += "</p>";
            /** Adding citation information */
            contents += "<p><strong>Citation(s) </strong>";
            if( instrument.getCitations().size() > 0 ){
                // Citations are rendered as list items inside a list classed "citationInfo".
                contents += "<ul class=\"citationInfo\">";
                for( int i=0 ; i<instrument.getCitations().size() ; i++ ){
                    Citation citation = instrument.getCitations().get(i);
                    // Stripes items starting with the first. For i=0, (0+1)%2 is 1, so the item
                    // gets class "odd"; for i=1, 2%2 is 0, so it is plain.
                    if( ((i+1)%2) == 1 ){
                        contents += "<li class=\"odd\">";
                    }else{
                        contents += "<li>";
                    }
                    // Text fields are skipped when null or whitespace-only. Each written field is
                    // followed by ", " so the fields read as one comma-separated line.
                    if( (citation.getTitle() != null) && (!citation.getTitle().trim().equals("")) ){
                        contents += escape(citation.getTitle())+", ";
                    }
                    if( (citation.getAlternativeTitle() != null) && (!citation.getAlternativeTitle().trim().equals("")) ){
                        contents += escape(citation.getAlternativeTitle())+", ";
                    }
                    if( citation.getDate() != null ){
                        // Dates go through dtf and are not escaped, unlike the text fields.
                        contents += dtf.format(citation.getDate())+", ";
                    }
                    if( (citation.getEdition() != null) && (!citation.getEdition().trim().equals("")) ){
                        contents += escape(citation.getEdition())+", ";
                    }
                    if( citation.getEditionDate() != null ){
                        contents += dtf.format(citation.getEditionDate())+", ";
                    }
                    if( (citation.getIdentifier() != null) && (!citation.getIdentifier().trim().equals("")) ){
                        contents += escape(citation.getIdentifier())+", ";
                    }
                    if( (citation.getOtherDetails() != null) && (!citation.getOtherDetails().trim().equals("")) ){
                        contents += escape(citation.getOtherDetails())+", ";
                    }
                    if( (citation.getCollectiveTitle() != null) && (!citation.getCollectiveTitle().trim().equals("")) ){
                        contents += escape(citation.getCollectiveTitle())+", ";
                    }
                    if( (citation.getIsbn() != null) && (!citation.getIsbn().trim().equals("")) ){
                        contents += escape(citation.getIsbn())+", ";
                    }
                    if( (citation.getIssn() != null) && (!citation.getIssn().trim().equals("")) ){
                        // ISSN is the last field, so no separator is appended after it.
                        contents += escape(citation.getIssn());
                    }
                    // Removes the dangling separator left by the last field written. For example,
                    // a citation with only the title "X" gives "X, ", which becomes "X". If no
                    // field was written, contents ends with the item tag and nothing is cut.
                    if( contents.endsWith(", ") ){
                        contents = contents.substring(0, contents.length()-2);
                    }
                    // Online resources form a nested list inside the current citation item, before
                    // that item is closed.
                    if( !citation.getOnlineResources().isEmpty() ){
                        contents += "<ul class=\"onlineResourceInfo\">";
                        for( OnlineResource onlineResource: citation.getOnlineResources() ){
                            contents += "<li>";
                            if( (onlineResource.getName() != null) && (!onlineResource.getName().trim().equals("")) ){
                                contents += escape(onlineResource.getName())+", ";
                            }
                            if( (onlineResource.getLinkage() != null) && (!onlineResource.getLinkage().trim().equals("")) ){
                                contents += escape(onlineResource.getLinkage())+", ";
                            }
                            if( onlineResource.getDataFormat() != null ){
                                contents += escape(onlineResource.getDataFormat().getName())+", ";
                            }
                            if( onlineResource.getFunction() != null ){
                                contents += escape(onlineResource.getFunction().getName())+", ";
                            }
                            if( (onlineResource.getDescription() != null) && (!onlineResource.getDescription().trim().equals("")) ){
                                contents += escape(onlineResource.getDescription());
                            }
                            // Same trailing-separator trim as for the citation fields, applied per
                            // resource item.
                            if( contents.endsWith(", ") ){
                                contents = contents.substring(0, contents.length()-2);
                            }
                            contents += "</li>";
                        }
                        contents += "</ul>";
                    }
                    // Closes the citation item only after its nested resource list, keeping the
                    // nesting valid.
                    contents += "</li>";
                }
                contents += "</ul>";
            }else {
                // An empty citation list writes this note instead of an empty list element.
                contents += " - (none available)";
            }
            contents += "</p>";
            /** Ending metadata box */
            contents += "</div>";
        }

        /* Setting the HTML to display instrument */
        instrumentElement.setHTML(contents);

    }

    /**
     * String.valueOf makes null values print as "null". The result is HTML-escaped, so it is
     * usable in both text and attribute positions.
     */
    private static String escape(Object value) {
        return SafeHtmlUtils.htmlEscape(String.valueOf(value));
    }

    /**
     * Returns the single widget filled by the constructor; repeated calls share it.
     */
    public Widget asWidget() {
        return instrumentElement;
    }

}
