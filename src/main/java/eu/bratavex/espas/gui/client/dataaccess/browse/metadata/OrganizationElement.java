/*
 * Builds a read-only HTML card for one organization and exposes it as a GWT HTML widget through
 * asWidget. The constructor appends several parts into contents: the escaped id, the name with an
 * optional short name, the description, each contact record, and the responsible-party links. It
 * then sets the widget's HTML once. A null organization produces an error alert instead.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.ContactInfo;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.RelatedParty;

/**
 * The Class OrganizationElement.
 *
 */
public class OrganizationElement implements IsWidget {

	/** The contents. */
	private String contents = null;

	/** The organization element. */
	private HTML organizationElement = new HTML();

	/**
	 * Instantiates a new organization element.
	 *
	 * @param organization the organization
	 */
	public OrganizationElement(Organization organization) {

		if (organization == null) {
			this.contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this organisation</span></span></div>";

		} else {

			// The organisation information
			this.contents = "<div id=\"" + escape(organization.getId()) + "\" class=\"detailedInfoElement\">";
			this.contents += "<h3>" + escape(organization.getName());
			// Only null is checked, so an empty short name still produces empty parentheses after
			// the name.
			if (organization.getShortname() != null) {
				this.contents += " (" + escape(organization.getShortname()) + ")";
			}
			this.contents += "</h3>";
			if (organization.getDescription() != null) {
				this.contents += "<p>" + escape(organization.getDescription()) + "</p>";
			}

			// The Contact Information
			if (organization.getContactInfos().size() > 0) {
				this.contents += "<p><strong>Contact Information </strong>";
				for (ContactInfo contactInfo : organization.getContactInfos()) {
					// Each contact record starts on a new line; its fields are tested for null
					// only, not for blank strings.
					this.contents += "</br>";
					if (contactInfo.getContactInstructions() != null) {
						this.contents += "(" + escape(contactInfo.getContactInstructions()) + ")</br>";
					}
					if (contactInfo.getAddressFirstLine() != null) {
						this.contents += escape(contactInfo.getAddressFirstLine()) + "</br>";
					}
					if (contactInfo.getCity() != null) {
						this.contents += escape(contactInfo.getCity()) + " , ";
					}
					if (contactInfo.getPostalCode() != null) {
						this.contents += escape(contactInfo.getPostalCode());
					}
					// City and postal code share one line as "city , code"; the break is written
					// only if at least one of them was present, so a contact with neither leaves
					// no empty line.
					if (contactInfo.getCity() != null || contactInfo.getPostalCode() != null) {
						this.contents += "</br>";
					}
					if (contactInfo.getAdministrativeArea() != null) {
						this.contents += escape(contactInfo.getAdministrativeArea()) + " , ";
					}
					if (contactInfo.getCountry() != null) {
						this.contents += escape(contactInfo.getCountry().getName());
					}
					// Administrative area and country follow the same one-line pattern, with the
					// break written only when either exists.
					if (contactInfo.getAdministrativeArea() != null || contactInfo.getCountry() != null) {
						this.contents += "</br>";
					}
					if (contactInfo.getTelephone() != null) {
						this.contents += "<strong>telephone: </strong>" + escape(contactInfo.getTelephone());
					}
					if (contactInfo.getFax() != null) {
						// Fax follows the telephone on the same line after a slash; with no
						// telephone the line begins with the slash.
						this.contents += " / <strong>Fax: </strong>" + escape(contactInfo.getFax());
					}
					if (contactInfo.getTelephone() != null || contactInfo.getFax() != null) {
						this.contents += "</br>";
					}
					if (contactInfo.getEmail() != null) {
						// The @ is replaced before escaping, so user@host is shown as user[@]host.
						this.contents += "<strong>email: </strong>" + escape(contactInfo.getEmail().replace("@", "[@]")) + "</br>";
					}
					if (contactInfo.getHoursOfService() != null) {
						// Hours of service come last with no trailing break; the next contact's
						// leading break, or the closing paragraph, ends the line.
						this.contents += "<strong>Hours of Service: </strong>" + escape(contactInfo.getHoursOfService());
					}
				}
				this.contents += "</p>";
			}

			// The Related Parties
			this.contents += "<p><strong>Responsible parties </strong>";
			if (organization.getRelatedParties().size() > 0) {
				for (RelatedParty relatedParty : organization.getRelatedParties()) {
					this.contents += "</br>";
					// An id containing the fixed individual-resource URI prefix yields class
					// individual, and every other id yields organization; both kinds link to
					// #metadata with the escaped party id as the anchor id.
					if (relatedParty.getParty().getId().contains("http://resources.espas-fp7.eu/individual/")) {
						this.contents += "<a id=\"" + escape(relatedParty.getParty().getId()) + "\" href=\"#metadata\" class=\"individual\">" + escape(relatedParty.getParty().getName()) + "</a> - " + escape(relatedParty.getRole().getName());
					} else {
						this.contents += "<a id=\"" + escape(relatedParty.getParty().getId()) + "\" href=\"#metadata\" class=\"organization\">" + escape(relatedParty.getParty().getName()) + "</a> - " + escape(relatedParty.getRole().getName());
					}
				}
			} else {
				this.contents += " - (none available)";
			}
			this.contents += "</p>";

			this.contents += "</div>";
		}

		// The HTML is set once from the built string, so later changes to the organization object
		// do not show in the widget.
		this.organizationElement.setHTML(this.contents);
	}

	/**
	 * Escapes a metadata value for inclusion as HTML text.
	 *
	 * @param value the value
	 * @return the escaped text
	 */
	private static String escape(Object value) {
		// Null becomes the text "null" through String.valueOf, and htmlEscape then turns special
		// characters such as < and & into entities.
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	@Override
	public Widget asWidget() {
		// Hands out the single HTML widget built in the constructor.
		return this.organizationElement;
	}

}
