/*
 * A BaseDto that also keeps an ordered, initially empty list of child nodes.
 */
package eu.bratavex.espas.gui.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A tree node with children.
 */
public class FolderDto extends BaseDto {

	/**
	 * getChildren returns this list itself, so callers can change it directly. removeChild drops
	 * the first equal element, which means the same object, since BaseDto does not override
	 * equals.
	 */
	private List<BaseDto> children = new ArrayList<BaseDto>();

	public FolderDto(String id, String name, String shortlabel, String description, boolean header, String type) {
		super(id, name, shortlabel, description, header, type);
	}

	public FolderDto(String id, String name, String shortlabel, String description, boolean header, String type,
			Map<String, String> extraProperties) {
		super(id, name, shortlabel, description, header, type, extraProperties);
	}

	public List<BaseDto> getChildren() {
		return children;
	}

	public void addChild(BaseDto child) {
		children.add(child);
	}

	public void removeChild(BaseDto child) {
		children.remove(child);
	}
}
