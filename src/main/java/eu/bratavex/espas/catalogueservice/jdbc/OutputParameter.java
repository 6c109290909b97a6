/*
 * Maps one output type of a query to a result column, chosen by 1-based position or by column
 * label; JAXB fills all three values from attributes.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

import javax.xml.bind.annotation.XmlAttribute;

public class OutputParameter {

	private OutputParameterType parameter = null;
	private String name = null;
	/**
	 * -1 means no position, so getValue reads the column by name instead; the name-only and
	 * no-argument constructors both leave this at -1.
	 */
	private int order = -1;
	
	public OutputParameter() {
		super();
	}

	/**
	 * Position-only mapping; name stays null.
	 */
	public OutputParameter(final OutputParameterType parameter, final int order) {
		this(parameter, null, order);
	}

	public OutputParameter(final OutputParameterType parameter, final String name) {
		this(parameter, name, -1);
	}

	public OutputParameter(final OutputParameterType parameter, final String name, final int order) {
		super();
		this.parameter = parameter;
		this.name = name;
		this.order = order;
	}

	@XmlAttribute(required = true) 
	public OutputParameterType getParameter() {
		return parameter;
	}

	public void setParameter(final OutputParameterType parameter) {
		this.parameter = parameter;
	}

	@XmlAttribute 
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@XmlAttribute 
	public int getOrder() {
		return order;
	}

	public void setOrder(final int order) {
		this.order = order;
	}
}
