/*
 * Callback a field invokes once per key-up or paste with its change.
 */
package eu.bratavex.espas.gui.client;

public interface ValueChangeHandler {
	public void handle(ValueChangeEvent valueChangeEvent);
}
