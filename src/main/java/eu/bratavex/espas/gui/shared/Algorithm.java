/*
 * Carries one algorithm's id, description and citation between the GWT client and server as a
 * plain bean, marking removal with a flag instead of dropping the object.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An algorithm of a computation, with its citation.
 */
public class Algorithm implements IsSerializable {

	private String id;
	private String description;
	private Citation citation;
	/**
	 * Defaults to false, so a new algorithm counts as not deleted until setDeleted(true) is
	 * called.
	 */
	private boolean deleted;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Citation getCitation() {
		return citation;
	}

	public void setCitation(Citation citation) {
		this.citation = citation;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
