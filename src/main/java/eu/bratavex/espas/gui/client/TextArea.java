/*
 * A text area that reports what the user types or pastes to one handler, as an event holding the
 * previous and the new text. cancel restores the last reported text.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;

public class TextArea extends com.github.gwtbootstrap.client.ui.TextArea implements ValueChangeCancelField
{
    private String oldValue = "";
    private ValueChangeHandler handler = null;
    
    public TextArea()
    {
	sinkEvents(Event.ONPASTE | Event.ONKEYUP);
    }
	
    @Override
    public void onBrowserEvent(final Event event) {
	super.onBrowserEvent(event);
	switch (event.getTypeInt()) 
	{
	    case Event.ONKEYUP:
	    case Event.ONPASTE:
		// A paste event fires before the pasted text is inserted, so reading the text on a
		// zero-delay timer picks up the new content.
		Timer t = new Timer() 
		{
		    public void run() 
		    {
			if(handler != null)
			{
			    ValueChangeEvent valueChangeEvent = new ValueChangeEvent(TextArea.this, TextArea.this.getId(), oldValue, TextArea.this.getText());
			    handler.handle(valueChangeEvent);
			    // The baseline for the next event and for cancel only moves forward while a
			    // handler is set; until then it stays "".
			    oldValue = TextArea.this.getText();
			}
		    }
		};
		t.schedule(0);
		break;
	}
    }
    
    @Override
    public void cancel()
    {
        setText(oldValue);
    }

	@Override
	public void setValueChangeHandler(ValueChangeHandler handler) 
	{
		this.handler = handler;		
	}
}
