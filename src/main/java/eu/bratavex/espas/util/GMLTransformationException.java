package eu.bratavex.espas.util;

/**
 * A GML geometry that cannot be transformed.
 */
public class GMLTransformationException extends Exception {

	private static final long serialVersionUID = 1L;

	public GMLTransformationException(String message) {
		super(message);
	}
}
