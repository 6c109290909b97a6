package eu.bratavex.espas.catalogueservice.jdbc;

/**
 * The resource types a query can produce. XML attributes hold the constant name; the name is the
 * type as it appears in the records (root element ESPAS_&lt;name&gt;) and names the type's template.
 */
public enum ResourceType {
	PERSON("Person"),
	ORGANIZATION("Organization"),
	OBSERVATORY("Observatory"),
	INSTRUMENT("Instrument"),
	DATASET("Dataset"),
	PROGRAM("Program"),
	ACQUISITION("Acquisition");

	private final String name;

	private ResourceType(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
