/*
 * Turns a list of topic groups into one panel, in input order. Each topic gets a name heading, an
 * optional description paragraph, and one collapsible accordion group per question, with the
 * answer inside it. Opening a question turns its arrow icon up and sends a hit-count increment to
 * the FAQ service; closing it turns the arrow back down. The data comes from the caller, and the
 * only server call made here is the hit-count increment.
 */
package eu.bratavex.espas.gui.client.support.faq;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FAQService;
import eu.bratavex.espas.gui.client.FAQServiceAsync;
import eu.bratavex.espas.gui.shared.ActiveTopicQuestions;
import eu.bratavex.espas.gui.shared.Question;

import java.util.List;

public class FAQsListWidget implements IsWidget {
	
	/**
	 * Holds one topicPanel per entry of the constructor's list, added in iteration order.
	 */
	private FlowPanel faqsListPanel = new FlowPanel();
	
	/** The faq service proxy. */
	private FAQServiceAsync faqService = GWT.create(FAQService.class);
	
	public FAQsListWidget(List<ActiveTopicQuestions> activeTopicQuestionsList) {

		faqsListPanel.addStyleName("faqsListPanel");
		for (final ActiveTopicQuestions activeTopicQuestions : activeTopicQuestionsList) {
			FlowPanel topicPanel = new FlowPanel();
			topicPanel.addStyleName("topicPanel");
			
			HTML topicNameLabel = new HTML(activeTopicQuestions.getTopic().getTopicName());
			topicNameLabel.addStyleName("highlightLabel");
			topicNameLabel.addStyleName("topicLabel");
			topicPanel.add(topicNameLabel);
			
			// The description paragraph is added only when the text is neither null nor empty;
			// otherwise the topic shows just its name and questions.
			if (!(activeTopicQuestions.getTopic().getTopicDescription() == null) && !activeTopicQuestions.getTopic().getTopicDescription().equals("")){
				HTML topicDescriptionLabel = new HTML("<p>" + activeTopicQuestions.getTopic().getTopicDescription() + "</p>");
				topicPanel.add(topicDescriptionLabel);
			}
			
			for (final Question question : activeTopicQuestions.getQuestionList()) {
				
				// Declared final because the show and hide handlers below capture it to change its
				// icon.
				final AccordionGroup accordionQuestion = new AccordionGroup();
				accordionQuestion.setHeading(question.getQuestion());
				// The answer is set as HTML content, so formatting stored with it renders inside
				// the collapsible body.
				accordionQuestion.add(new HTML(question.getAnswer()));
				// Groups start collapsed with a down arrow; the two handlers keep the icon
				// matching the open or closed state.
				accordionQuestion.setIcon(IconType.ANGLE_DOWN);
				
				accordionQuestion.addShowHandler(new ShowHandler(){
					@Override
					public void onShow(ShowEvent showEvent) {
						accordionQuestion.setIcon(IconType.ANGLE_UP);
						// The id is concatenated with an empty string only to pass it as a String.
						// Every opening sends one request, so reopening the same question counts
						// again. Both callback methods are empty, so the outcome never changes the
						// page.
						faqService.incrementQuestionHitCount(question.getId()+"", new AsyncCallback<Void>() {
							@Override
							public void onFailure(Throwable caught) {
							}
							@Override
							public void onSuccess(Void result) {
							}
						});
					}	
				});
				
				accordionQuestion.addHideHandler(new HideHandler(){
					@Override
					public void onHide(HideEvent hideEvent) {
						accordionQuestion.setIcon(IconType.ANGLE_DOWN);
					}
				});
				
				topicPanel.add(accordionQuestion);
				
			}
			
			faqsListPanel.add(topicPanel);
			
		}
	}
	
	@Override
	public Widget asWidget() {
		return this.faqsListPanel;
	}

}
