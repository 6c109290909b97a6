/*
 * Binds one named query input to a JDBC parameter position; JAXB fills both values from XML
 * attributes, using the no-argument constructor.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

import javax.xml.bind.annotation.XmlAttribute;

public class InputParameter {
	private InputParameterType name = null;
	/**
	 * This is the 1-based placeholder index passed to setTimestamp or setString; the default 0 is
	 * no valid JDBC index.
	 */
	private int order = 0;
	
	public InputParameter() {
		super();
	}

	public InputParameter(final InputParameterType name, final int order) {
		super();
		this.name = name;
		this.order = order;
	}

	@XmlAttribute 
	public InputParameterType getName() {
		return name;
	}

	public void setName(final InputParameterType name) {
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
