/*
 * Carries one text change from a field to its handler: the field's id, the text before and after,
 * and a route back to the field.
 */
package eu.bratavex.espas.gui.client;

public class ValueChangeEvent {
	private ValueChangeCancelField valueChangeCancelField;
	private String id;
	private String previousValue;
	private String newValue;
	
	public ValueChangeEvent(ValueChangeCancelField valueChangeCancelField, String id, String previousValue, String newValue){
		this.valueChangeCancelField = valueChangeCancelField;
		this.id = id;
		this.previousValue = previousValue;
		this.newValue = newValue;
	}
	
	public String getId(){
		return this.id;
	}
	
	public String getPreviousValue(){
		return this.previousValue;
	}
	
	public String getNewValue(){
		return this.newValue;
	}	

	/**
	 * Delegates to the originating field; during handling this puts back the text given as
	 * previousValue and refocuses the field.
	 */
	public void cancel(){
		this.valueChangeCancelField.cancel();
	}
}
