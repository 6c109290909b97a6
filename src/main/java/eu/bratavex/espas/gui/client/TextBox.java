/*
 * A text box that reports keyed or pasted edits to one handler, passing the previous and the
 * current text. cancel rolls the text back to the last value reported.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;

public class TextBox extends com.github.gwtbootstrap.client.ui.TextBox implements ValueChangeCancelField
{
    private String oldValue = "";
    private ValueChangeHandler handler = null;
    
    public TextBox()
    {
	sinkEvents(Event.ONPASTE | Event.ONKEYUP);
    }
	
    @Override
    public void onBrowserEvent(final Event event) 
    {
    	super.onBrowserEvent(event);
	    switch (event.getTypeInt()) 
	    {
	    	case Event.ONKEYUP:
	    	case Event.ONPASTE:
	    		// The timer defers the read until the browser has applied the keystroke or paste,
	    		// so getText returns the updated value.
	    		Timer t = new Timer() 
	    		{
	    			public void run() 
	    			{
	    				if(handler != null)
	    				{
	    					ValueChangeEvent valueChangeEvent = new ValueChangeEvent(TextBox.this, TextBox.this.getId(), oldValue, TextBox.this.getText());
	    					handler.handle(valueChangeEvent);
	    					oldValue = TextBox.this.getText();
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
        // Restores the text as it was after the last handled change, or "" if no change has been
        // handled.
        setText(oldValue);
    }

	@Override
	public void setValueChangeHandler(ValueChangeHandler handler) 
	{
		this.handler = handler;		
	}

}
