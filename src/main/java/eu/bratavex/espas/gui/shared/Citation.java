/*
 * Groups the bibliographic fields of one citation into a GWT-serializable bean that other beans
 * here, such as Algorithm and Computation, embed. Each field is set and read on its own, and
 * nothing links one field to another.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Date;

/**
 * A citation (title, dates, edition, series, ISBN/ISSN) with its online resources. The list starts
 * empty.
 */
public class Citation implements IsSerializable {

	private String id;
	private String title;
	private String alternativeTitle;
	/**
	 * The publication date and editionDate are separate Date objects. They are held by reference,
	 * so changing a Date after setting it also changes the citation.
	 */
	private Date date;
	private String edition;
	private Date editionDate;
	/**
	 * identifier is a free-text string here, unlike the Identifier type used by registered
	 * entries.
	 */
	private String identifier;
	private String series;
	private String otherDetails;
	private String collectiveTitle;
	private String isbn;
	private String issn;
	private List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();
	/**
	 * Defaults to false, and a deleted citation still keeps all its fields.
	 */
	private boolean deleted;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlternativeTitle() {
		return alternativeTitle;
	}

	public void setAlternativeTitle(String alternativeTitle) {
		this.alternativeTitle = alternativeTitle;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public Date getEditionDate() {
		return editionDate;
	}

	public void setEditionDate(Date editionDate) {
		this.editionDate = editionDate;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getOtherDetails() {
		return otherDetails;
	}

	public void setOtherDetails(String otherDetails) {
		this.otherDetails = otherDetails;
	}

	public String getCollectiveTitle() {
		return collectiveTitle;
	}

	public void setCollectiveTitle(String collectiveTitle) {
		this.collectiveTitle = collectiveTitle;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public List<OnlineResource> getOnlineResources() {
		// Returns the live list, so callers add or remove online resources on it directly rather
		// than through a setter.
		return onlineResources;
	}

	/**
	 * Replaces the list reference outright; passing null leaves getOnlineResources returning null.
	 */
	public void setOnlineResources(List<OnlineResource> onlineResources) {
		this.onlineResources = onlineResources;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
