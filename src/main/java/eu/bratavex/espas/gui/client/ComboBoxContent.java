package eu.bratavex.espas.gui.client;

/**
 * An entry of a GXT ComboBox (bound by ComboBoxContentProperties).
 */
public class ComboBoxContent {

	private String id;
	private String name;

	public ComboBoxContent(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
