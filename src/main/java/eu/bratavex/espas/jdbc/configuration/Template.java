package eu.bratavex.espas.jdbc.configuration;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A named template of a query; path is the classpath resource of the (Velocity) template.
 */
public class Template {
	private String name = null;
	private String path = null;

	public Template() {}

	public Template(String name, String path) {
		this.name = name;
		this.path = path;
	}

	@XmlAttribute(required=true)
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute(required=true)
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
