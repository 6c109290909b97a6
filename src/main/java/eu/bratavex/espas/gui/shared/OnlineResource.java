/*
 * Describes one online resource as a GWT-serialisable bean: a link string plus a name, a
 * description and two vocabulary terms. Fields start null and the setters store values unchecked.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A link (linkage) with its name, description, data format and function.
 */
public class OnlineResource implements IsSerializable {

	private String id;
	private String name;
	/**
	 * Held as plain text; nothing here parses or checks it as an address.
	 */
	private String linkage;
	private String description;
	/**
	 * Vocabulary terms are held by reference, so a caller that changes the Vocabulary object later
	 * also changes what this resource reports.
	 */
	private Vocabulary dataFormat;
	private Vocabulary function;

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

	public String getLinkage() {
		return linkage;
	}

	public void setLinkage(String linkage) {
		this.linkage = linkage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Vocabulary getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(Vocabulary dataFormat) {
		this.dataFormat = dataFormat;
	}

	public Vocabulary getFunction() {
		return function;
	}

	public void setFunction(Vocabulary function) {
		this.function = function;
	}
}
