package eu.bratavex.espas.gui.client.widget.slider;

/**
 * Told of the moves of a RangeSlider's handles: a move starts, goes on (onSlide; false keeps the
 * values from being taken), changes the values, ends.
 */
public interface SliderListener {

	void onStart(SliderEvent e);

	boolean onSlide(SliderEvent e);

	void onChange(SliderEvent e);

	void onStop(SliderEvent e);
}
