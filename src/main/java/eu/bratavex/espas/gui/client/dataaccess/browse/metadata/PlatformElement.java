/*
 * Builds a read-only HTML summary of one platform and wraps it in a GWT HTML widget returned by
 * asWidget. The constructor appends several parts into contents in a fixed order: the escaped
 * heading, description, external link and type, then the location, responsible-party links, and
 * citations with their online resources. The widget is set once at the end. A null platform
 * produces an error alert block instead.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.RelatedParty;

/**
 * The Class PlatformElement.
 *
 */
public class PlatformElement implements IsWidget {

	/** The contents. */
	private String contents = null;

	/** The platform element. */
	private HTML platformElement = new HTML();

	/** The dtf. */
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Instantiates a new platform element.
	 *
	 * @param platform the platform
	 */
	public PlatformElement(Platform platform) {

		if (platform == null) {
			this.contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this platform</span></span></div>";

		} else {

			// The platform information
			this.contents = "<div id=\"" + escape(platform.getId()) + "\" class=\"detailedInfoElement\">";
			this.contents += "<h3>" + escape(platform.getName());
			// The short name is added in parentheses only when non-null; an empty string still
			// gives empty parentheses.
			if (platform.getShortName() != null) {
				this.contents += " (" + escape(platform.getShortName()) + ")";
			}
			this.contents += "</h3>";
			if (platform.getDescription() != null) {
				this.contents += "<p>" + escape(platform.getDescription()) + "</p>";
			}
			if (platform.getUrl() != null) {
				// The href goes through UriUtils.sanitizeUri, which yields "#" for a URI whose
				// scheme it does not accept, and is then escaped for the quoted attribute. The
				// visible text is the original URL, only escaped. target _blank opens the link in
				// a new browsing context.
				this.contents += "<p><a href=\"" + escape(UriUtils.sanitizeUri(String.valueOf(platform.getUrl()))) + "\" target=\"_blank\">" + escape(platform.getUrl()) + "</a></p>";
			}
			if (platform.getPlatformType() != null) {
				this.contents += "<p><strong>Platform Type: </strong>" + escape(platform.getPlatformType().getName()) + "</p>";
			}

			// The Location
			if (platform.getLocation() != null && ((platform.getLocation().getLocationName() != null && !platform.getLocation().getLocationName().equals("")) || (platform.getLocation().getLocationGml() != null && !platform.getLocation().getLocationGml().equals("")))) {
				this.contents += "<p><strong>Location ";
				if (platform.getLocation().getLocationName() != null && !platform.getLocation().getLocationName().equals("")) {
					this.contents += "(" + escape(platform.getLocation().getLocationName()) + ") </strong><br><pre>";
				} else {
					this.contents += "</strong><br><pre>";
				}
				if (platform.getLocation().getLocationGml() != null && !platform.getLocation().getLocationGml().equals("")) {
					// The GML sits in a pre element so its layout is kept, and escaping makes its
					// tags display as text.
					this.contents += SafeHtmlUtils.htmlEscape(platform.getLocation().getLocationGml());
				}
				this.contents += "</pre></p>";
			}

			// The Related Parties
			this.contents += "<p><strong>Responsible parties </strong>";
			if (platform.getRelatedParties().size() > 0) {
				for (RelatedParty relatedParty : platform.getRelatedParties()) {
					// A break precedes each party, so every entry starts on its own line below the
					// label.
					this.contents += "</br>";
					// Ids containing the fixed individual-resource URI prefix get class
					// individual; all others are rendered as organization anchors, followed by a
					// dash and the escaped role name.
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

			// The Citations 
			this.contents += "<p><strong>Citation(s) </strong>";
			if (platform.getCitations().size() > 0) {
				this.contents += "<ul class=\"citationInfo\">";

				// The index is needed for striping, so the loop is not a for-each.
				for (int i = 0; i < platform.getCitations().size(); i++) {
					Citation citation = platform.getCitations().get(i);

					// Even indices pass the test, so the first and third citations (i = 0, 2) are
					// marked odd and the second and fourth are not.
					if ((i + 1) % 2 == 1) {
						this.contents += "<li class=\"odd\">";
					} else {
						this.contents += "<li>";
					}

					// Non-blank text fields are appended in a fixed order, each followed by ", ";
					// whitespace-only values count as missing.
					if (citation.getTitle() != null && !citation.getTitle().trim().equals("")) {
						this.contents += escape(citation.getTitle()) + ", ";
					}
					if (citation.getAlternativeTitle() != null && !citation.getAlternativeTitle().trim().equals("")) {
						this.contents += escape(citation.getAlternativeTitle()) + ", ";
					}
					if (citation.getDate() != null) {
						// Both dates are formatted by dtf as a 24-hour yyyy-MM-dd HH:mm:ss
						// timestamp, whose characters need no escaping.
						this.contents += dtf.format(citation.getDate()) + ", ";
					}
					if (citation.getEdition() != null && !citation.getEdition().trim().equals("")) {
						this.contents += escape(citation.getEdition()) + ", ";
					}
					if (citation.getEditionDate() != null) {
						this.contents += dtf.format(citation.getEditionDate()) + ", ";
					}
					if (citation.getIdentifier() != null && !citation.getIdentifier().trim().equals("")) {
						this.contents += escape(citation.getIdentifier()) + ", ";
					}
					if (citation.getOtherDetails() != null && !citation.getOtherDetails().trim().equals("")) {
						this.contents += escape(citation.getOtherDetails()) + ", ";
					}
					if (citation.getCollectiveTitle() != null && !citation.getCollectiveTitle().trim().equals("")) {
						this.contents += escape(citation.getCollectiveTitle()) + ", ";
					}
					if (citation.getIsbn() != null && !citation.getIsbn().trim().equals("")) {
						this.contents += escape(citation.getIsbn()) + ", ";
					}
					if (citation.getIssn() != null && !citation.getIssn().trim().equals("")) {
						// The ISSN closes the sequence and carries no separator.
						this.contents += escape(citation.getIssn());
					}
					// This removes the trailing ", " when a field other than the ISSN was written
					// last. For a title "T" and identifier "I" only, "T, I, " becomes "T, I". An
					// entry with no fields ends in its li tag and stays untouched.
					if (this.contents.endsWith(", ")) {
						this.contents = this.contents.substring(0, this.contents.length() - 2);
					}

					// The Online Resources of the Citation
					if (!citation.getOnlineResources().isEmpty()) {
						// Each citation's online resources go in a nested list after the citation
						// text, still inside its list item.
						this.contents += "<ul class=\"onlineResourceInfo\">";

						for (OnlineResource onlineResource : citation.getOnlineResources()) {
							this.contents += "<li>";

							if (onlineResource.getName() != null && !onlineResource.getName().trim().equals("")) {
								this.contents += escape(onlineResource.getName()) + ", ";
							}
							if (onlineResource.getLinkage() != null && !onlineResource.getLinkage().trim().equals("")) {
								this.contents += escape(onlineResource.getLinkage()) + ", ";
							}
							// Data format and function are tested only for null, so an empty name
							// adds just the separator.
							if (onlineResource.getDataFormat() != null) {
								this.contents += escape(onlineResource.getDataFormat().getName()) + ", ";
							}
							if (onlineResource.getFunction() != null) {
								this.contents += escape(onlineResource.getFunction().getName()) + ", ";
							}
							if (onlineResource.getDescription() != null && !onlineResource.getDescription().trim().equals("")) {
								this.contents += escape(onlineResource.getDescription());
							}
							// The description is the last resource field and has no separator, so
							// only resources without one are trimmed; a name and a linkage alone
							// end as "name, linkage".
							if (this.contents.endsWith(", ")) {
								this.contents = this.contents.substring(0, this.contents.length() - 2);
							}
							this.contents += "</li>";
						}
						this.contents += "</ul>";
					}
					this.contents += "</li>";
				}
				this.contents += "</ul>";
			} else {
				this.contents += " - (none available)";
			}
			this.contents += "</p>";
			this.contents += "</div>";
		}

		// The built string is applied in one call, and the content is fixed from then on.
		this.platformElement.setHTML(this.contents);
	}

	/**
	 * Escapes a metadata value for inclusion as HTML text.
	 *
	 * @param value the value
	 * @return the escaped text
	 */
	private static String escape(Object value) {
		// Any object is accepted; null turns into "null", and the result has HTML special
		// characters replaced by entities.
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	@Override
	public Widget asWidget() {
		// Returns the one HTML widget created with this element.
		return this.platformElement;
	}


}
