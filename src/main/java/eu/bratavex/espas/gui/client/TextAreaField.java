/*
 * Multi-line text input that tells one registered handler about every key-up or paste, passing the
 * text before and after, and can restore the earlier text on cancel.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.Event;
import com.sencha.gxt.widget.core.client.form.TextArea;

public class TextAreaField extends TextArea implements ValueChangeCancelField {
	public TextAreaField() {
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
			// With no handler set, oldValue is never updated, so cancel then restores the starting
			// empty string.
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
