/*
 * Receives resources one at a time, as a callback for resource iterators.
 */
package eu.bratavex.espas.catalogueservice;

public interface ResourceCollector {
	
	public void collect(EspasResource resource);

}
