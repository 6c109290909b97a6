/*
 * Gets resources by provider type, either over a date range or singly.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

import java.util.Date;

public interface ResourceDataProvider {
	ResourceIterator getResources (String providerType, Date from, Date to);

	String getResource(String providerType);
}
