package eu.bratavex.espas.catalogueservice.jdbc;

/**
 * CONTENT selects the records of a type modified in a date range (START_DATE, END_DATE); IDENTITY
 * selects one record by its local id (ID_LOCAL). XML attributes hold the constant name.
 */
public enum QueryType {
	CONTENT,
	IDENTITY
}
