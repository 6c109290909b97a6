package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;

/**
 * Reports every keystroke or paste to a single handler, together with the previous value. It can
 * also put back the last value seen by the handler.
 */
public class PasswordTextBox extends com.github.gwtbootstrap.client.ui.PasswordTextBox implements ValueChangeCancelField{

	private String oldValue = "";
	
	/**
	 * Only one handler is kept; setting a new one replaces the old.
	 */
	private ValueChangeHandler handler = null;
	
	/**
	 * The constructor
	 */
	public PasswordTextBox(){
		/**
		 * Sink KEYUP and PASTE so that every edit of the content is reported,
		 * not only when the input loses the focus.
		 */
		sinkEvents(Event.ONKEYUP|Event.ONPASTE);
    }
	
	/**
	 * Notifies the value change handler after a key up or paste event.
	 */
	public void onBrowserEvent(final Event event) {
		super.onBrowserEvent(event);
		
	    switch (event.getTypeInt()) {
		    case Event.ONKEYUP:
		    case Event.ONPASTE:  
		    	Timer timer = new Timer() {
			    	@Override
			    	public void run() {
			    		if(handler != null){
				    		final ValueChangeEvent valueChangeEvent = new ValueChangeEvent(PasswordTextBox.this, getId(), oldValue, getText());
				    		
				    		handler.handle(valueChangeEvent);
				    		
				    		// oldValue is updated only when a handler exists, so without one
				    		// cancel() resets the field to "". A handler can reject an edit by
				    		// calling cancel() inside handle: oldValue still holds the previous
				    		// text at that point, and this line then re-reads the restored text.
				    		oldValue = getText();
			    		}
			    	}
			    };
			    // Deferred so that the text already contains the edit.
			    timer.schedule(0);
		    break;
	    }
	}

	@Override
	public void cancel() {
		setText(oldValue);
	}

	@Override
	public void setValueChangeHandler(ValueChangeHandler valueChangeHandler) {
		handler = valueChangeHandler;
	}
}
