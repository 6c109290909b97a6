package eu.bratavex.espas.jdbc.configuration;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Common base of input and output parameters: the parameter name, marshalled as the name attribute.
 */
public class Parameter {
	protected String name = null;

	@XmlAttribute
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
