/*
 * Describes one input or output of a process as a GWT-serialisable bean: an id, a name, a
 * description, a citation and a deleted flag. Each field has a plain getter and setter with no
 * checks.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An input or output of a process, with its citation.
 */
public class Source implements IsSerializable {

	private String id;
	private String name;
	private String description;
	/**
	 * Held by reference and null until set.
	 */
	private Citation citation;
	/**
	 * False until setDeleted(true) is called; the other values stay as they are.
	 */
	private boolean deleted;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
