/*
 * Builds a statistics panel with a hidden error alert, a title, an intro label and a spinning
 * loader, then requests the overview statistics over GWT RPC as soon as it is constructed. A
 * successful reply replaces the loader with a chart widget built from the data, while a failed one
 * reveals the error alert. Map resizing is handed on to that chart widget once it exists.
 */
package eu.bratavex.espas.gui.client.dataaccess.statistics;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Container;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.shared.Statistics;

public class StatisticsItem implements IsWidget{
	/**
	 * GWT.create generates the client proxy for the RPC interface; calls through it return at once
	 * and report back through callbacks.
	 */
	private StatisticsServiceAsync statisticsService = (StatisticsServiceAsync) GWT.create(StatisticsService.class);
	
	private FlowPanel statisticsPanel = new FlowPanel();
	private Alert errorLabel = new Alert();
	private Label titleLabel = new Label();
	private Label label = new Label();
	private Container rotateIconContainer = new Container();
	private Icon rotateIcon = new Icon();

	private ChartsItem chartsItem;

	private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);
		
	public StatisticsItem() {
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		statisticsPanel.add(errorLabel);
		
		titleLabel.setText("Statistics");
		titleLabel.addStyleName("titleLabel");
		statisticsPanel.add(titleLabel);
		
		label.setText(espasConstants.statisticsLabel());
		label.addStyleName("registerLoginPageLabel");
		statisticsPanel.add(label);
		
		rotateIconContainer.addStyleName("statsLoader");
		rotateIconContainer.setWidth("45px");
		rotateIconContainer.add(rotateIcon);
		rotateIcon.setIcon(IconType.ROTATE_RIGHT);
		rotateIcon.setSpin(true);
		rotateIcon.setSize(IconSize.THREE_TIMES);
		statisticsPanel.add(rotateIconContainer);
		
		// Issued from the constructor, so each instance makes one request, and the reply may
		// arrive after the panel is already on the page.
		statisticsService.getOverviewStatistics(new AsyncCallback<Statistics>() {
			
			@Override
			public void onFailure(Throwable throwable) {
				// Only the alert changes here; the loader container stays in the panel and no
				// chart widget is created.
				errorLabel.setText("Statistics failed: Failed to get the statistics for the ESPAS system");
				errorLabel.setVisible(true);				
			}
			
			@Override
			public void onSuccess(Statistics statistics) {
				statisticsPanel.remove(rotateIconContainer);
				
				chartsItem = new ChartsItem(statistics);
				statisticsPanel.add(chartsItem.asWidget());
			}
		});
		
	}
	
	@Override
	public Widget asWidget() {
		return statisticsPanel;
	}
	
	/**
	 * chartsItem is set only in the success callback, so this must be called after the statistics
	 * have arrived; before that the field is null.
	 */
	public void resizeMapAndCenter(){
		chartsItem.resizeMapAndCenter();
	}

}
