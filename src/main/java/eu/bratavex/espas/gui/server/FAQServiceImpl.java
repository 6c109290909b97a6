/*
 * A GWT RPC servlet for FAQ topics and questions, where each method hands its work to the
 * FAQServiceCore bean fetched in init. The batch methods turn a list of ids into one core call per
 * id, in list order. If one call fails partway through, the calls before it have already run.
 */
package eu.bratavex.espas.gui.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.FAQService;
import eu.bratavex.espas.gui.shared.ActiveTopicQuestions;
import eu.bratavex.espas.gui.shared.Question;
import eu.bratavex.espas.gui.shared.Topic;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Frequently asked questions (topics, questions, hit counts). Reads the bean espas.gui.faqServiceCore.
 */
public class FAQServiceImpl extends RemoteServiceServlet implements FAQService {

	private FAQServiceCore faqServiceCore = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		// init must run before any RPC method, since faqServiceCore stays null until then.
		faqServiceCore = (FAQServiceCore) context.getBean("espas.gui.faqServiceCore");
	}

	@Override
	public List<Topic> getTopics() {
		return faqServiceCore.getTopics();
	}

	@Override
	public void insertTopic(Topic newTopic) {
		faqServiceCore.insertTopic(newTopic);
	}

	@Override
	public void updateTopic(Topic topicToUpdate) {
		faqServiceCore.updateTopic(topicToUpdate);
	}

	@Override
	public void deleteTopics(List<String> topicIds) {
		// A null list throws NullPointerException; an empty list makes no calls.
		for (String topicId : topicIds) {
			faqServiceCore.deleteTopic(topicId);
		}
	}

	/**
	 * The question order is a property of a topic: the ids are topic ids.
	 */
	@Override
	public void setWeightQuestionOrder(List<String> topicIds) {
		// Each topic id is passed on as it is, one call per topic.
		for (String topicId : topicIds) {
			faqServiceCore.setWeightQuestionOrder(topicId);
		}
	}

	@Override
	public void setHitCountQuestionOrder(List<String> topicIds) {
		for (String topicId : topicIds) {
			faqServiceCore.setHitCountQuestionOrder(topicId);
		}
	}

	@Override
	public List<Question> getQuestions(String topicId) {
		return faqServiceCore.getQuestionsById(topicId);
	}

	@Override
	public void insertQuestion(Question newQuestion) {
		faqServiceCore.insertQuestion(newQuestion);
	}

	@Override
	public void updateQuestion(Question questionToUpdate) {
		faqServiceCore.updateQuestion(questionToUpdate);
	}

	@Override
	public void deleteQuestions(List<String> questionIds) {
		for (String questionId : questionIds) {
			faqServiceCore.deleteQuestion(questionId);
		}
	}

	@Override
	public void setQuestionsActive(List<String> questionIds) {
		// Activation and deactivation are separate batches, so every id in one list is switched
		// the same way.
		for (String questionId : questionIds) {
			faqServiceCore.setQuestionActive(questionId);
		}
	}

	@Override
	public void setQuestionsInactive(List<String> questionIds) {
		for (String questionId : questionIds) {
			faqServiceCore.setQuestionInactive(questionId);
		}
	}

	@Override
	public void incrementQuestionHitCount(String questionId) {
		faqServiceCore.incrementQuestionHitCount(questionId);
	}

	@Override
	public List<ActiveTopicQuestions> getActiveFAQs() {
		return faqServiceCore.getActiveFAQs();
	}
}
