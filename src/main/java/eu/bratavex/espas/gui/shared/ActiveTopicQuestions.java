/*
 * Pairs one FAQ topic with its questions as a GWT RPC transfer object. The getter hands out the
 * live list, so adding to it changes this bean directly.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * One FAQ topic with its active questions. The list starts empty.
 */
public class ActiveTopicQuestions implements IsSerializable {

	private Topic topic;
	private List<Question> questionList = new ArrayList<Question>();

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public List<Question> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<Question> questionList) {
		this.questionList = questionList;
	}
}
