/*
 * Builds a modal dialog that shows downloaded time-series data as a Highcharts scatter plot, or
 * shows an error or warning alert when there is nothing to draw. The constructor picks one of
 * three outcomes from the PlotData it receives, and it calls createDataPlot only when at least one
 * series exists. The caller takes the finished modal from getDataPlotModal and must call show on
 * it. createDataPlot gives each distinct unit its own y axis and labels each series with one name
 * string. The two lookup maps reuse that string as their key, so the tooltip can find a point's
 * unit and provider from the series name alone.
 */
package eu.bratavex.espas.gui.client.user.datadownloadrequests;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.BackdropType;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;

import eu.bratavex.espas.gui.shared.PlotData;
import eu.bratavex.espas.gui.shared.PlotSeries;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.moxieapps.gwt.highcharts.client.Axis;
import org.moxieapps.gwt.highcharts.client.AxisTitle;
import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.Color;
import org.moxieapps.gwt.highcharts.client.Credits;
import org.moxieapps.gwt.highcharts.client.DateTimeLabelFormats;
import org.moxieapps.gwt.highcharts.client.Legend;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.Style;
import org.moxieapps.gwt.highcharts.client.ToolTip;
import org.moxieapps.gwt.highcharts.client.ToolTipData;
import org.moxieapps.gwt.highcharts.client.ToolTipFormatter;
import org.moxieapps.gwt.highcharts.client.XAxis;
import org.moxieapps.gwt.highcharts.client.YAxis;
import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;
import org.moxieapps.gwt.highcharts.client.plotOptions.ScatterPlotOptions;

public class DataPlot {
	
	/**
	 * Created once per instance and filled by the constructor, so every getDataPlotModal call
	 * returns the same modal.
	 */
	private Modal dataPlotModal = new Modal();
	/**
	 * At most one of these two alerts is added: the error alert for a null PlotData, the warning
	 * alert for a null or empty series list.
	 */
	private Alert errorAlert = new Alert();
	private Alert warningAlert = new Alert();
	
	public DataPlot(PlotData dataForPlot, String plotName) {
	
		dataPlotModal.setTitle("ESPAS Request: " + plotName);
		dataPlotModal.setAnimation(true);
		dataPlotModal.setBackdrop(BackdropType.STATIC);
		dataPlotModal.addStyleName("dataPlotModal");
		
		// DataRequestElement passes null when its plot-data service call fails, so this branch is
		// the failure view.
		if(dataForPlot == null) {
			errorAlert.addStyleName("errorLabel");
			errorAlert.setType(AlertType.ERROR);
			errorAlert.setClose(false);
			errorAlert.setHeading("Error! ");
			errorAlert.setText("Failed to create the plot for the requested data.");
			dataPlotModal.add(errorAlert);
		} else if(dataForPlot.getPlotSeries() == null || dataForPlot.getPlotSeries().isEmpty()) {
			warningAlert.addStyleName("errorLabel");
			warningAlert.setType(AlertType.WARNING);
			warningAlert.setClose(false);
			warningAlert.setText("No data available to create the plot.");			
			dataPlotModal.add(warningAlert);
		} else {
			Alert infoAlert = new Alert();
			infoAlert.setType(AlertType.INFO);
			infoAlert.setClose(false);
			infoAlert.setText("Select any area to zoom. By clicking on a parameter name on the legend you can remove/add this parameter from/to the plot.");
			infoAlert.addStyleName("plotDataInfoAlert");
			dataPlotModal.add(infoAlert);
			// The info alert is added first, so it sits above the chart inside the modal.
			dataPlotModal.add(createDataPlot(dataForPlot, plotName));
		}
	}

	public Modal getDataPlotModal() {
		return dataPlotModal;
	}

