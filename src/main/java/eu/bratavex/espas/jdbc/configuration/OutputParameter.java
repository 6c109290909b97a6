/*
 * Describes one output parameter as a node in a tree. Each node has a name inherited from
 * Parameter, an optional order, value, type and statement name, and a list of child parameters.
 * JAXB binds the scalar fields as attributes and the children as nested parameter elements. The
 * one-argument lookup checks only the direct children, while the two-argument lookup walks the
 * whole subtree for a named child under a named parent.
 */
package eu.bratavex.espas.jdbc.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class OutputParameter extends Parameter {
	/**
	 * -1 is the default order here, unlike InputParameter, which defaults to 0.
	 */
	private int order = -1;
	private String value = null;
	private String type = null;
	private String statement = null;
	private List<OutputParameter> parameters = new ArrayList<OutputParameter>();
	
	public OutputParameter() {}
	
	public OutputParameter(String name, int order) {
		this(name, order, null, null);
	}
	
	public OutputParameter(String name, String value) {
		this(name, -1, value, null);
	}
	
	public OutputParameter(String name, int order, String value, String type) {
		this.name = name;
		this.order = order;
		this.value = value;
		this.type = type;
	}
	
	public OutputParameter(String name, String type, String statement) {
		this.name = name;
		this.order = -1;
		this.type = type;
		this.statement = statement;
	}
	
	@XmlElement(name="parameter")
	public List<OutputParameter> getParameters() {
		return parameters;
	}
	public void setParameters(List<OutputParameter> parameters) {
		this.parameters = parameters;
	}
	
	@XmlAttribute(required=false)
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	
	@XmlAttribute(required=false)
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	@XmlAttribute(required=false)
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	@XmlAttribute(required=false)
	public String getStatement() {
		return statement;
	}
	public void setStatement(String statement) {
		this.statement = statement;
	}
	
	/**
	 * Only direct children are scanned, and names are compared case-sensitively.
	 */
	public OutputParameter getOutputParameter(String name) {
		for(OutputParameter param : parameters) {
			if(param.getName().equals(name)) {
				return param;
			}
		}
		return null;
	}
	
	/**
	 * The parent name is matched ignoring case, but the child name is matched case-sensitively. If
	 * several children share the parent name, the result from the last of them replaces the
	 * earlier ones, even when that result is null.
	 */
	public OutputParameter getOutputParameter(String parent, String name) {
		OutputParameter parameter = null;
		for(OutputParameter param : parameters) {			
			if(param.getName().equalsIgnoreCase(parent)) {
				parameter = param.getOutputParameter(name);
			}
		}
		
		if(parameter != null) {
			return parameter;
		}
		
		// search the nested parameters for the parent
		for(OutputParameter param : parameters) {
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
