/*
 * Describes one named series from a data provider, with its unit and a list of date-value tuples.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlotSeries implements IsSerializable{
	private String dataProvider;
	private String name;
	private String unit;
	private List<Tuple<Date, Double>> values;	
	
	/**
	 * Leaves values null; the three-argument constructor starts with an empty mutable list
	 * instead.
	 */
	public PlotSeries() {
		super();
	}
	
	/**
	 * Keeps the given list by reference, so the caller and this series share it.
	 */
	public PlotSeries(String dataProvider, String name, String unit,
			List<Tuple<Date, Double>> values) {
		super();
		this.dataProvider = dataProvider;
		this.name = name;
		this.unit = unit;
		this.values = values;
	}
	
	public PlotSeries(String dataProvider, String name, String unit){
		this(dataProvider, name, unit, new ArrayList<Tuple<Date, Double>>());
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	/**
	 * Returns the live list, so points can be appended through it.
	 */
	public List<Tuple<Date, Double>> getValues() {
		return values;
	}
	public void setValues(List<Tuple<Date, Double>> values) {
		this.values = values;
	}

	public String getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(String dataProvider) {
		this.dataProvider = dataProvider;
	}
}
