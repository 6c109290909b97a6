/*
 * Turns two text boxes into browser range inputs and keeps the last accepted pair in values. A
 * mouse down starts a move, and while sliding is set each mouse move reports the live handle pair.
 * A change event asks every listener through onSlide and takes the new pair only if all of them
 * agree. It then rewrites both handles from values and reports onChange and onStop.
 */
package eu.bratavex.espas.gui.client.widget.slider;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A slider with two handles, a lower and an upper value between a minimum and a maximum: two range
 * inputs of the browser, the lower one never above the upper one.
 */
public class RangeSlider extends Composite {

	private final TextBox lower = new TextBox();
	private final TextBox upper = new TextBox();
	private final List<SliderListener> listeners = new ArrayList<SliderListener>();
	/**
	 * The last accepted pair, lower value first after any change. It starts from the defaults,
	 * which are not checked against each other or against min and max.
	 */
	private int[] values;
	/**
	 * Set by mouse down and cleared by mouse up or change; mouse moves report nothing while it is
	 * false.
	 */
	private boolean sliding;

	public RangeSlider(String id, int min, int max, int defaultMin, int defaultMax) {
		FlowPanel panel = new FlowPanel();
		panel.getElement().setId(id);
		values = new int[] {defaultMin, defaultMax};
		// Both handles get the same bounds and handlers, so either one can be dragged past the
		// other; handleValues puts the pair back in order.
		for (final TextBox handle : new TextBox[] {lower, upper}) {
			handle.getElement().setAttribute("type", "range");
			handle.getElement().setAttribute("min", String.valueOf(min));
			handle.getElement().setAttribute("max", String.valueOf(max));
			handle.addMouseDownHandler(new MouseDownHandler() {
				@Override
				public void onMouseDown(MouseDownEvent event) {
					sliding = true;
					for (SliderListener listener : listeners) {
						listener.onStart(new SliderEvent(values));
					}
				}
			});
			handle.addMouseMoveHandler(new MouseMoveHandler() {
				@Override
				public void onMouseMove(MouseMoveEvent event) {
					if (!sliding) {
						return;
					}
					for (SliderListener listener : listeners) {
						listener.onSlide(new SliderEvent(handleValues()));
					}
				}
			});
			handle.addMouseUpHandler(new MouseUpHandler() {
				@Override
				public void onMouseUp(MouseUpEvent event) {
					sliding = false;
				}
			});
			handle.addChangeHandler(new ChangeHandler() {
				@Override
				public void onChange(ChangeEvent event) {
					sliding = false;
					boolean accepted = true;
					for (SliderListener listener : listeners) {
						// The &= does not short-circuit, so every listener is called even after
						// one returns false, and a single false keeps the old values.
						accepted &= listener.onSlide(new SliderEvent(handleValues()));
					}
					if (accepted) {
						values = handleValues();
					}
					// Runs on both outcomes: a rejected move snaps the handles back, and an
					// accepted one rewrites them in order, so a lower of 70 and an upper of 30
					// become 30 and 70.
					setHandles();
					for (SliderListener listener : listeners) {
						listener.onChange(new SliderEvent(values));
						listener.onStop(new SliderEvent(values));
					}
				}
			});
			panel.add(handle);
		}
		// Shows the starting pair in both boxes before the panel becomes the widget.
		setHandles();
		initWidget(panel);
	}

	public void addListener(SliderListener listener) {
		listeners.add(listener);
	}

	public int[] getValues() {
		return values;
	}

	/** The handles' values, the lower one at most the upper one. */
	private int[] handleValues() {
		// Integer.parseInt throws NumberFormatException when a box holds no integer text.
		int a = Integer.parseInt(lower.getValue());
		int b = Integer.parseInt(upper.getValue());
		return new int[] {Math.min(a, b), Math.max(a, b)};
	}

	private void setHandles() {
		lower.setValue(String.valueOf(values[0]));
		upper.setValue(String.valueOf(values[1]));
	}
}
