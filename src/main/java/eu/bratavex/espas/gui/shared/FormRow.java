/*
 * Rows link to their parent by id, so a flat list of rows can be read as a tree by matching each
 * parent against another row's id. Each constructor fills a different subset of fields. Only
 * description, parent, type and localId have setters, so id, name, shortlabel, header, expanded
 * and extraProperties are fixed once a row is built.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

/**
 * One row of a selection tree: an entry or a category header, placed under the row whose id is
 * parent ("-1" for a top-level row). extraProperties stays null unless a constructor gets it.
 */
public class FormRow implements IsSerializable {

	private String id;
	private String name;
	private String shortlabel;
	private String description;
	private String parent;
	private boolean header;
	private boolean expanded;
	private String type;
	private String localId;
	private Map<String, String> extraProperties;

	/**
	 * Leaves every field null or false. GWT RPC needs this no-argument constructor to rebuild the
	 * row.
	 */
	public FormRow() {}

	/**
	 * For a header row; expanded is kept but read by nothing.
	 */
	public FormRow(String id, String name, String parent, boolean header, boolean expanded) {
		this.id = id;
		this.name = name;
		this.parent = parent;
		this.header = header;
		this.expanded = expanded;
	}

	/**
	 * Rows built with this constructor keep shortlabel and description null and expanded false.
	 */
	public FormRow(String id, String name, String parent, boolean header, String type) {
		this.id = id;
		this.name = name;
		this.parent = parent;
		this.header = header;
		this.type = type;
	}

	public FormRow(String id, String name, String shortlabel, String description, String parent, boolean header, String type) {
		// Delegates to the five-argument type constructor, then fills in the label and
		// description.
		this(id, name, parent, header, type);
		this.shortlabel = shortlabel;
		this.description = description;
	}

	public FormRow(String id, String name, String shortlabel, String description, String parent, boolean header,
			Map<String, String> extraProperties) {
		// The cast settles the null argument between the String and Map overloads and picks the
		// constructor that takes type, so type ends up null.
		this(id, name, shortlabel, description, parent, header, (String) null);
		this.extraProperties = extraProperties;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortlabel() {
		return shortlabel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public boolean isHeader() {
		return header;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public Map<String, String> getExtraProperties() {
		return extraProperties;
	}
}
