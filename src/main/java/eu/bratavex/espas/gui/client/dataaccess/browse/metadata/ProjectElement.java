/*
 * Builds an HTML summary of a Project once, in the constructor, and shows it in an HTML widget
 * that asWidget returns. A null project produces only an error alert box. Otherwise the
 * constructor appends, in order, a heading with the name and optional short name, then the
 * optional description, link, abstract, status, parent project and licence. It then adds the
 * responsible parties and the citations with their online resources. Null or blank optional fields
 * are skipped, and text values go through escape before being concatenated.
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
import eu.bratavex.espas.gui.shared.Project;
import eu.bratavex.espas.gui.shared.RelatedParty;

public class ProjectElement implements IsWidget {
	/**
	 * Accumulates the markup piece by piece and is passed to the widget only after all of it is
	 * built.
	 */
	private String contents = null;
	private HTML projectElement = new HTML();
	/**
	 * Formats citation and edition dates, which are written without escaping.
	 */
	private DateTimeFormat dtf = DateTimeFormat
			.getFormat("yyyy-MM-dd HH:mm:ss");

	public ProjectElement(Project project) {
		if (project == null) {
			this.contents = "<div class=\"alert alertLabel alert-error\" style=\"\" aria-hidden=\"false\"><span></span><span></span><span><span>System error retrieving information about this project</span></span></div>";
		} else {
			this.contents = "<div id=\"" + escape(project.getId())
					+ "\" class=\"detailedInfoElement\">";

			this.contents += "<h3>" + escape(project.getName());
			if (project.getShortName() != null)
				this.contents += " (" + escape(project.getShortName()) + ")";
			this.contents += "</h3>";
			if (project.getDescription() != null)
				this.contents += "<p>" + escape(project.getDescription()) + "</p>";

			if (project.getUrl() != null)
				this.contents += "<p><a href=\""
						+ escape(UriUtils.sanitizeUri(project.getUrl()))
						+ "\" target=\"_blank\">" + escape(project.getUrl())
						+ "</a></p>";
			if (project.getProjectAbstract() != null)
				this.contents += "<p><strong>Abstract: </strong>"
						+ escape(project.getProjectAbstract()) + "</p>";
			if (project.getStatus() != null
					&& project.getStatus().getName() != null)
				this.contents += "<p><strong>Project Status: </strong>"
						+ escape(project.getStatus().getName()) + "</p>";

			if (project.getParentProject() != null
					&& project.getParentProject().getId() != null) {
				this.contents += "<p><strong>Parent project: </strong>";
				// The parent link's id attribute holds the parent's id, and the class project
				// marks its kind; it is shown only when both the parent and its id are non-null.
				this.contents += "<a id=\"" + escape(project.getParentProject().getId())
						+ "\" href=\"#metadata\" class=\"project\">"
						+ escape(project.getParentProject().getName()) + "</a>";
				this.contents += "</p>";
			}
			if (project.getLicence() != null
					&& project.getLicence().getName() != null)
				this.contents += "<p><strong>Licence: </strong>"
						+ escape(project.getLicence().getName()) + "</p>";

			this.contents += "<p><strong>Responsible parties </strong>";
			// Each party is preceded by a line break, and an empty list prints the none-available
			// note instead.
			if (project.getRelatedParties().size() > 0) {
				for (RelatedParty relatedParty : project.getRelatedParties()) {
					this.contents += "</br>";
					// A party whose id contains the individual resource prefix gets class
					// individual; any other id gets class organization.
					if (relatedParty.getParty().getId()
							.contains("http://resources.espas-fp7.eu/individual/"))
						this.contents += "<a id=\""
								+ escape(relatedParty.getParty().getId())
								+ "\" href=\"#metadata\" class=\"individual\">"
								+ escape(relatedParty.getParty().getName())
								+ "</a> - "
								+ escape(relatedParty.getRole().getName());
					else
						this.contents += "<a id=\""
								+ escape(relatedParty.getParty().getId())
								+ "\" href=\"#metadata\" class=\"organization\">"
								+ escape(relatedParty.getParty().getName())
								+ "</a> - "
								+ escape(relatedParty.getRole().getName());
				}
			} else {
				this.contents += " - (none available)";
			}
			this.contents += "</p>";

			this.contents += "<p><strong>Citation(s) </strong>";
			if (project.getCitations().size() > 0) {
				this.contents += "<ul class=\"citationInfo\">";
				for (int i = 0; i < project.getCitations().size(); i++) {
					Citation citation = project.getCitations().get(i);
					// The zero-based index i is converted to one-based, so the first, third and
					// later odd-numbered citations get class odd.
					if ((i + 1) % 2 == 1) {
						this.contents += "<li class=\"odd\">";
					} else {
						this.contents += "<li>";
					}

					// Each present field is followed by a comma and space, and the trailing
					// separator is removed afterwards. For example, a title of Solar and an
					// edition of 2 give "Solar, 2, ", which is trimmed to "Solar, 2".
					if (citation.getTitle() != null
							&& !citation.getTitle().trim().equals(""))
						this.contents += escape(citation.getTitle()) + ", ";
					if (citation.getAlternativeTitle() != null
							&& !citation.getAlternativeTitle().trim()
									.equals(""))
						this.contents += escape(citation.getAlternativeTitle()) + ", ";

					if (citation.getDate() != null)
						this.contents += dtf.format(citation.getDate()) + ", ";
					if (citation.getEdition() != null
							&& !citation.getEdition().trim().equals(""))
						this.contents += escape(citation.getEdition()) + ", ";

					if (citation.getEditionDate() != null)
						this.contents += dtf.format(citation.getEditionDate())
								+ ", ";
					if (citation.getIdentifier() != null
							&& !citation.getIdentifier().trim().equals(""))
						this.contents += escape(citation.getIdentifier()) + ", ";
					if (citation.getOtherDetails() != null
							&& !citation.getOtherDetails().trim().equals(""))
						this.contents += escape(citation.getOtherDetails()) + ", ";
					if (citation.getCollectiveTitle() != null
							&& !citation.getCollectiveTitle().trim().equals(""))
						this.contents += escape(citation.getCollectiveTitle()) + ", ";
					if (citation.getIsbn() != null
							&& !citation.getIsbn().trim().equals(""))
						this.contents += escape(citation.getIsbn()) + ", ";
					if (citation.getIssn() != null
							&& !citation.getIssn().trim().equals(""))
						this.contents += escape(citation.getIssn());

					// This strips only the separator left by the last field written, so ISSN or
					// description text that does not end in a comma stays intact.
					if (this.contents.endsWith(", "))
						this.contents = this.contents.substring(0,
								this.contents.length() - 2);

					// Now get the online resources for this citation

					if (!citation.getOnlineResources().isEmpty()) {
						this.contents += "<ul class=\"onlineResourceInfo\">";

						for (OnlineResource onlineResource : citation
								.getOnlineResources()) {
							this.contents += "<li>";
							if (onlineResource.getName() != null
									&& !onlineResource.getName().trim()
											.equals(""))
								this.contents += escape(onlineResource.getName()) + ", ";
							if (onlineResource.getLinkage() != null
									&& !onlineResource.getLinkage().trim()
											.equals(""))
								this.contents += escape(onlineResource.getLinkage())
										+ ", ";

							// Data format and function names are added whenever the object is
							// present, without a blank check.
							if (onlineResource.getDataFormat() != null)
								this.contents += escape(onlineResource.getDataFormat()
										.getName()) + ", ";
							if (onlineResource.getFunction() != null)
								this.contents += escape(onlineResource.getFunction()
										.getName()) + ", ";
							if (onlineResource.getDescription() != null
									&& !onlineResource.getDescription().trim()
											.equals(""))
								this.contents += escape(onlineResource.getDescription());

							// Same trimming as for citations, applied inside each resource's list
							// item.
							if (this.contents.endsWith(", "))
								this.contents = this.contents.substring(0,
										this.contents.length() - 2);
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
		this.projectElement.setHTML(this.contents);
	}

	/**
	 * Returns null for null input, so callers can pass optional values without checking them
	 * first.
	 */
	private static String escape(String text) {
		return text == null ? null : SafeHtmlUtils.htmlEscape(text);
	}

	@Override
	public Widget asWidget() {
		return this.projectElement;
	}

}
