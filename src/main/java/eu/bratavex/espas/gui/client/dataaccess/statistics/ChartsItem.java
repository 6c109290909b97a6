/*
 * Builds a read-only statistics view from one Statistics object: an accordion of seven collapsible
 * groups holding a map of data providers, a column chart, a yearly spline chart and four pie
 * charts. The constructor builds every chart and the map at once, and each group swaps its icon
 * between ANGLE_DOWN and ANGLE_UP on hide and show. asWidget hands the accordion to the enclosing
 * layout. The map built during construction is kept in a field so that resizeMapAndCenter can
 * later fire the map's resize event and put it back on its starting center. A static yyyy-MM-dd
 * format turns year strings into timestamps for the time chart.
 */
package eu.bratavex.espas.gui.client.dataaccess.statistics;

import com.github.gwtbootstrap.client.ui.Accordion;
import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.maps.gwt.client.GoogleMap;
import com.google.maps.gwt.client.LatLng;
import com.google.maps.gwt.client.MapOptions;
import com.google.maps.gwt.client.MapTypeId;
import com.google.maps.gwt.client.Marker;

import eu.bratavex.espas.gui.shared.Coordinates;
import eu.bratavex.espas.gui.shared.Statistics;
import eu.bratavex.espas.gui.shared.Triplet;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.Date;
import java.util.List;

import org.moxieapps.gwt.highcharts.client.Axis;
import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.ChartTitle;
import org.moxieapps.gwt.highcharts.client.DateTimeLabelFormats;
import org.moxieapps.gwt.highcharts.client.Legend;
import org.moxieapps.gwt.highcharts.client.Point;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.Style;
import org.moxieapps.gwt.highcharts.client.ToolTip;
import org.moxieapps.gwt.highcharts.client.ToolTipData;
import org.moxieapps.gwt.highcharts.client.ToolTipFormatter;
import org.moxieapps.gwt.highcharts.client.XAxis;
import org.moxieapps.gwt.highcharts.client.YAxis;
import org.moxieapps.gwt.highcharts.client.labels.DataLabelsData;
import org.moxieapps.gwt.highcharts.client.labels.DataLabelsFormatter;
import org.moxieapps.gwt.highcharts.client.labels.PieDataLabels;
import org.moxieapps.gwt.highcharts.client.plotOptions.ColumnPlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.PiePlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.PlotOptions;

/**
 * Implements IsWidget so an instance can be added straight to GWT panels; the widget handed out is
 * the accordion, not this object.
 */
public class ChartsItem implements IsWidget {

	/**
	 * Root widget of the view; the order of the add calls in the constructor sets the
	 * top-to-bottom order of the groups.
	 */
	private Accordion statisticsAccordion = new Accordion();
	/**
	 * Assigned once by createObservationsPerDataProviderMap while the constructor runs, so it is
	 * non-null by the time any caller can reach resizeMapAndCenter.
	 */
	private GoogleMap map;
	
	/**
	 * Static, so all instances share it; getTime uses it to turn a string such as "2010-01-01"
	 * into epoch milliseconds for the time chart.
	 */
	static final DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyy-MM-dd");
	  
