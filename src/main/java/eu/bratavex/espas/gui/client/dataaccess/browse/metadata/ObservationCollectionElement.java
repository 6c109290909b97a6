package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.RelatedParty;

/**
 * The Observation Collection record.
 *
 * The ObservationCollectionElement provides HTML to display an Observation Collection record.<br />
 *
 */
public class ObservationCollectionElement implements IsWidget{

    /** Observation Collection HTML in string format */
    private String contents = null;
    /** The observation collection HTML to be displayed into the browse metadata panel  */
    private HTML observationCollectionElement = new HTML();

    /**
     * Basic constructor.
     * Just build the observation collection element
     * @param observationCollection      Observation Collection information
     */
    public ObservationCollectionElement(ObservationCollection observationCollection){

        /** Observation Collection Element HTML build */
        if( observationCollection == null ){
            // Fixed markup shown when no record was supplied. It holds no record data, so nothing
            // in it needs escaping.
            contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this observation collection</span></span></div>";
        } else {
            /** Observation Collection Element HTML build */
            contents  = "<div id=\""+escape(observationCollection.getId())+"\" class=\"detailedInfoElement\">";
            /** Adding Name */
            contents += "<h3>"+escape(observationCollection.getName());
            contents += "</h3>";
            /** Adding Description information */
            if( observationCollection.getDescription() != null ){
                contents += "<p>"+escape(observationCollection.getDescription())+"</p>";
            }
            /** Adding query information */
            if( observationCollection.getQuery() != null ){
                // The query is trimmed because pre keeps whitespace exactly as written. Only
                // leading and trailing whitespace is removed, so inner line breaks stay.
                contents += "<p><strong>Query</strong><br><pre>"+escape(observationCollection.getQuery().trim())+"</pre></p>";
            }
            /** Adding licence information */
            if( observationCollection.getLicence() != null ){
                // Only the licence name is shown.
                contents += "<p><strong>Licence: </strong>"+escape(observationCollection.getLicence().getName())+"</p>";
            }
            /** Adding responsible parties information */
            contents += "<p><strong>Responsible parties </strong>";
            if( observationCollection.getRelatedParties().size() > 0 ){
                for( RelatedParty relatedParty: observationCollection.getRelatedParties() ){
                    contents += "</br>";
                    // Party ids containing the individual resource prefix are linked with class
                    // "individual". Every other id is linked as an organisation.
                    if( relatedParty.getParty().getId().contains("http://resources.espas-fp7.eu/individual/") ){
                        contents += "<a id=\""+escape(relatedParty.getParty().getId())+"\" href=\"#metadata\" class=\"individual\">"+escape(relatedParty.getParty().getName())+"</a>";
                        contents += " - "+escape(relatedParty.getRole().getName());
                    } else {
                        contents += "<a id=\""+escape(relatedParty.getParty().getId())+"\" href=\"#metadata\" class=\"organization\">"+escape(relatedParty.getParty().getName())+"</a>";
                        contents += " - "+escape(relatedParty.getRole().getName());
                    }
                }
            } else {
                // An empty party list still prints the heading, followed by " - (none available)".
                contents += " - (none available)";
            }
            contents += "</p>";
            /** Ending metadata box */
            contents += "</div>";
        }

        /* Setting the HTML to display observation collection */
        observationCollectionElement.setHTML(contents);
    }

    /**
     * A null value renders as "null". Every field value in this class goes through here.
     */
    private static String escape(Object value) {
        return SafeHtmlUtils.htmlEscape(String.valueOf(value));
    }

    /**
     * Always returns the same HTML instance, filled once in the constructor.
     */
    public Widget asWidget() {
        return observationCollectionElement;
    }

}
