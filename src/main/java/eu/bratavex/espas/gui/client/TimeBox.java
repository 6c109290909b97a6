/*
 * A time box that forwards key-up, paste and change events to its own handler on a zero-delay
 * timer. No old value is tracked, and no cancel is offered.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;

public class TimeBox extends com.github.gwtbootstrap.timepicker.client.ui.TimeBox {
	
	private ValueChangeHandler handler = null;

	public TimeBox() {
		sinkEvents(Event.ONPASTE | Event.ONKEYUP | Event.ONCHANGE );
	}

	@Override
	public void onBrowserEvent(final Event event) {
		super.onBrowserEvent(event);
		switch (event.getTypeInt()) {
		case Event.ONKEYUP:
		case Event.ONPASTE:
		case Event.ONCHANGE:
			Timer t = new Timer() {
				public void run() {
					if (TimeBox.this.handler != null) {
						// The raw browser event is passed on, so the handler must read the current
						// value from the widget itself.
						TimeBox.this.handler.handle(event);
					}
				}
			};
			t.schedule(0);
			break;
		}
	}

	public void setValueChangeHandler(ValueChangeHandler handler) {
		this.handler = handler;
	}

	public interface ValueChangeHandler {
		void handle(Event event);
	}

}
