package eu.bratavex.espas.jdbc.configuration;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * A named SQL statement of a query, the SQL being the element text. The parent statement gives the
 * main rows; keys ("name:order,name:order") name the values of a parent row that fill the
 * parameters of this statement.
 */
public class Statement {
	private String name = null;
	private String sql = null;
	private Boolean parent = null;
	private String keys = null;

	public Statement() {}

	public Statement(String name, String sql) {
		this.name = name;
		this.sql = sql;
	}

	public Statement(String name, String sql, boolean parent) {
		this(name, sql);
		this.parent = parent;
	}

	@XmlAttribute(required=true)
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	@XmlValue
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}

	@XmlAttribute
	public Boolean getParent() {
		return parent;
	}
	public void setParent(Boolean parent) {
		this.parent = parent;
	}

	@XmlAttribute
	public String getKeys() {
		return keys;
	}
	public void setKeys(String keys) {
		this.keys = keys;
	}
}
