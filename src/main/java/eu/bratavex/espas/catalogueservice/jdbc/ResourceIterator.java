/*
 * Pages through string resources, returning a batch or passing it to a collector, and reports
 * counts.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

import java.util.Collection;

public interface ResourceIterator {
	Collection<String> getResources(int start, int count);
	void getResources(int start, int count, ResourceCollector collector);

	int getTotalResourceCount();
	int getResourceCount();
}
