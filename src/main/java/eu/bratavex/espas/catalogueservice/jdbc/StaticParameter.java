/*
 * Pairs an output type with a fixed string used for every row, either per query or across the
 * configuration; JAXB reads both as attributes.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

import javax.xml.bind.annotation.XmlAttribute;

public class StaticParameter {
	private OutputParameterType parameter = null;
	/**
	 * A null value leaves the template attribute unset, because createXml skips null values.
	 */
	private String value = null;
	
	public StaticParameter() {
		super();
	}

	public StaticParameter(final OutputParameterType parameter, final String value) {
		super();
		this.parameter = parameter;
		this.value = value;
	}

	@XmlAttribute(required = true) 
	public OutputParameterType getParameter() {
		return parameter;
	}

	public void setParameter(final OutputParameterType parameter) {
		this.parameter = parameter;
	}

	@XmlAttribute(required = true)
	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}
	
}
