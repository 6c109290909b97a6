/*
 * JAXB-mapped configuration entry for one database. Each property becomes an XML attribute through
 * its annotated getter, and only name is marked required. No other method in this class reads the
 * values; they are only stored and returned.
 */
package eu.bratavex.espas.jdbc.configuration;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A database that queries name: type (e.g. mysql, postgresql), JDBC driver class, URL and
 * credentials. The validation query checks pooled connections; unless set it is "select 1".
 */
public class Database {
	private String name = null;
	private String type = null;
	private String className = null;
	private String url = null;
	private String username = null;
	private String password = null;
	private String validationQuery = null;

	/**
	 * JAXB uses the no-arg constructor when it unmarshals an entry.
	 */
	public Database() {}

	/**
	 * This constructor leaves validationQuery null, so the "select 1" default applies until it is
	 * set.
	 */
	public Database(String name, String type, String className, String url, String username, String password) {
		this.name = name;
		this.type = type;
		this.className = className;
		this.url = url;
		this.username = username;
		this.password = password;
	}

	@XmlAttribute(required=true)
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	@XmlAttribute
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}

	@XmlAttribute
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	@XmlAttribute
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	@XmlAttribute
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	@XmlAttribute
	public String getValidationQuery() {
		// The default is applied when the value is read, not stored. Setting null brings back
		// "select 1", and because JAXB marshals through this getter, an unset entry is written
		// with validationQuery="select 1".
		return validationQuery == null ? "select 1" : validationQuery;
	}
	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}
}
