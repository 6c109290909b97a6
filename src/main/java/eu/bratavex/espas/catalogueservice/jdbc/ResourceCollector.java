/*
 * Callback that takes resources one at a time as strings.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

public interface ResourceCollector {
	void collect(String resource);
}
