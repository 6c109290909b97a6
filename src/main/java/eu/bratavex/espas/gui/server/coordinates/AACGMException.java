/*
 * Checked exception with an optional message; the no-argument constructor leaves the message null.
 */
package eu.bratavex.espas.gui.server.coordinates;

public class AACGMException extends Exception {
	public AACGMException() {
	}

	public AACGMException(String message) {
		super(message);
	}
}
