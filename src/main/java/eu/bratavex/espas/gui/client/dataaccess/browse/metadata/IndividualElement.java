/*
 * Builds, once in the constructor, an HTML description of a person record and hands it to a GWT
 * HTML widget that asWidget returns. A null record produces a fixed error alert box instead.
 * Otherwise a div whose id is the record id holds the name heading, then an optional position
 * line, an optional organisation link and, when any exist, a contact block. Every record value
 * passes through escape before it is concatenated into the markup.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.ContactInfo;
import eu.bratavex.espas.gui.shared.Individual;

/**
 * The Individual record.
 *
 * The IndividualElement provides HTML to display an Individual record.<br />
 *
 */
public class IndividualElement implements IsWidget{

    /** Individual HTML in string format */
    private String contents = null;
    /** The individual HTML to be displayed into the browse metadata panel  */
    private HTML individualElement = new HTML();

    /**
     * Basic constructor.
     * Just build the individual element
     * @param individual      Individual information
     */
    public IndividualElement(Individual individual){

        /** Individual Element HTML build */
        if( individual == null ){
            // A null record still yields a widget, so callers need no separate error path.
            contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this individual</span></span></div>";
        } else {
            /** Individual Element HTML build */
            contents  = "<div id=\""+escape(individual.getId())+"\" class=\"detailedInfoElement\">";
            /** Adding Name */
            contents += "<h3>"+escape(individual.getName());
            contents += "</h3>";
            /** Adding position name */
            if( individual.getPositionName() != null ){
                contents += "<p><strong>Position: </strong>"+escape(individual.getPositionName())+"</p>";
            }
            /** Adding organization information */
            if( individual.getOrganization() != null ){
                contents += "<p><strong>Organisation: </strong>";
                // The organisation anchor uses the organisation id as its element id, the class
                // "organization" and the href "#metadata".
                contents += "<a id=\""+escape(individual.getOrganization().getId())+"\" href=\"#metadata\" class=\"organization\">"+escape(individual.getOrganization().getName())+"</a>";
                contents += "</p>";
            }
            /** Adding contact information */
            if( individual.getContactInfos().size() > 0 ){
                // This block is only written when at least one contact exists. Each contact starts
                // with a break tag, so the first one sits below the heading and later ones are
                // separated from the previous contact.
                contents += "<p><strong>Contact Information </strong>";
                for( ContactInfo contactInfo: individual.getContactInfos() ){
                    contents += "</br>";
                    if( contactInfo.getContactInstructions() != null ){
                        contents += "("+escape(contactInfo.getContactInstructions())+")</br>";
                    }
                    if( contactInfo.getAddressFirstLine() != null ){
                        contents += escape(contactInfo.getAddressFirstLine())+"</br>";
                    }
                    if( contactInfo.getCity() != null ){
                        // City and postal code share one line. With city "Lyon" and no postal code
                        // the line reads "Lyon , ", because the separator is written whatever
                        // follows.
                        contents += escape(contactInfo.getCity())+" , ";
                    }
                    if( contactInfo.getPostalCode() != null ){
                        contents += escape(contactInfo.getPostalCode());
                    }
                    // The line is closed if either part was written, so a contact with neither
                    // adds no empty line.
                    if( (contactInfo.getCity() != null)||(contactInfo.getPostalCode() != null) ){
                        contents += "</br>";
                    }
                    if( contactInfo.getAdministrativeArea() != null ){
                        contents += escape(contactInfo.getAdministrativeArea())+" , ";
                    }
                    if( contactInfo.getCountry() != null ){
                        contents += escape(contactInfo.getCountry().getName());
                    }
                    // Closes the area/country line under the same either-or rule used for city and
                    // postal code.
                    if( (contactInfo.getAdministrativeArea() != null)||(contactInfo.getCountry() != null) ){
                        contents += "</br>";
                    }
                    if( contactInfo.getTelephone() != null ){
                        contents += "<strong>telephone: </strong>"+escape(contactInfo.getTelephone());
                    }
                    if( contactInfo.getFax() != null ){
                        // The " / " prefix is written even when no telephone precedes it.
                        contents += " / <strong>Fax: </strong>"+escape(contactInfo.getFax());
                    }
                    if( (contactInfo.getTelephone() != null)||(contactInfo.getFax() != null) ){
                        contents += "</br>";
                    }
                    if( contactInfo.getEmail() != null ){
                        contents += "<strong>email: </strong>"+escape(contactInfo.getEmail().replace("@", "[@]"))+"</br>";
                    }
                    if( contactInfo.getHoursOfService() != null ){
                        // No break follows the hours of service. The next contact's leading break
                        // separates the two contacts.
                        contents += "<strong>Hours of Service: </strong>"+escape(contactInfo.getHoursOfService());
                    }
                }
                contents += "</p>";
            }
            /** Ending metadata box */
            contents += "</div>";
        }

        /* Setting the HTML to display individual */
        individualElement.setHTML(contents);
    }

    /**
     * String.valueOf turns a null into the text "null" before escaping, so a missing id or name
     * shows as "null" rather than failing.
     */
    private static String escape(Object value) {
        return SafeHtmlUtils.htmlEscape(String.valueOf(value));
    }

    /**
     * The same widget instance is returned on every call.
     */
    public Widget asWidget() {
        return individualElement;
    }

}
