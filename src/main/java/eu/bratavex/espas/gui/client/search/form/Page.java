/*
 * Base class for the search pages. Subclasses supply the widget, clearing, option refreshing, the
 * current constraint and the Clear button. The base class provides show and hide through the CSS
 * display style, forwards value changes to at most one listener, and wires Clear to reset the page
 * and, when needed, the Chronology.
 */
package eu.bratavex.espas.gui.client.search.form;

import com.github.gwtbootstrap.client.ui.Button;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.IsWidget;

public abstract class Page implements IsWidget {

	private PageValueChangedListener valueChangedListener;

	public abstract void clear();
	
	/**
	 * By default, reset only clears; a subclass may override it to do more.
	 */
	public void reset() {
		clear();
	}
	public abstract void updateOptions();
	public abstract Constraint getConstraint();
	public void hide() {
		this.asWidget().getElement().getStyle().setDisplay(Style.Display.NONE);
	}
	public void show() {
		this.asWidget().getElement().getStyle().setDisplay(Style.Display.BLOCK);
	}
	protected void addClearHandler() 	{
		// getClearButton must already return a non-null button when this runs. Each call adds
		// another click handler.
		getClearButton().addClickHandler(new ClearHandler(this));
	}
	protected abstract Button getClearButton();
	
	protected void fireValueChangedEvent(Constraint constraint) {
		// With no listener set, value-changed events are silently dropped.
		if (valueChangedListener != null) {
			valueChangedListener.valueChanged(constraint);
		}
	}

	public void setValueChangedListener(PageValueChangedListener valueChangedListener) {
		this.valueChangedListener = valueChangedListener;
	}

	public interface PageValueChangedListener {
		void valueChanged(Constraint constraint);
	}
	
	class ClearHandler implements ClickHandler {

		private Page form = null;
		
		public ClearHandler(Page form) {
			this.form = form;
		}
		
		@Override
		public void onClick(ClickEvent event) {
			// ClearHandler is an inner class, so reset() runs on the enclosing page. As wired by
			// addClearHandler, that page is the same object as form. The Chronology is reset and
			// re-rendered only when its last constraint came from this page; otherwise it is left
			// unchanged.
			reset();
			Constraint c = Chronology.getInstance().getLastConstraint();
			if (c != null && c.getForm().equals(form)) {
				Chronology.getInstance().resetLastConstraint(true);
				Chronology.getInstance().render();
			}
		}
		
	}
	
}
