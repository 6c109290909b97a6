/*
 * One page of a request's records, plus the page's record count.
 */
package eu.bratavex.espas.catalogueservice;

public interface Response {

	public Iterable<String> getRecords();
	public int size();
}
