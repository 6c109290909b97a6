package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.ActiveTopicQuestions;
import eu.bratavex.espas.gui.shared.Question;
import eu.bratavex.espas.gui.shared.Topic;

import java.util.List;

/**
 * Asynchronous counterpart of FAQService that client code calls: each method takes the same
 * arguments plus an AsyncCallback, and the result or a server error arrives later through
 * onSuccess or onFailure. Methods that are void on the server report completion with a null Void.
 * Util hands out one shared proxy.
 */
public interface FAQServiceAsync {
	void getTopics(AsyncCallback<List<Topic>> callback);
	void insertTopic(Topic newTopic, AsyncCallback<Void> callback);
	void updateTopic(Topic topicToUpdate, AsyncCallback<Void> callback);
	void deleteTopics(List<String> topicIds, AsyncCallback<Void> callback);
	void setWeightQuestionOrder(List<String> questionIds, AsyncCallback<Void> callback);
	void setHitCountQuestionOrder(List<String> questionIds, AsyncCallback<Void> callback);
	void getQuestions(String topicId, AsyncCallback<List<Question>> callback);
	void insertQuestion(Question newQuestion, AsyncCallback<Void> callback);
	void updateQuestion(Question questionToUpdate, AsyncCallback<Void> callback);
	void deleteQuestions(List<String> questionIds, AsyncCallback<Void> callback);
	void setQuestionsActive(List<String> questionIds, AsyncCallback<Void> callback);
	void setQuestionsInactive(List<String> questionIds, AsyncCallback<Void> callback);
	void incrementQuestionHitCount(String questionId, AsyncCallback<Void> callback);
	void getActiveFAQs(AsyncCallback<List<ActiveTopicQuestions>> callback);

	
	/**
	 * Utility class to get the RPC Async interface from client-side code
	 */
	public static final class Util { 
		private static FAQServiceAsync instance; 
     
		public static final FAQServiceAsync getInstance(){ 
			// Created on first use and then cached; GWT client code runs on one JavaScript thread,
			// so two callers cannot both see null and create two proxies.
			if ( instance == null ) {
				instance = (FAQServiceAsync) GWT.create( FAQService.class );
			}
			return instance; 
		} 
     
		/**
		 * Private so Util is only reached through its static getInstance.
		 */
		private Util() { 
			// Utility class should not be instantiated 
		} 
	} 	
}
