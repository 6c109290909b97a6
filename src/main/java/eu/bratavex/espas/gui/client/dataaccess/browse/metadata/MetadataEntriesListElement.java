package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.FormRow;

import java.util.List;

/**
 * The metadata entries list record.
 *
 * The MetadataEntriesListElement provide HTML to display a list of metadata entries (Individuals, Organisations, etc.)
 *
 */
public class MetadataEntriesListElement implements IsWidget{

    /** Metadata entries HTML in string format */
    private String contents = null;
    /** The metadata entries HTML to be displayed into the browse metadata panel  */
    private HTML metadataEntriesListElement = new HTML();

    /**
     * Basic constructor.
     * Generates the metadata entries list view.
     * @param type          type of metadata entries list - individuals, organizations, data providers, instruments, etc
     * @param entries       metadata entries to be displayed
     */
    public MetadataEntriesListElement( String type, List<FormRow> entries ){

        /** Metadata Entries List HTML build - starting box */
        contents = "<div id=\""+escape(type)+"List\" class=\"detailedInfoElement\">";

        /** Identifying the header entry */
        FormRow headerEntry = null;
        // The first row flagged as header is removed from the passed list itself, so the caller's
        // list loses it. The loop stops right after the removal and never advances over the
        // changed list.
        for( FormRow entry: entries ){
            if( entry.isHeader() ){
                headerEntry = entry;
                entries.remove(entry);
                break;
            }
        }

        /** Adding title, description */
        contents += "<h3>"+escape(headerEntry.getName())+"</h3>";
        // A null description renders as "null".
        contents += "<p>"+escape(headerEntry.getDescription())+"</p>";

        /** Adding the metadata entries list */
        contents += "<ul>";
        // i counts from 1, so the 1st, 3rd, 5th entry and so on get class "odd", and get(i-1) maps
        // back to zero-based indexes. The type string is both each link's class and, with "List"
        // appended, the box id: "individual" gives id "individualList".
        for(int i=1;i<=entries.size();i++){
            if( (i%2) == 0 ){
                contents += "<li><a id=\""+escape(entries.get(i-1).getId())+"\" href=\"#metadata\" class=\""+escape(type)+"\">"+escape(entries.get(i-1).getName())+"</a></li>";
            } else {
                contents += "<li class=\"odd\"><a id=\""+escape(entries.get(i-1).getId())+"\" href=\"#metadata\" class=\""+escape(type)+"\">"+escape(entries.get(i-1).getName())+"</a></li>";
            }

        }
        contents += "</ul>";

        /** Ending metadata box */
        contents += "</div>";

        /* Setting the HTML to display the metadata entries list */
        metadataEntriesListElement.setHTML(contents);
    }

    private static String escape(Object value) {
        return SafeHtmlUtils.htmlEscape(String.valueOf(value));
    }

    /**
     * @see IsWidget
     */
    public Widget asWidget() {
        return metadataEntriesListElement;
    }

}
