package eu.bratavex.espas.catalogueservice;

import java.util.Collection;

public interface ResourceIterator {
	
	/**
	 * @param from first item to read from this iterator (zero based)
	 * @param max maximum amount of items to read from this iterator
	 * @return a collection with the resources read.
	 */
	public Collection<EspasResource> getResources(int from, int max);
	
	/**
	 * Same paging window, but each resource goes to the collector instead of into a returned
	 * collection.
	 */
	public void getResources(int from, int max, ResourceCollector collector);
	public int getTotalResourceCount();
	
	/**
	 * 
	 * @return the number of resources read with the last call to getResources
	 */
	public int getResourceCount();
}
