/*
 * Password input that reports each key-up or paste to a single registered handler with the text
 * before and after, and lets that handler roll the text back through cancel.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.Event;

public class PasswordField extends com.sencha.gxt.widget.core.client.form.PasswordField implements ValueChangeCancelField {
	public PasswordField() {
		sinkEvents(Event.ONKEYUP | Event.ONPASTE);
	}
	
	private String oldValue = "";	
	private ValueChangeHandler handler = null;
		
	@Override
	public void onBrowserEvent(Event event) {
		super.onBrowserEvent(event);
		
		switch (event.getTypeInt()) {			
		case Event.ONKEYUP:
		case Event.ONPASTE:
			if (this.handler != null){				    
					ValueChangeEvent valueChangeEvent = new ValueChangeEvent((ValueChangeCancelField)this, this.getId(), oldValue, this.getText());
					// oldValue is reset after handle, so a cancel inside the handler keeps it at
					// the restored text: "ab" typed to "abc" then cancelled leaves both at "ab".
					this.handler.handle(valueChangeEvent);
					
					// Update old value
					oldValue = this.getText();
			}				    
			break;		
		}		
	}

	@Override
	public void cancel() {
		this.setText(this.oldValue);
		this.focus();
	}
	
	public void setValueChangeHandler(ValueChangeHandler handler) {
		this.handler = handler;
	}
}
