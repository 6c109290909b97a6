/*
 * Serializable bean for one vocabulary term, exchanged over GWT RPC or Java serialization. Each
 * field is plain text set by its setter, with no checks.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * A term of a vocabulary: id, name, short name, definition and parent term.
 */
public class Vocabulary implements IsSerializable, Serializable {

	private String id;
	private String name;
	private String shortname;
	private String definition;
	/**
	 * parent is held as text, not as a reference to another Vocabulary object.
	 */
	private String parent;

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

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
