package eu.bratavex.espas.gui.client.widget.slider;

/**
 * A move of a RangeSlider: its lower and upper values.
 */
public class SliderEvent {

	private final int[] values;

	public SliderEvent(int[] values) {
		this.values = values;
	}

	public int[] getValues() {
		return values;
	}
}
