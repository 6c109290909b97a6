/*
 * Holds the attributes of one tree node, each set once by a constructor; only localId can change
 * afterwards, through its setter. FolderDto extends it with a child list, and KeyProvider uses id
 * as the node's store key, so two nodes sharing an id collide in a GXT store.
 */
package eu.bratavex.espas.gui.client;

import java.util.Map;

/**
 * A node of the GXT filter trees (SimpleFilterTree, CheckboxFilterTree): the tree view of a
 * FormRow.
 */
public class BaseDto {

	private String id;
	private String name;
	private String shortlabel;
	private String description;
	private boolean header;
	private String type;
	private String localId;
	/**
	 * Stays null when the six-argument constructor is used. The getter returns this same map, so
	 * any change made through it is seen by every holder of the node.
	 */
	private Map<String, String> extraProperties;

	public BaseDto(String id, String name, String shortlabel, String description, boolean header, String type) {
		this(id, name, shortlabel, description, header, type, null);
	}

	public BaseDto(String id, String name, String shortlabel, String description, boolean header, String type,
			Map<String, String> extraProperties) {
		this.id = id;
		this.name = name;
		this.shortlabel = shortlabel;
		this.description = description;
		this.header = header;
		this.type = type;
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

	public boolean isHeader() {
		return header;
	}

	public String getType() {
		return type;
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
