/*
 * Declares the synchronous GWT RPC contract for FAQ topics and questions, served at faqService
 * relative to the module base URL. Client code does not call it directly; it calls
 * FAQServiceAsync, whose methods mirror these one for one. Methods taking lists of ids act on
 * several records in one round trip.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.ActiveTopicQuestions;
import eu.bratavex.espas.gui.shared.Question;
import eu.bratavex.espas.gui.shared.Topic;

import java.util.List;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("faqService")
public interface FAQService extends RemoteService {

	List<Topic> getTopics();
	void insertTopic(Topic newTopic);
	void updateTopic(Topic topicToUpdate);
	void deleteTopics(List<String> topicIds);
	void setWeightQuestionOrder(List<String> questionIds);
	void setHitCountQuestionOrder(List<String> questionIds);
	List<Question> getQuestions(String topicId);
	void insertQuestion(Question newQuestion);
	void updateQuestion(Question questionToUpdate);
	void deleteQuestions(List<String> questionIds);
	void setQuestionsActive(List<String> questionIds);
	void setQuestionsInactive(List<String> questionIds);
	/**
	 * Takes a single question id, so each call counts one view of one question.
	 */
	void incrementQuestionHitCount(String questionId);
	List<ActiveTopicQuestions> getActiveFAQs();
}