	private Chart createDataPlot(PlotData dataForPlot, String plotName) {
		// An offset of 0 means the subtitle, tooltip and credit dates are all formatted in UTC
		// rather than the browser's zone.
		TimeZone tz = TimeZone.createTimeZone(0);
		
		// Both maps are keyed by the exact series name set in addSeries below, because the tooltip
		// only gets the series name back for a hovered point.
		final Map<String, String> unitsMap = getUnitsMap(dataForPlot);
		final Map<String, String> dataProvidersMap = getDataProvidersMap(dataForPlot);
		
		// Joins the provider names with commas, e.g. ["A", "B"] gives "A, B"; an empty list leaves
		// an empty title suffix.
		String providerNames = "";
		for(int i=0; i<dataForPlot.getDataProviderName().size(); i++) {
			if(i != 0) {
				providerNames = providerNames + ", ";
			}
			providerNames = providerNames + dataForPlot.getDataProviderName().get(i);
		}
		
		Chart chart = new Chart()
	    	.setType(Series.Type.SCATTER)
	    	.setChartTitleText("Data source: " + providerNames)
	    	.setChartSubtitleText(
	    			"From " +
		            DateTimeFormat.getFormat("yyyy-MM-dd HH:mm").format(dataForPlot.getStartDate(), tz) + 
		    		" until " +
		    		DateTimeFormat.getFormat("yyyy-MM-dd HH:mm").format(dataForPlot.getEndDate(), tz)
		    		)
	    	.setZoomType(Chart.ZoomType.X_AND_Y)
	    	.setToolTip(new ToolTip()
	    		.setFormatter(new ToolTipFormatter() {
				// Runs for each hovered point. The x value is the millisecond timestamp stored in
				// the series, so 0 shows as 1970-01-01 00:00:00. Unit and provider are looked up
				// by series name and print as null if that name is not a key.
				public String format(ToolTipData toolTipData) {
				return
					DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss").format(new Date(toolTipData.getXAsLong()), tz) +
					": " +
					toolTipData.getYAsDouble() +
					" " +
					unitsMap.get(toolTipData.getSeriesName()) +
					" - " +
					dataProvidersMap.get(toolTipData.getSeriesName());
				}
				})
	    	)
	    	.setCredits(new Credits()
	    		.setText("from ESPAS via Highcharts (date: " + DateTimeFormat.getFormat("yyyy-MM-dd").format(new Date(), tz) + ")")
	    		.setStyle(new Style().setMargin("10px"))
	    		.setX(-10)
	    		.setY(-2)
	    		.setVerticalAlign(Credits.VerticalAlign.BOTTOM)
	    	)
	    	.setLegend(new Legend()
	    	    .setLayout(Legend.Layout.VERTICAL)
	    	    .setAlign(Legend.Align.LEFT)
	    	    .setVerticalAlign(Legend.VerticalAlign.TOP)
	    	    .setX(20)
	    	    .setY(-10)
	    	    .setFloating(true)
	    	    .setBackgroundColor("#FFFFFF")
	    	)
	        .setScatterPlotOptions( new ScatterPlotOptions()
	            .setMarker(new Marker()
	                .setRadius( 2)
	                .setHoverState( new Marker()
	                    .setEnabled( true)
	                    .setLineColor( new Color( 100, 100, 100))
	                )
	            )
	            .setHoverStateMarker( new Marker()
	                .setEnabled( false)
	            )
	        )
	    ;
		
		// Minute labels use hours and minutes only, since the datetime axis already shows dates at
		// coarser zoom levels.
		chart.getXAxis()
			.setType(Axis.Type.DATE_TIME)
			.setStartOnTick(true)
			.setEndOnTick(true)
			.setShowLastLabel(true)
		    .setDateTimeLabelFormats(new DateTimeLabelFormats()
		    	.setMinute("%H:%M")
		    );
    			
	    // one y axis per distinct unit
	    Map<String, Integer> unitsAndAxisMap = new HashMap<String, Integer>();
	    // Gives each distinct unit the next axis index in first-seen order, e.g. units nT, K, nT
	    // map to nT→0 and K→1, so two axes are created.
	    int counter = 0;
		
		for(int i=0; i<dataForPlot.getPlotSeries().size(); i++) {
	    	if( ! unitsAndAxisMap.containsKey(dataForPlot.getPlotSeries().get(i).getUnit())) {
	    		unitsAndAxisMap.put(dataForPlot.getPlotSeries().get(i).getUnit(), counter);
	    		counter++;
	    	}
	    }
	    		
		// The axis index comes from the map value, so the HashMap's iteration order does not
		// matter; each axis is titled with its unit and drawn on the opposite side.
		for(String unit : unitsAndAxisMap.keySet()) {
			chart.getYAxis(unitsAndAxisMap.get(unit))
				.setAxisTitle(new AxisTitle()
				.setText(unit))
				.setOpposite(true);
		}
					
		for(int i=0; i<dataForPlot.getPlotSeries().size(); i++) {
			PlotSeries plotSeries = dataForPlot.getPlotSeries().get(i);
			          
			// One [time, value] row per tuple, the x/y pair shape that setPoints accepts.
			Number[][] parameters = new Number[plotSeries.getValues().size()][2];
			
			for(int j=0; j<plotSeries.getValues().size(); j++) {
				parameters[j][0] = plotSeries.getValues().get(j).getFirst().getTime();
				parameters[j][1] = plotSeries.getValues().get(j).getSecond();
			}
						 
			// The name must be built exactly as in getUnitsMap and getDataProvidersMap, or the
			// tooltip lookups return null; the series is bound to the axis index of its unit.
			chart.addSeries(chart.createSeries()
				.setName(plotSeries.getName() + " (" + plotSeries.getUnit() + ") - " + plotSeries.getDataProvider())
				.setYAxis(unitsAndAxisMap.get(plotSeries.getUnit()))
				.setPoints(parameters)
			);
		}
		
		// A fixed pixel width so the chart fits the modal, which is styled by the dataPlotModal
		// class.
		chart.setWidth("840px");
		
		return chart;
	}
		
	/**
	 * Series sharing name, unit and provider share one key; the later one overwrites with the same
	 * unit, so the lookup stays correct.
	 */
	private Map<String, String> getUnitsMap(PlotData dataForPlot) {
		Map<String, String> unitsMap = new HashMap<String, String>();
		for(PlotSeries plotSeries : dataForPlot.getPlotSeries()) {
			unitsMap.put(plotSeries.getName() + " (" + plotSeries.getUnit() + ") - " + plotSeries.getDataProvider(), plotSeries.getUnit());
		}
		
		return unitsMap;
	}
	
	/**
	 * Same key scheme as getUnitsMap, mapping each series name to its provider for the tooltip.
	 */
	private Map<String, String> getDataProvidersMap(PlotData dataForPlot) {
		Map<String, String> dataProvidersMap = new HashMap<String, String>();
		for(PlotSeries plotSeries : dataForPlot.getPlotSeries()) {
			dataProvidersMap.put(plotSeries.getName() + " (" + plotSeries.getUnit() + ") - " + plotSeries.getDataProvider(), plotSeries.getDataProvider());
		}
		
		return dataProvidersMap;
	}

}
