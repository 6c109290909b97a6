/*
 * Configures one query: a resource type and query type that identify it, the name of its database,
 * its templates, its SQL statements, its input parameters and a tree of output parameters. In the
 * XML, each list sits under its own wrapper element. The lookups scan their list in order and
 * return the first match or null. The output-parameter lookup can also descend into nested
 * parameters.
 */
package eu.bratavex.espas.jdbc.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class Query {
	private String resourceType = null;
	private String queryType = null;
	private String database = null;
	private List<Template> templates = new ArrayList<Template>();
	private List<Statement> statements = new ArrayList<Statement>();
	private List<InputParameter> inputParameters = new ArrayList<InputParameter>();
	private List<OutputParameter> outputParameters = new ArrayList<OutputParameter>();
	
	public Query() {}
	
	/**
	 * The lists are stored as passed, so later changes the caller makes to them show up here. A
	 * null list makes its lookup throw NullPointerException.
	 */
	public Query(String resourceType, String queryType, String template, String database, List<Template> templates, List<Statement> statements, List<InputParameter> inputParameters, List<OutputParameter> outputParameters) {
		this.resourceType = resourceType;
		this.queryType = queryType;
		this.database = database;
		this.templates = templates;
		this.statements = statements;
		this.inputParameters = inputParameters;
		this.outputParameters = outputParameters;
	}
	
	@XmlAttribute(required=true)
	public String getResourceType() {
		return resourceType;
	}
	
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	
	@XmlAttribute(required=true)
	public String getQueryType() {
		return queryType;
	}
	
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}
	
	@XmlAttribute(required=true)
	public String getDatabase() {
		return database;
	}
	
	public void setDatabase(String database) {
		this.database = database;
	}
	
	@XmlElementWrapper(name="templates")
	@XmlElement(name="template")
	public List<Template> getTemplates() {
		return templates;
	}
	
	public Template getTemplate(String name) {
		for(Template template : templates) {
			if(template.getName().equalsIgnoreCase(name)) {
				return template;
			}
		}
		return null;
	}
		
	@XmlElementWrapper(name="statements")
	@XmlElement(name="statement")
	public List<Statement> getStatements() {
		return statements;
	}
	
	public Statement getStatement(String name) {
		for(Statement statement : statements) {
			if(statement.getName().equalsIgnoreCase(name)) {
				return statement;
			}
		}
		return null;
	}
	
	/**
	 * getParent yields a Boolean that may be null, and checking for null first avoids unboxing
	 * null. The first statement flagged true is returned.
	 */
	public Statement getParentStatement() {
		for(Statement statement : statements) {
			if(statement.getParent() != null && statement.getParent()) {
				return statement;
			}
		}
		return null;
	}
	
	@XmlElementWrapper(name="input")
	@XmlElement(name="parameter")
	public List<InputParameter> getInputParameters() {
		return inputParameters;
	}
	public void setInputParameters(List<InputParameter> inputParameters) {
		this.inputParameters = inputParameters;
	}
	
	@XmlElementWrapper(name="output")
	@XmlElement(name="parameter")
	public List<OutputParameter> getOutputParameters() {
		return outputParameters;
	}
	public void setOutputParameters(List<OutputParameter> outputParameters) {
		this.outputParameters = outputParameters;
	}
	
	/**
	 * Unlike the other lookups here, this one compares names case-sensitively.
	 */
	public InputParameter getInputParameter(String type) {
		for(InputParameter param : inputParameters) {
			if(param.getName().equals(type)) {
				return param;
			}
		}
		return null;
	}
	
	/**
	 * Only top-level output parameters are scanned. Nested parameters need the two-argument form.
	 */
	public OutputParameter getOutputParameter(String name) {
		for(OutputParameter param : outputParameters) {
			if(param.getName().equalsIgnoreCase(name)) {
				return param;
			}
		}
		
		return null;
	}
	
	/**
	 * This uses the same two-pass search as in OutputParameter, starting from the top-level list.
	 * With the sample configuration, the call ("identifier", "version") finds the identifier
	 * parameter in the first pass and returns its version child. When no top-level parameter is
	 * named after the parent, the second pass hands the search to each subtree.
	 */
	public OutputParameter getOutputParameter(String parent, String name) {
		OutputParameter parameter = null;
		for(OutputParameter param : outputParameters) {			
			if(param.getName().equalsIgnoreCase(parent)) {
				parameter = param.getOutputParameter(name);
			}
		}
		
		if(parameter != null) {
			return parameter;
		}
		
		// search the nested parameters for the parent
		for(OutputParameter param : outputParameters) {
			if(!param.getName().equalsIgnoreCase(parent)) {
				parameter = param.getOutputParameter(parent, name);
				if(parameter != null) {
					return parameter;
				}
			}
		}
	
		return parameter; 
	}
}
