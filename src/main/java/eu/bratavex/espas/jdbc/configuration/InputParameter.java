/*
 * Holds one input parameter of a query: a name inherited from Parameter, a position and an
 * optional value, with order and value bound by JAXB as XML attributes.
 */
package eu.bratavex.espas.jdbc.configuration;

import javax.xml.bind.annotation.XmlAttribute;

public class InputParameter extends Parameter {
	private int order = 0;
	private String value = null;
	
	public InputParameter() {}
	
	public InputParameter(String name, int order, String value) {
		this.name = name;
		this.order = order;
		this.value = value;
	}
	
	public InputParameter(String name, int order) {
		this(name, order, null);
	}
	
	/**
	 * Without an order the order becomes -1, while the no-argument constructor leaves it at 0.
	 */
	public InputParameter(String name, String value) {
		this(name, -1, value);
	}
	
	@XmlAttribute
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	
	@XmlAttribute
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
