/*
 * Builds the FAQ support panel: a title, a contact-us line, hidden error and warning alerts, and
 * an empty list panel, all in the constructor. Nothing is fetched until reload() is called.
 * reload() shows a spinner in the list panel and asks the FAQ service for the active topics. Its
 * callback then clears the panel and shows either an alert or a fresh FAQsListWidget. The alerts
 * and list panel are fields shared between the constructor and that callback.
 */
package eu.bratavex.espas.gui.client.support.faq;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FAQService;
import eu.bratavex.espas.gui.client.FAQServiceAsync;
import eu.bratavex.espas.gui.shared.ActiveTopicQuestions;

import java.util.List;

/**
 * The FAQ page layout
 *
 */
public class FAQItem implements IsWidget {
	
	/**
	 * Root panel returned by asWidget; the constructor adds its children in a fixed order, so the
	 * alerts always sit above the list.
	 */
	private FlowPanel faqItem = new FlowPanel();
	private Label titleLabel = new Label();
	private HTML label = new HTML();
	/**
	 * Starts hidden; after any response at most one of this and warningLabel is visible, because
	 * each callback hides the other alert first.
	 */
	private Alert errorLabel = new Alert();
	private Alert warningLabel = new Alert();
	private FlowPanel faqListPanel = new FlowPanel();
	private FAQsListWidget faQsListWidget;
	
	/**
	 * GWT deferred binding produces the client-side async proxy for the service interface.
	 */
	private FAQServiceAsync faqService = GWT.create(FAQService.class);

	public FAQItem(){

		titleLabel.setText("Frequently Asked Questions");
		titleLabel.addStyleName("titleLabel");
		faqItem.add(titleLabel);

		// The link is built from the host page base URL, so it points to the support page of
		// whatever location the app is served from.
		label.setHTML("If you still have questions or you cannot find the answer you are looking for, do not hesitate to <a href=\""+GWT.getHostPageBaseURL()+"userSupport.html#contactUs\">Contact Us</a>");
		label.addStyleName("registerLoginPageLabel");
		faqItem.add(label);

		errorLabel.setType(AlertType.ERROR);
		errorLabel.addStyleName("alertError");
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		faqItem.add(errorLabel);

		warningLabel.setType(AlertType.WARNING);
		warningLabel.addStyleName("alertError");
		warningLabel.setVisible(false);
		warningLabel.setClose(false);
		faqItem.add(warningLabel);

		faqItem.add(faqListPanel);
		
	}
	
	/**
	 * Safe to call repeatedly: both callbacks call clear(), which removes the spinner HTML
	 * together with any list shown by an earlier reload, so lists never stack.
	 */
	public void reload() {
		
		HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		faqListPanel.addStyleName("loading-big");
		faqListPanel.add(loadingWheel);
		faqService.getActiveFAQs(new AsyncCallback<List<ActiveTopicQuestions>>(){

			@Override
			public void onFailure(Throwable caught) {
				faqListPanel.removeStyleName("loading-big");
				faqListPanel.clear();
				warningLabel.setVisible(false);
				errorLabel.setText("System error retrieving the list of FAQs.");
				errorLabel.setVisible(true);
			}

			@Override
			public void onSuccess(List<ActiveTopicQuestions> activeTopicQuestionsList) {
				faqListPanel.removeStyleName("loading-big");
				faqListPanel.clear();
				errorLabel.setVisible(false);
				warningLabel.setVisible(false);
				// An empty result shows a warning instead of an empty list widget.
				if (activeTopicQuestionsList.size() == 0) {
					warningLabel.setText("No available active FAQs at the moment.");
					warningLabel.setVisible(true);
				} else {
					// A new widget is built on each successful reload; the field keeps only the
					// latest one.
					faQsListWidget = new FAQsListWidget(activeTopicQuestionsList);
					faqListPanel.add(faQsListWidget.asWidget());
				}
			}
			
		});
		
	}

	@Override
	public Widget asWidget() {
		return faqItem;
	}

}
