package eu.bratavex.espas.catalogueservice;

import java.util.Date;

/**
 * Object that holds all the information required to fetch the resources and iterate through them
 */
public interface Request {

	/**
	 * Accesses the resources of this request
	 * @param startPosition
	 * @param recordCount
	 * @return
	 */
	public Response getRecords( int startPosition, int recordCount );

	/**
	 * Returns the total number of records in this request
	 * @return
	 */
	public int getNumberOfRecords();
	
	/**
	 * Returns the request date
	 * @return
	 */
	public Date getRequestDate();
	
	/**
	 * Returns the next record
	 * @return
	 */
	public int getNextRecord( int startPosition, int maxRecords );
}
