/*
 * Holds one question and answer entry as a GWT-serialisable bean, together with its topic, a float
 * weight, a date, a hit count and an active flag. Each field has a plain getter and setter with no
 * checks.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * One FAQ question with its answer, topic, weight and hit count.
 */
public class Question implements IsSerializable {

	/**
	 * An int that starts at 0 until set.
	 */
	private int id;
	private String question;
	private String answer;
	private Topic topic;
	/**
	 * Accepts any float value; no range is enforced here.
	 */
	private float weight;
	private Date date;
	/**
	 * Starts at 0; nothing in this class increments it, so callers set the new count themselves.
	 */
	private int hitCount;
	private boolean isActive;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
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

	public int getHitCount() {
		return hitCount;
	}

	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}

	/**
	 * The getter is named getIsActive rather than isActive, and the flag is false until set.
	 */
	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}
}
