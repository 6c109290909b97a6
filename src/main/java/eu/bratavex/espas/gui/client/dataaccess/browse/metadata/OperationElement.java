/*
 * Builds a read-only HTML summary of one operation and wraps it in a GWT HTML widget, which
 * asWidget returns. The constructor does all the work. It appends the escaped heading and status,
 * then platform links, the location, responsible-party links, and citations with their online
 * resources into the contents string, in that order. It then sets that string on the widget once.
 * A null operation yields an error alert block instead, and the widget is still filled.
 */
package eu.bratavex.espas.gui.client.dataaccess.browse.metadata;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.RelatedParty;

/**
 * The Class OperationElement.
 *
 */
public class OperationElement implements IsWidget {

	/** The contents. */
	private String contents = null;

	/** The instrument element. */
	private HTML instrumentElement = new HTML();

	/** The dtf. */
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Instantiates a new operation element.
	 *
	 * @param operation the operation
	 */
	public OperationElement(Operation operation) {

		if (operation == null) {
			this.contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this operation</span></span></div>";

		} else {

			// The operation information
			this.contents = "<div id=\"" + escape(operation.getId()) + "\" class=\"detailedInfoElement\">";
			// escape goes through String.valueOf, so a null id or name is written as the text
			// "null" rather than throwing.
			this.contents += "<h3>" + escape(operation.getName());
			this.contents += "</h3>";
			if (operation.getDescription() != null) {
				this.contents += "<p>" + escape(operation.getDescription()) + "</p>";
			}

			if (operation.getStatus() != null) {
				this.contents += "<p><strong>Operation Status: </strong>" + escape(operation.getStatus().getName()) + "</p>";
			}

			// The related platforms
			this.contents += "<p><strong>Platforms: </strong>";
			// Separators go before every platform except the first, so three platforms A, B, C
			// produce "A, B, C" with no trailing comma; an empty list writes a placeholder
			// instead.
			if (operation.getPlatforms().size() > 0) {
				for (int i = 0; i < operation.getPlatforms().size(); i++) {
					if (i > 0) {
						this.contents += ", ";
					}
					// Each platform becomes an in-page anchor whose id attribute carries the
					// escaped platform id and whose class is platform, so the element can be told
					// apart from party anchors.
					this.contents += "<a id=\"" + escape(operation.getPlatforms().get(i).getId()) + "\" href=\"#metadata\" class=\"platform\">" + escape(operation.getPlatforms().get(i).getName()) + "</a>";
				}
			} else {
				this.contents += "(none available)";
			}
			this.contents += "</p>";

			// The Location
			if (operation.getLocation() != null && ((operation.getLocation().getLocationName() != null && !operation.getLocation().getLocationName().equals("")) || (operation.getLocation().getLocationGml() != null && !operation.getLocation().getLocationGml().equals("")))) {
				this.contents += "<p><strong>Location ";
				if (operation.getLocation().getLocationName() != null && !operation.getLocation().getLocationName().equals("")) {
					// Both branches close the strong tag, so the bold label always ends before the
					// pre block opens.
					this.contents += "(" + escape(operation.getLocation().getLocationName()) + ") </strong><br><pre>";
				} else {
					this.contents += "</strong><br><pre>";
				}
				if (operation.getLocation().getLocationGml() != null && !operation.getLocation().getLocationGml().equals("")) {
					// The GML goes inside pre so its line breaks and indentation show as written;
					// escaping turns its angle brackets into entities, so the XML is displayed as
					// text rather than parsed as markup.
					this.contents += SafeHtmlUtils.htmlEscape(operation.getLocation().getLocationGml());
				}
				this.contents += "</pre></p>";
			}

			// The Related Parties
			this.contents += "<p><strong>Responsible parties </strong>";
			if (operation.getRelatedParties().size() > 0) {
				for (RelatedParty relatedParty : operation.getRelatedParties()) {
					// Every party, the first included, is preceded by a line break, so the list
					// starts on the line after the label.
					this.contents += "</br>";
					// A party whose id contains the fixed individual-resource URI prefix gets
					// class individual, and any other id gets class organization; the escaped role
					// name follows after a dash.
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
			if (operation.getCitations().size() > 0) {
				this.contents += "<ul class=\"citationInfo\">";

				// Citations are walked by index rather than by iterator because the position
				// drives the row striping below.
				for (int i = 0; i < operation.getCitations().size(); i++) {
					Citation citation = operation.getCitations().get(i);

					// (i + 1) % 2 == 1 holds for even i, so the first, third and fifth citations
					// (i = 0, 2, 4) get class odd and the rest a plain li.
					if ((i + 1) % 2 == 1) {
						this.contents += "<li class=\"odd\">";
					} else {
						this.contents += "<li>";
					}

					// Each text field present is appended followed by ", "; null, empty and
					// whitespace-only strings are all skipped.
					if (citation.getTitle() != null && !citation.getTitle().trim().equals("")) {
						this.contents += escape(citation.getTitle()) + ", ";
					}
					if (citation.getAlternativeTitle() != null && !citation.getAlternativeTitle().trim().equals("")) {
						this.contents += escape(citation.getAlternativeTitle()) + ", ";
					}
					if (citation.getDate() != null) {
						// Dates use the dtf pattern yyyy-MM-dd HH:mm:ss, a 24-hour timestamp; its
						// output holds only digits, dashes, spaces and colons, so it is appended
						// without escaping.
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
						// ISSN is the last field and is appended without a separator.
						this.contents += escape(citation.getIssn());
					}
					// This trims the separator left when the last field written was not the ISSN.
					// With a title "A" and ISBN "X" but no ISSN, the text "A, X, " becomes "A, X".
					// If no field was written, contents ends in the li tag and nothing is cut.
					if (this.contents.endsWith(", ")) {
						this.contents = this.contents.substring(0, this.contents.length() - 2);
					}

					// The Online Resources of the Citation
					if (!citation.getOnlineResources().isEmpty()) {
						// Online resources form a nested list inside the citation's list item,
						// after the citation text.
						this.contents += "<ul class=\"onlineResourceInfo\">";

						for (OnlineResource onlineResource : citation.getOnlineResources()) {
							this.contents += "<li>";

							if (onlineResource.getName() != null && !onlineResource.getName().trim().equals("")) {
								this.contents += escape(onlineResource.getName()) + ", ";
							}
							if (onlineResource.getLinkage() != null && !onlineResource.getLinkage().trim().equals("")) {
								this.contents += escape(onlineResource.getLinkage()) + ", ";
							}
							// Format and function are checked only for null before their names are
							// escaped, so an empty name still adds a bare ", ".
							if (onlineResource.getDataFormat() != null) {
								this.contents += escape(onlineResource.getDataFormat().getName()) + ", ";
							}
							if (onlineResource.getFunction() != null) {
								this.contents += escape(onlineResource.getFunction().getName()) + ", ";
							}
							if (onlineResource.getDescription() != null && !onlineResource.getDescription().trim().equals("")) {
								this.contents += escape(onlineResource.getDescription());
							}
							// This uses the same trim as for citations. A resource with only a
							// name and a linkage ends as "name, linkage", because the description,
							// the last field, carries no separator.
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

		// The finished string is set on the widget in a single call, and nothing updates it
		// afterwards, so showing other data needs a new element.
		this.instrumentElement.setHTML(this.contents);
	}

	/**
	 * Escapes a metadata value for inclusion as HTML text.
	 *
	 * @param value the value
	 * @return the escaped text
	 */
	private static String escape(Object value) {
		// String.valueOf accepts any object and maps null to "null". htmlEscape then replaces HTML
		// special characters such as < and & with entities before the value is concatenated into
		// markup.
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	@Override
	public Widget asWidget() {
		// Returns the same HTML widget on every call.
		return this.instrumentElement;
	}


}
