/*
 * Extends the bootstrap date-time box so one callback runs after each key release, paste or change
 * event on it. The constructor sinks those events, and onBrowserEvent passes each one to the
 * handler on a zero-delay timer.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;

public class DateTimeBoxAppended extends com.github.gwtbootstrap.datetimepicker.client.ui.DateTimeBoxAppended {

	/**
	 * Events are dropped while this is null. Each call to setValueChangeHandler replaces the
	 * single handler.
	 */
	private ValueChangeHandler handler = null;

	public DateTimeBoxAppended() {
		sinkEvents(Event.ONPASTE | Event.ONKEYUP | Event.ONCHANGE);
	}

	@Override
	public void onBrowserEvent(final Event event) {
		super.onBrowserEvent(event);
		switch (event.getTypeInt()) {
		case Event.ONKEYUP:
		case Event.ONPASTE:
		case Event.ONCHANGE:
			// Deferred, so the box's value has been updated by the time the handler runs.
			Timer t = new Timer() {
				public void run() {
					if (DateTimeBoxAppended.this.handler != null) {
						DateTimeBoxAppended.this.handler.handle(event);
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
