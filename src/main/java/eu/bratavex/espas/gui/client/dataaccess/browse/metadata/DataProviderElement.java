package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.DataProvider;

/**
 * The Data Provider record.
 *
 * The DataProviderElement provides HTML to display a Data Provider record.<br />
 *
 */
public class DataProviderElement implements IsWidget{

    /** Data Provider HTML in string format */
    private String contents = null;
    /** The data provider HTML to be displayed into the browse metadata panel  */
    private HTML dataProviderElement = new HTML();

    /**
     * Basic constructor.
     * Just build the data provider element
     * @param dataProvider      Data Provider information
     */
    public DataProviderElement(DataProvider dataProvider){

        /** Data Provider Element HTML build */
        if( dataProvider == null ){
            // Fixed markup shown when no record was supplied. It holds no record data, so nothing
            // in it needs escaping.
            contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this data provider</span></span></div>";
        } else {
            /** Data Provider Element HTML build */
            contents  = "<div id=\""+escape(dataProvider.getNamespace())+"\" class=\"detailedInfoElement\">";
            /** Adding Name */
            contents += "<h3>"+escape(dataProvider.getName());
            contents += "</h3>";
            /** Adding Terms of Reference */
            if( (dataProvider.getTerms() != null) && (!dataProvider.getTerms().trim().equals("")) ){
                // Terms that are null, empty or only whitespace drop the whole Terms of Reference
                // paragraph.
                contents += "<p><strong>Terms of Reference </strong><br>"+escape(dataProvider.getTerms())+"</p>";
            }
            /** Adding Coordinates */
            contents += "<p><strong>Coordinates</strong><br><strong>Latitude</strong> - "+escape(dataProvider.getLatitude())+"<br><strong>Longitude</strong> - "+escape(dataProvider.getLongitude())+"</p>";
            /** Ending metadata box */
            contents += "</div>";
        }

        /* Setting the HTML to display data provider */
        dataProviderElement.setHTML(contents);
    }

    /**
     * Every record value passes through here before being concatenated into markup. String.valueOf
     * accepts any type, so a null field renders as the text "null" instead of throwing.
     */
    private static String escape(Object value) {
        return SafeHtmlUtils.htmlEscape(String.valueOf(value));
    }

    /**
     * Always returns the same HTML instance, filled once in the constructor.
     */
    public Widget asWidget() {
        return dataProviderElement;
    }

}