	/**
	 * Every list from statistics is read once here and turned into a chart or map, so a later
	 * change to statistics does not reach the display; statistics and each of its lists must be
	 * non-null, since size() or the for-each loop would throw on null.
	 */
	public ChartsItem(Statistics statistics) {
		// Data providers map
		final AccordionGroup dataProvidersMap = new AccordionGroup();
		dataProvidersMap.setHeading("ESPAS data providers (map)");
		// The map and its markers are created now, even while the group is collapsed;
		// resizeMapAndCenter exists to redraw the map once its container has a real size.
		dataProvidersMap.add(createObservationsPerDataProviderMap(statistics.getObservationsPerDataProviderMap()));
		// The starting icon is ANGLE_DOWN; the two handlers below flip it on each show and hide,
		// so it follows the group's open state.
		dataProvidersMap.setIcon(IconType.ANGLE_DOWN);
		// The group variable is final so the anonymous handlers can capture it and change the icon
		// of their own group.
		dataProvidersMap.addShowHandler(new ShowHandler() {

			@Override
			public void onShow(ShowEvent showEvent) {
				dataProvidersMap.setIcon(IconType.ANGLE_UP);
			}
		});
		dataProvidersMap.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				dataProvidersMap.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		// Observations per data providers
		final AccordionGroup observationsPerDataProvider = new AccordionGroup();
		observationsPerDataProvider.setHeading("Observations per data providers");
		observationsPerDataProvider.add(createObservationsPerDataProvider(statistics.getObservationsPerDataProvider()));
		observationsPerDataProvider.setIcon(IconType.ANGLE_DOWN);
		observationsPerDataProvider.addShowHandler(new ShowHandler() {

			@Override
			public void onShow(ShowEvent showEvent) {
				observationsPerDataProvider.setIcon(IconType.ANGLE_UP);
			}
		});
		observationsPerDataProvider.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				observationsPerDataProvider.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		// Observations per year
		final AccordionGroup observationsPerYear = new AccordionGroup();
		observationsPerYear.setHeading("Observations over time");
		// Each of the remaining groups follows the map group's pattern: a heading, one chart built
		// from its own list in statistics, and the same icon-flipping show and hide handlers.
		observationsPerYear.add(createObservationsPerYearChart(statistics.getObservationsPerYear()));
		observationsPerYear.setIcon(IconType.ANGLE_DOWN);
		observationsPerYear.addShowHandler(new ShowHandler() {

			@Override
			public void onShow(ShowEvent showEvent) {
				observationsPerYear.setIcon(IconType.ANGLE_UP);				
			}
		});
		observationsPerYear.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				observationsPerYear.setIcon(IconType.ANGLE_DOWN);				
			}
		});
		
		// Observations per instrument type
		final AccordionGroup observationsPerInstrumentType = new AccordionGroup();
		observationsPerInstrumentType.setHeading("Observations per instrument type");
		observationsPerInstrumentType.add(createObservationsPerInstrumentTypeChart(statistics.getObservationsPerInstrumentType()));
		observationsPerInstrumentType.setIcon(IconType.ANGLE_DOWN);
		observationsPerInstrumentType.addShowHandler(new ShowHandler() {

			@Override
			public void onShow(ShowEvent showEvent) {
				observationsPerInstrumentType.setIcon(IconType.ANGLE_UP);				
			}
		});
		observationsPerInstrumentType.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				observationsPerInstrumentType.setIcon(IconType.ANGLE_DOWN);				
			}
		});
		
		// Observations per computation type
		final AccordionGroup observationsPerComputationType = new AccordionGroup();
		observationsPerComputationType.setHeading("Observations per computation type");
		observationsPerComputationType.add(createObservationsPerComputationTypeChart(statistics.getObservationsPerComputationType()));
		observationsPerComputationType.setIcon(IconType.ANGLE_DOWN);
		observationsPerComputationType.addShowHandler(new ShowHandler() {

			@Override
			public void onShow(ShowEvent showEvent) {
				observationsPerComputationType.setIcon(IconType.ANGLE_UP);				
			}
		});
		observationsPerComputationType.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				observationsPerComputationType.setIcon(IconType.ANGLE_DOWN);				
			}
		});
		
		// Instrument typology
		final AccordionGroup instrumentsPerInstrumentType = new AccordionGroup();
		instrumentsPerInstrumentType.setHeading("Instruments typology");
		// This group counts instruments rather than observations, but its pie is built the same
		// way as the observation pies.
		instrumentsPerInstrumentType.add(createInstrumentsPerInstrumentTypeChart(statistics.getInstrumentsPerInstrumentType()));
		instrumentsPerInstrumentType.setIcon(IconType.ANGLE_DOWN);
		instrumentsPerInstrumentType.addShowHandler(new ShowHandler() {

			@Override
			public void onShow(ShowEvent showEvent) {
				instrumentsPerInstrumentType.setIcon(IconType.ANGLE_UP);				
			}
		});
		instrumentsPerInstrumentType.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				instrumentsPerInstrumentType.setIcon(IconType.ANGLE_DOWN);				
			}
		});

		// Computation typology
		final AccordionGroup computationsPerComputationType = new AccordionGroup();
		computationsPerComputationType.setHeading("Computations typology");
		computationsPerComputationType.add(createComputationsPerComputationTypeChart(statistics.getComputationsPerComputationType()));
		computationsPerComputationType.setIcon(IconType.ANGLE_DOWN);
		computationsPerComputationType.addShowHandler(new ShowHandler() {

			@Override
			public void onShow(ShowEvent showEvent) {
				computationsPerComputationType.setIcon(IconType.ANGLE_UP);				
			}
		});
		computationsPerComputationType.addHideHandler(new HideHandler() {

			@Override
			public void onHide(HideEvent hideEvent) {
				computationsPerComputationType.setIcon(IconType.ANGLE_DOWN);				
			}
		});
		
		// The map group goes first; changing these add calls only reorders the groups and does not
		// affect how any chart is built.
		statisticsAccordion.add(dataProvidersMap);
		statisticsAccordion.add(observationsPerDataProvider);
		statisticsAccordion.add(observationsPerYear);		
		statisticsAccordion.add(observationsPerInstrumentType);
		statisticsAccordion.add(observationsPerComputationType);
		statisticsAccordion.add(instrumentsPerInstrumentType);
		statisticsAccordion.add(computationsPerComputationType);
		
		// CSS hook for styling the whole statistics accordion from the stylesheet.
		statisticsAccordion.addStyleName("statisticsPanel");
	}

	/**
	 * Returns the same accordion on every call, so the view can only be attached in one place at a
	 * time.
	 */
	@Override
	public Widget asWidget() {
		return statisticsAccordion;
	}

	/**
	 * Pie chart with one slice per tuple: the first value names the slice and the second gives its
	 * size, with slices kept in list order. An empty list gives a chart with an empty series. The
	 * pie is drawn at size 200 inside a 600px-wide chart, and the legend floats at the top right.
	 */
	private Chart createObservationsPerInstrumentTypeChart(List<Tuple<String, Integer>> observationsPerInstrumentType) {

    	Chart chart = new Chart()
    	    .setType(Series.Type.PIE)
    	    .setChartTitle(new ChartTitle().setText("Observations per instrument type"))
    	    .setPlotBackgroundColor((String) null)
    	    .setPlotBorderWidth(null)
    	    .setPlotShadow(false)
    	    .setPiePlotOptions(new PiePlotOptions()
    	        .setAllowPointSelect(true)
    	        .setCursor(PlotOptions.Cursor.POINTER)
    	        .setSize(200)
    	        .setPieDataLabels(new PieDataLabels()
    	            .setConnectorColor("#000000")
    	            .setEnabled(true)
    	            .setColor("#000000")
    	            .setStyle(new Style()
    	            	.setFontSize("8px"))
    	            .setFormatter(new DataLabelsFormatter() {
					@Override
					public String format(DataLabelsData dataLabelsData) {
						// Each slice label shows the bold point name followed by its value read as
						// a double.
						return "<b>" + dataLabelsData.getPointName() + "</b>: " + dataLabelsData.getYAsDouble();
					}
    	        })))
    	    .setLegend(
	    	        new Legend()
	    	        	.setLayout(Legend.Layout.VERTICAL)
	    	        	.setAlign(Legend.Align.RIGHT)
	    	            .setVerticalAlign(Legend.VerticalAlign.TOP)
	    	            .setX(-100)
	    	            .setY(100)
	    	            .setFloating(true)
	    	            .setBorderWidth(1)
	    	            .setBackgroundColor("#FFFFFF")
	    	            .setShadow(true))	    	            
    	    .setToolTip(new ToolTip().setFormatter(new ToolTipFormatter() {	            
	            @Override
				public String format(ToolTipData toolTipData) {
	            	return "<b>" + toolTipData.getPointName() + "</b>: " + toolTipData.getYAsDouble();
				}
	        }));
    	 
    	  // Both arrays are sized to the list, so point i always comes from tuple i.
    	  Point[] observationPerInstrumentTypePoints = new Point[observationsPerInstrumentType.size()];
    	  for(int i = 0; i < observationsPerInstrumentType.size(); i++)
    		  observationPerInstrumentTypePoints[i] = new Point(observationsPerInstrumentType.get(i).getFirst(), observationsPerInstrumentType.get(i).getSecond());
    	  
    	  chart.addSeries(
    	      chart.createSeries()
    	          .setName("Instrument type share")
    	          .setPoints(observationPerInstrumentTypePoints)
    	  );
    	  
    	  // Every chart here is 600px wide, the same width as the map panel, so all the groups
    	  // line up.
    	  chart.setWidth("600px");    	  
    	  return chart;
    }
	
    /**
     * Same layout as the instrument-type pie; only the title, the series name and the tooltip
     * differ.
     */
    private Chart createObservationsPerComputationTypeChart(List<Tuple<String, Integer>> observationsPerComputationType) {

    	Chart chart = new Chart()
    	    .setType(Series.Type.PIE)
    	    .setChartTitle(new ChartTitle().setText("Observations per computation type"))
    	    .setPlotBackgroundColor((String) null)
    	    .setPlotBorderWidth(null)
    	    .setPlotShadow(false)
    	    .setPiePlotOptions(new PiePlotOptions()
    	        .setAllowPointSelect(true)
    	        .setCursor(PlotOptions.Cursor.POINTER)
    	        .setSize(200)
    	        .setPieDataLabels(new PieDataLabels()
    	            .setConnectorColor("#000000")
    	            .setEnabled(true)
    	            .setColor("#000000")
    	            .setStyle(new Style()
    	            	.setFontSize("8px"))
    	            .setFormatter(new DataLabelsFormatter() {
					@Override
					public String format(DataLabelsData dataLabelsData) {
						return "<b>" + dataLabelsData.getPointName() + "</b>: " + dataLabelsData.getYAsDouble();
					}
    	        })))
    	    .setLegend(
	    	        new Legend()
	    	        	.setLayout(Legend.Layout.VERTICAL)
	    	        	.setAlign(Legend.Align.RIGHT)
	    	            .setVerticalAlign(Legend.VerticalAlign.TOP)
	    	            .setX(-100)
	    	            .setY(100)
	    	            .setFloating(true)
	    	            .setBorderWidth(1)
	    	            .setBackgroundColor("#FFFFFF")
	    	            .setShadow(true))	    	            
    	    .setToolTip(new ToolTip().setFormatter(new ToolTipFormatter() {	            
	            @Override
				public String format(ToolTipData toolTipData) {
	            		            	
	            	// The point name must be non-null, or the replaceAll call below throws.
	            	String name = toolTipData.getPointName();
	            	
	            	// replaceAll treats its first argument as a regex, and a single space matches
	            	// each space on its own, so "Model run output" becomes
	            	// "Model<br>run<br>output", one word per tooltip line.
	            	name = name.replaceAll(" ", "<br>");
	            	
	            	return "<b>" + name + "</b>: " + toolTipData.getYAsDouble();
				}
	        }));
    	 
    	  Point[] observationPerComputationTypePoints = new Point[observationsPerComputationType.size()];
    	  for(int i = 0; i < observationsPerComputationType.size(); i++)
    		  observationPerComputationTypePoints[i] = new Point(observationsPerComputationType.get(i).getFirst(), observationsPerComputationType.get(i).getSecond());
    	  
    	  chart.addSeries(
    	      chart.createSeries()
    	          .setName("Computation type share")
    	          .setPoints(observationPerComputationTypePoints)
    	  );
    	  
    	  chart.setWidth("600px");    	  
    	  return chart;
    }

    /**
     * Counts instruments per type; its series name is the same as the
     * observations-per-instrument-type pie, so the two differ only in title and data.
     */
    private Chart createInstrumentsPerInstrumentTypeChart(List<Tuple<String, Integer>> instrumentsPerInstrumentType) {

    	Chart chart = new Chart()
    	    .setType(Series.Type.PIE)
    	    .setChartTitle(new ChartTitle().setText("Instruments typology"))
    	    .setPlotBackgroundColor((String) null)
    	    .setPlotBorderWidth(null)
    	    .setPlotShadow(false)
    	    .setPiePlotOptions(new PiePlotOptions()
    	        .setAllowPointSelect(true)
    	        .setCursor(PlotOptions.Cursor.POINTER)
    	        .setSize(200)
    	        .setPieDataLabels(new PieDataLabels()
    	            .setConnectorColor("#000000")
    	            .setEnabled(true)
    	            .setColor("#000000")
    	            .setStyle(new Style()
    	            	.setFontSize("8px"))
    	            .setFormatter(new DataLabelsFormatter() {
					@Override
					public String format(DataLabelsData dataLabelsData) {
						return "<b>" + dataLabelsData.getPointName() + "</b>: " + dataLabelsData.getYAsDouble();
					}
    	        })))
    	    .setLegend(
	    	        new Legend()
	    	        	.setLayout(Legend.Layout.VERTICAL)
	    	        	.setAlign(Legend.Align.RIGHT)
	    	            .setVerticalAlign(Legend.VerticalAlign.TOP)
	    	            .setX(-100)
	    	            .setY(100)
	    	            .setFloating(true)
	    	            .setBorderWidth(1)
	    	            .setBackgroundColor("#FFFFFF")
	    	            .setShadow(true))	    	            
    	    .setToolTip(new ToolTip().setFormatter(new ToolTipFormatter() {	            
	            @Override
				public String format(ToolTipData toolTipData) {
	            	return "<b>" + toolTipData.getPointName() + "</b>: " + toolTipData.getYAsDouble();
				}
	        }));
    	 
    	  Point[] instrumentPerInstrumentTypePoints = new Point[instrumentsPerInstrumentType.size()];
    	  for(int i = 0; i < instrumentsPerInstrumentType.size(); i++)
    		  instrumentPerInstrumentTypePoints[i] = new Point(instrumentsPerInstrumentType.get(i).getFirst(), instrumentsPerInstrumentType.get(i).getSecond());
    	  
    	  chart.addSeries(
    	      chart.createSeries()
    	          .setName("Instrument type share")
    	          .setPoints(instrumentPerInstrumentTypePoints)
    	  );
    	  
    	  chart.setWidth("600px");    	  
    	  return chart;
    }
    
    /**
     * Same layout as the other pies except that the slice labels use a 7px font instead of 8px;
     * its tooltip splits names at spaces like the computation-type pie.
     */
    private Chart createComputationsPerComputationTypeChart(List<Tuple<String, Integer>> computationsPerComputationType) {

    	Chart chart = new Chart()
    	    .setType(Series.Type.PIE)
    	    .setChartTitle(new ChartTitle().setText("Computations typology"))
    	    .setPlotBackgroundColor((String) null)
    	    .setPlotBorderWidth(null)
    	    .setPlotShadow(false)
    	    .setPiePlotOptions(new PiePlotOptions()
    	        .setAllowPointSelect(true)
    	        .setCursor(PlotOptions.Cursor.POINTER)
    	        .setSize(200)
    	        .setPieDataLabels(new PieDataLabels()
    	            .setConnectorColor("#000000")
    	            .setEnabled(true)
    	            .setColor("#000000")
    	            .setStyle(new Style()
    	            	.setFontSize("7px"))
    	            .setFormatter(new DataLabelsFormatter() {
					@Override
					public String format(DataLabelsData dataLabelsData) {
						return "<b>" + dataLabelsData.getPointName() + "</b>: " + dataLabelsData.getYAsDouble();
					}
    	        })))
    	    .setLegend(
	    	        new Legend()
	    	        	.setLayout(Legend.Layout.VERTICAL)
	    	        	.setAlign(Legend.Align.RIGHT)
	    	            .setVerticalAlign(Legend.VerticalAlign.TOP)
	    	            .setX(-100)
	    	            .setY(100)
	    	            .setFloating(true)
	    	            .setBorderWidth(1)
	    	            .setBackgroundColor("#FFFFFF")
	    	            .setShadow(true))	    	            
    	    .setToolTip(new ToolTip().setFormatter(new ToolTipFormatter() {	            
	            @Override
				public String format(ToolTipData toolTipData) {
	            	
	            	String name = toolTipData.getPointName();
	            		            	 
	            	// Each space becomes a line break, as in the computation-type tooltip.
	            	name = name.replaceAll(" ", "<br>");
	            		            	 
	            	return "<b>" + name + "</b>: " + toolTipData.getYAsDouble();
				}
	        }));
    	 
    	  Point[] computationPerComputationTypePoints = new Point[computationsPerComputationType.size()];
    	  for(int i = 0; i < computationsPerComputationType.size(); i++)
    		  computationPerComputationTypePoints[i] = new Point(computationsPerComputationType.get(i).getFirst(), computationsPerComputationType.get(i).getSecond());
    	  
    	  chart.addSeries(
    	      chart.createSeries()
    	          .setName("Computation type share")
    	          .setPoints(computationPerComputationTypePoints)
    	  );
    	  
    	  chart.setWidth("600px");    	  
    	  return chart;
    }
    
    /**
     * Spline chart of observations per year. The first value of each tuple is a year string, which
     * is turned into the timestamp of January 1 of that year. The second value is the count
     * plotted on y.
     */
    private Chart createObservationsPerYearChart(List<Tuple<String, Integer>> observationsPerYear) {
		Chart chart = new Chart()
		.setType(Series.Type.SPLINE)
		.setChartTitle(new ChartTitle().setText("Observations over time"))				 				
		.setToolTip(new ToolTip().setFormatter(new ToolTipFormatter() {            
            @Override
			public String format(ToolTipData toolTipData) {				
            	// Formats the x timestamp back to a four-digit year, so the point built from
            	// "2010" shows as 2010 followed by its count; parsing and formatting both use the
            	// browser's default time zone, which keeps the round trip on the same year.
            	return "<b>" + toolTipData.getSeriesName()+ "</b><br/>" +
                        DateTimeFormat.getFormat("yyyy").format(new Date(toolTipData.getXAsLong())) + ": " +
                        toolTipData.getYAsDouble();
			}
        }));
		((XAxis)chart.getXAxis().setType(Axis.Type.DATE_TIME)).setDateTimeLabelFormats(new DateTimeLabelFormats().setYear("%Y"));
		((YAxis)chart.getYAxis().setAxisTitleText("Number of Observations")).setMin(0);
		
		// Each row is an [x, y] pair: milliseconds since the epoch and a count.
		Number[][] observations = new Number[observationsPerYear.size()][2];
		
		for(int i = 0; i < observationsPerYear.size(); i++) {			
			// A year such as "2010" becomes "2010-01-01" before parsing; a first value that does
			// not fit yyyy-MM-dd after the suffix makes DateTimeFormat.parse throw
			// IllegalArgumentException and stops the constructor.
			observations[i][0] = getTime(observationsPerYear.get(i).getFirst()+"-01-01");
			observations[i][1] = observationsPerYear.get(i).getSecond();
		}
		
		chart.addSeries(
				chart.createSeries()
				.setName("Observations")
				.setPoints(observations)
		);

		chart.setWidth("600px");    	  
		return chart;
    }
    
    /**
     * Column chart with one category per data provider. The names and the counts go into two
     * arrays filled in the same list order, so column i is labelled with provider i.
     */
    private Chart createObservationsPerDataProvider(List<Tuple<String, Integer>> observationsPerDataProvider) {

    	Chart chart = new Chart()
	      .setType(Series.Type.COLUMN)	      
	      .setChartTitle(new ChartTitle().setText("Observations per data providers"))
	      .setColumnPlotOptions(new ColumnPlotOptions().setPointPadding(0.2).setBorderWidth(0))	
	      .setLegend(new Legend()
	          .setLayout(Legend.Layout.VERTICAL)
	          .setAlign(Legend.Align.LEFT)
	          .setVerticalAlign(Legend.VerticalAlign.TOP)
	          .setX(100)
	          .setY(70)
	          .setFloating(true)
	          .setBackgroundColor("#FFFFFF")
	          .setShadow(true)
	      )
	      .setToolTip(new ToolTip().setFormatter(new ToolTipFormatter() {
	          @Override
	          public String format(ToolTipData toolTipData) {
	              // Shows the x value as a string, then the count as a whole number, with no
	              // series name.
	              return toolTipData.getXAsString() + ": " + toolTipData.getYAsLong();
	          }
	      }));
    	
    	// Category labels for the x axis, one per tuple, in list order.
    	String[] dataProviders = new String[observationsPerDataProvider.size()];
    	for(int i = 0; i < observationsPerDataProvider.size(); i++) {
    		dataProviders[i] = observationsPerDataProvider.get(i).getFirst();
    	}
    	
    	// The categories have to be set in the same order as the values in the observations array
    	// built below, or bars would get the wrong labels.
    	chart.getXAxis().setCategories(dataProviders);
    	((YAxis)chart.getYAxis().setAxisTitleText("Number of Observations")).setMin(0);
    	
    	// Counts alone, with no x values, so Highcharts places value i at category i.
    	Number[] observations = new Number[observationsPerDataProvider.size()];
    	
    	for(int i = 0; i < observationsPerDataProvider.size(); i++) {
    		observations[i] = observationsPerDataProvider.get(i).getSecond();
    	}
    	
    	chart.addSeries(
    			chart.createSeries()
    			.setName("Observations")
    			.setPoints(observations)
    	);

    	chart.setWidth("600px");    	  
    	return chart;
    }
    
    /**
     * Google map 600px by 500px, opened at latitude 52, longitude 24 with zoom 3, with one marker
     * per triplet. The first value of the triplet names the provider, the second gives its
     * position, and the third gives the observation count shown in the marker's hover title.
     */
    private SimplePanel createObservationsPerDataProviderMap(List<Triplet<String, Coordinates, Integer>> observationsPerDataProviderMap) {
		
    	MapOptions options = MapOptions.create();
		// resizeMapAndCenter re-centers on this same point, so the two must be changed together.
		options.setCenter(LatLng.create(52,24));
		options.setZoom(3);		
		options.setMapTypeId(MapTypeId.ROADMAP);
		options.setDraggable(true);
		options.setMapTypeControl(true);
		options.setScaleControl(true);
		options.setScrollwheel(true);
		
		SimplePanel mapWidget = new SimplePanel();
	    mapWidget.setSize("600px", "500px");
	    // The map is drawn into the panel's element right away and kept in the field for later
	    // resizing; calling this method again would replace the field with a new map.
	    map = GoogleMap.create(mapWidget.getElement(), options);
		
	    for(Triplet<String, Coordinates, Integer> observationPerDataProvider : observationsPerDataProviderMap) {
	    	Marker marker = Marker.create();
	    	// Coordinates must be non-null for every triplet, since latitude and longitude are
	    	// read from it directly.
	    	marker.setPosition(LatLng.create(observationPerDataProvider.getSecond().getLatitude(), observationPerDataProvider.getSecond().getLongitude()));
	    	// For example, a provider named "X" with 120 observations gets the hover title "X :
	    	// 120 observations".
	    	marker.setTitle(observationPerDataProvider.getFirst()+" : "+observationPerDataProvider.getThird()+" observations");
	    	// Attaching the marker to the map is what makes it visible; creating it alone draws
	    	// nothing.
	    	marker.setMap(map);
	    }
		
		return mapWidget;
	}
    
    /**
     * Returns milliseconds since the epoch for a yyyy-MM-dd string, read in the browser's default
     * time zone.
     */
    private long getTime(String date) {
		return dateTimeFormat.parse(date).getTime();
	}

    /**
     * Public so the owner can call it after the map's container changes size; the map is first
     * told to recompute its size and then moved back to the starting center, since a resize alone
     * can leave the view shifted.
     */
    public void resizeMapAndCenter() {
    	resizeMap(map);
    	map.setCenter(LatLng.create(52,24));
    }
    
    /**
     * JSNI method: the body between the special comment markers is JavaScript run as is, firing
     * the Maps API 'resize' event on the given map so it redraws to fit its element.
     */
    private final native void resizeMap(GoogleMap googleMap) /*-{
		google.maps.event.trigger(googleMap, 'resize');
	}-*/;
}
