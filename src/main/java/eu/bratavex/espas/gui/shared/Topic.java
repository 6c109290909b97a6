/*
 * Plain GWT RPC bean for one topic. Every field is set only through its setter, with no
 * validation.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * One FAQ topic; questionOrder lists the order of its questions.
 */
public class Topic implements IsSerializable {

	private int id;
	private String topicName;
	private String topicDescription;
	/**
	 * This class never parses questionOrder. Whatever format it has is kept as text.
	 */
	private String questionOrder;
	/**
	 * weight reads 0 and date reads null until they are set.
	 */
	private float weight;
	private Date date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicDescription() {
		return topicDescription;
	}

	public void setTopicDescription(String topicDescription) {
		this.topicDescription = topicDescription;
	}

	public String getQuestionOrder() {
		return questionOrder;
	}

	public void setQuestionOrder(String questionOrder) {
		this.questionOrder = questionOrder;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
