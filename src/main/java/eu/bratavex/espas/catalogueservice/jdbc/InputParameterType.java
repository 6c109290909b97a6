/*
 * Names the inputs a query can bind; JAXB matches XML values against the constant names.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

public enum InputParameterType {
	START_DATE("startDate"),
	END_DATE("endDate"),
	ID_LOCAL("localId");

	private final String name;

	private InputParameterType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
