/*
 * Single-line text input that reports each key-up or paste, with old and new text, to its one
 * handler and can undo that change through cancel.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.Event;

public class TextField extends com.sencha.gxt.widget.core.client.form.TextField implements ValueChangeCancelField {
	public TextField() {
		// A GWT widget only receives the event types it sinks; without this, onBrowserEvent would
		// never see key-up or paste.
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
