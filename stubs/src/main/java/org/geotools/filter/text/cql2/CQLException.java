/*
 * Stand-in for the GeoTools CQL parse error (no registry serves org.geotools): thrown by the CQL
 * stand-in when the text is not in the subset it reads.
 */
package org.geotools.filter.text.cql2;

public class CQLException extends Exception {

	private static final long serialVersionUID = 1L;

	public CQLException(String message) {
		super(message);
	}
}
