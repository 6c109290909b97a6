package eu.bratavex.espas.gui.client;

public interface ValueChangeCancelField {
	/**
	 * Reverts the field to its last recorded text; reached through ValueChangeEvent.cancel().
	 */
	public void cancel();

	/**
	 * Sets the one handler told of each change of the text; a later call replaces it.
	 */
	public void setValueChangeHandler(ValueChangeHandler handler);
}
