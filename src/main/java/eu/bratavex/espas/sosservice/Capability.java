package eu.bratavex.espas.sosservice;

/**
 * A process capability as the catalogue record describes it: its name, observed property, units
 * and the fill value that stands for a missing value.
 */
public class Capability {

	private String name;
	private String observedProperty;
	private String units;
	private String fillValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObservedProperty() {
		return observedProperty;
	}

	public void setObservedProperty(String observedProperty) {
		this.observedProperty = observedProperty;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getFillValue() {
		return fillValue;
	}

	public void setFillValue(String fillValue) {
		this.fillValue = fillValue;
	}

	@Override
	public String toString() {
		return "Capability [name=" + name + ", observedProperty=" + observedProperty + ", units=" + units + ", fillValue=" + fillValue + "]";
	}
}
