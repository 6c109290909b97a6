/*
 * Describes one configured SQL statement: the resource type and query kind it serves, the JDBC
 * inputs it binds, the output columns it reads and the fixed values it supplies. JAXB reads the
 * type, the kind and the statement as attributes. It reads the three lists from input, output and
 * static wrappers of parameter elements. Each lookup method scans its list and returns the first
 * entry whose type matches, or null.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class Query {
	private ResourceType resourceType = null;
	private String statement = null;
	private QueryType queryType = null;
	
	private List<InputParameter> inputParameters = new ArrayList<InputParameter>();
	private List<OutputParameter> outputParameters = new ArrayList<OutputParameter>();
	private List<StaticParameter> staticParameters = new ArrayList<StaticParameter>();
	
	public Query() {
		super();
	}

	/**
	 * Keeps references to the given lists rather than copies; null lists make the lookup methods
	 * throw NullPointerException.
	 */
	public Query(final ResourceType resourceType, final String statement, final QueryType queryType, 
			final List<InputParameter> inputParameters, final List<OutputParameter> outputParameters, 
			final List<StaticParameter> staticParameters) {
		super();
		this.resourceType = resourceType;
		this.statement = statement;
		this.queryType = queryType;
		this.inputParameters = inputParameters;
		this.outputParameters = outputParameters;
		this.staticParameters = staticParameters;
	}

	@XmlAttribute(required = true) 
	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(final ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * This is the SQL text passed to prepareStatement; its ? placeholders are numbered by the
	 * orders of the input parameters.
	 */
	@XmlAttribute(required = true) 
	public String getStatement() {
		return statement;
	}

	public void setStatement(final String statement) {
		this.statement = statement;
	}

	@XmlAttribute(required = true) 
	public QueryType getQueryType() {
		return queryType;
	}

	public void setQueryType(final QueryType type) {
		this.queryType = type;
	}

	@XmlElementWrapper(name = "input")
	@XmlElement(name="parameter")	
	public List<InputParameter> getInputParameters() {
		return inputParameters;
	}

	public void setInputParameters(final List<InputParameter> inputParameters) {
		this.inputParameters = inputParameters;
	}

	@XmlElementWrapper(name = "output")
	@XmlElement(name="parameter")	
	public List<OutputParameter> getOutputParameters() {
		return outputParameters;
	}

	public void setOutputParameters(final List<OutputParameter> outputParameters) {
		this.outputParameters = outputParameters;
	}

	@XmlElementWrapper(name = "static")
	@XmlElement(name="parameter")	
	public List<StaticParameter> getStaticParameters() {
		return staticParameters;
	}

	public void setStaticParameters(final List<StaticParameter> staticParameters) {
		this.staticParameters = staticParameters;
	}

	/**
	 * Matches on the input's name attribute, so an input entry without a name throws
	 * NullPointerException here.
	 */
	public InputParameter getInputParameter(final InputParameterType inputParameterType) {
		for (InputParameter param : inputParameters) {
			if (param.getName().equals(inputParameterType)) {
				return param;
			}
		}
		return null;		
	}

	/**
	 * Returns the first mapping for the type; a later entry with the same type is never reached.
	 */
	public OutputParameter getOutputParameter(final OutputParameterType outputParamType) {
		for (OutputParameter param : outputParameters) {
			if (param.getParameter().equals(outputParamType)) {
				return param;
			}
		}
		return null;		
	}

	/**
	 * getValue consults this per-query static only when no output column maps the type.
	 */
	public StaticParameter getStaticParameter(final OutputParameterType type) {
		for (StaticParameter sp : staticParameters) {
			if (sp.getParameter().equals(type)) {
				return sp;
			}
		}
		return null;
	}}
