package eu.bratavex.espas.gui.client;

public interface ValueChangeCancelField {
	/**
	 * Reverts the field to its last recorded text; reached through ValueChangeEvent.cancel().
	 */
	public void cancel();
}
