/*
 * Stores and reads FAQ topics and questions in a relational database through plain JDBC over a
 * DataSource. Each method borrows a connection from Spring's DataSourceUtils, runs one of the SQL
 * constants below, maps result rows into Topic or Question objects and hands the connection back.
 * The datasource field starts as null and is supplied through setDatasource, so it has to be set
 * before any query method runs. Read methods log SQL failures and return whatever they had
 * collected, while write methods log and rethrow. getActiveFAQs combines the topic and per-topic
 * question queries into groups whose question order follows each topic's questionorder column.
 */
package eu.bratavex.espas.gui.server;

import eu.bratavex.espas.gui.shared.ActiveTopicQuestions;
import eu.bratavex.espas.gui.shared.Question;
import eu.bratavex.espas.gui.shared.Topic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * When this bean is called through a Spring transactional proxy, each public method runs in a
 * read-write transaction. DataSourceUtils then returns that transaction's bound connection, and a
 * RuntimeException thrown by a write method marks the transaction for rollback.
 */
@Transactional(readOnly = false)
public class FAQServiceCore {
	/**
	 * Shared by every method as the source of connections, and set only through setDatasource.
	 */
	private DataSource datasource = null;
	private static Logger logger = Logger.getLogger(FAQServiceCore.class);
	
	/**
	 * Uses select *, so getTopics reads the raw column names (date, weight) rather than the
	 * aliases used by the join queries.
	 */
	private static final String GET_TOPICS = 
			"select * from topic order by weight desc;";

	private static final String INSERT_TOPIC = 
			 "insert into topic (name, description, weight, questionorder) values (?, ?, ?, ?);";

	private static final String UPDATE_TOPIC = 
			"update topic set name = ?, description = ?, weight = ?, questionorder = ? where topicid = ? ;";
	private static final String DELETE_TOPIC = 
			"delete from topic where topicid = ? ;";
	/**
	 * Stores an ordering key for a topic. getActiveFAQs compares it with "weight", and any other
	 * value selects hit-count ordering.
	 */
	private static final String SET_QUESTION_ORDER = 
			"update topic set questionorder = ? where topicid = ? ;";
	/**
	 * Columns are aliased because faq and topic both have date and weight columns; the aliases
	 * keep them apart, e.g. faqdate versus topicdate. Because this is an inner join, only
	 * questions whose topic value matches an existing topicid are returned. Rows are grouped by
	 * topic, heaviest question first.
	 */
	private static final String GET_QUESTIONS = 
			"select f.faqid as faqid, f.question as question, f.answer as answer, f.date as faqdate, f.active as active, f.weight as questionweight, f.hitcount as hitcount, t.topicid as topicid, t.name as name, t.description as description, t.weight as topicweight, t.questionorder as questionorder, t.date as topicdate from faq as f join topic t on f.topic=t.topicid order by topicid, questionweight desc;";
	
	/**
	 * Same join and aliases as GET_QUESTIONS, limited to one topic by the bound id.
	 */
	private static final String GET_QUESTIONS_BY_ID = 
			"select f.faqid as faqid, f.question as question, f.answer as answer, f.date as faqdate, f.active as active, f.weight as questionweight, f.hitcount as hitcount, t.topicid as topicid, t.name as name, t.description as description, t.weight as topicweight, t.questionorder as questionorder, t.date as topicdate from faq as f join topic t on f.topic=t.topicid where f.topic = ? order by topicid, questionweight desc;";
	
	private static final String INSERT_QUESTION = 
			"insert into faq (question, answer, topic, weight) values (?, ?, ?, ?);";

	private static final String UPDATE_QUESTION = 
			"update faq set question = ?, answer = ?, topic = ?, weight = ? where faqid = ? ;";
	
	private static final String DELETE_QUESTION = 
			"delete from faq where faqid = ? ;";
	/**
	 * The flag value is fixed in the SQL, so only the faq id is bound.
	 */
	private static final String SET_QUESTION_ACTIVE = 
			"update faq set active = true where faqid = ? ;";
	private static final String SET_QUESTION_INACTIVE = 
			"update faq set active = false where faqid = ? ;";
	
	/**
	 * The database adds one to the stored value in a single statement, so the current count never
	 * has to be read first.
	 */
	private static final String INCREMENT_QUESTION_HIT_COUNT = 
			"update faq set hitcount = hitcount + 1 where faqid = ? ;";
	
	/**
	 * Selects only active questions of one topic and no topic columns, so the caller attaches its
	 * own Topic object to each row.
	 */
	private static final String GET_ACTIVE_FAQS_BY_HITS = 
			"select f.faqid as faqid, f.question as question, f.answer as answer, f.date as faqdate, f.active as active, f.weight as questionweight, f.hitcount as hitcount from faq as f where f.active=true and f.topic=? order by f.hitcount desc";
	
	private static final String GET_ACTIVE_FAQS_BY_WEIGHT = 
			"select f.faqid as faqid, f.question as question, f.answer as answer, f.date as faqdate, f.active as active, f.weight as questionweight, f.hitcount as hitcount from faq as f where f.active=true and f.topic=? order by f.weight desc";
	
	/**
	 * Keeps only topics that have at least one active question. It sorts by weight ascending,
	 * unlike GET_TOPICS, which sorts descending.
	 */
	public static final String GET_ACTIVE_TOPICS = 
			"select t.topicid as topicid, t.name as name, t.description as description, t.weight as topicweight, t.questionorder as questionorder, t.date as topicdate from topic t where exists (select 1 from faq f where f.active=true and f.topic=t.topicid) order by t.weight";
	
	/**
	 * Get all Topics as a list of Topic elements, ordered by weight
	 * @return all Topics
	 */
	public List<Topic> getTopics() {
		// Created before the try so that the method returns a list even when the query fails; that
		// list is empty if the failure comes before the first row.
		List<Topic> topics = new ArrayList<Topic>();	
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(GET_TOPICS);
			// Get Topics
			ResultSet rs = stmt.executeQuery();			
			while (rs.next()) {//Move one row forward
				//Topic
				Topic topic = new Topic();
				// The columns are read by the table's own names because GET_TOPICS selects *
				// without aliases.
				topic.setId(rs.getInt("topicid"));
				topic.setTopicName(rs.getString("name"));
				topic.setTopicDescription(rs.getString("description"));
				topic.setDate(rs.getTimestamp("date"));
				topic.setWeight(rs.getFloat("weight"));
				topic.setQuestionOrder(rs.getString("questionorder"));
				topics.add(topic);
			}			
			//Close resources
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			// The exception is not rethrown, so a caller cannot tell a database failure from a
			// table with no topics.
			logger.error("Failed to get valid topics", e);
		}
		return topics;
	}

	/**
	 * Insert topic
	 * @param topic
	 */
	public void insertTopic(Topic topic){
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(INSERT_TOPIC);
			// Parameters follow the placeholder order of INSERT_TOPIC: name, description, weight,
			// questionorder. topicid and date are not set here.
			stmt.setString(1, topic.getTopicName());
			stmt.setString(2, topic.getTopicDescription());
			stmt.setFloat(3, topic.getWeight());
			stmt.setString(4, topic.getQuestionOrder());
			// Failures are logged and rethrown unchecked, so the caller sees the error.
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to insert topic", e);
			throw new RuntimeException("Failed to insert topic", e);
		}
	}

	/**
	 * Update topic
	 * @param topic
	 */
	public void updateTopic(Topic topic) {
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(UPDATE_TOPIC);
			stmt.setString(1, topic.getTopicName());
			stmt.setString(2, topic.getTopicDescription());
			stmt.setFloat(3, topic.getWeight());
			stmt.setString(4, topic.getQuestionOrder());
			// The fifth placeholder is the where-clause id, so it selects the row to change; the
			// other four overwrite that row's columns.
			stmt.setInt(5, topic.getId());
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to update topic", e);
			throw new RuntimeException("Failed to update topic", e);
		}
	}


	
	/**
	 * Delete topic given by id
	 * @param topicId topic id 
	 */
	public void deleteTopic(String topicId) {
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(DELETE_TOPIC);
			// Integer.parseInt turns "12" into 12. A null or non-numeric id throws
			// NumberFormatException, which is not an SQLException, so it skips this catch and is
			// not logged here.
			stmt.setInt(1, Integer.parseInt(topicId));
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to delete topic", e);
			throw new RuntimeException("Failed to delete topic", e);
		}
	}

	/**
	 * Set sorting of topic's questions by weight
	 * @param topicId topic id
	 */
	public void setWeightQuestionOrder(String topicId) {
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(SET_QUESTION_ORDER);
			// This literal is the exact value that getActiveFAQs tests for to choose ordering by
			// weight.
			stmt.setString(1, "weight");
			stmt.setInt(2, Integer.parseInt(topicId));
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to update weight question order for topic", e);
			throw new RuntimeException("Failed to update weight question order for topic", e);
		}
	}

	/**
	 * Set sorting of topic's questions by hit count
	 * @param topicId topic id
	 */
	public void setHitCountQuestionOrder(String topicId) {
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(SET_QUESTION_ORDER);
			// getActiveFAQs only checks for "weight", so this value takes effect simply by being
			// different from it.
			stmt.setString(1, "hitCount");
			stmt.setInt(2, Integer.parseInt(topicId));
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to update hit count question order for topic", e);
			throw new RuntimeException("Failed to update hit count question order for topic", e);
		}
		
	}

	/**
	 * Get all questions
	 * @return questions
	 */
	public List<Question> getQuestions() {
		// Returned even when the query fails, in which case it holds the rows read before the
		// failure.
		List<Question> questions = new ArrayList<Question>();	
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(GET_QUESTIONS);
			// Get Valid Questions
			ResultSet rs = stmt.executeQuery();			
			while (rs.next()) {//Move one row forward
				// Every row builds a fresh Question and Topic, so two questions of the same topic
				// hold separate Topic objects with equal values.
				Question question = new Question();
				question.setId(rs.getInt("faqid"));
				question.setQuestion(rs.getString("question"));
				question.setAnswer(rs.getString("answer"));
				question.setDate(rs.getTimestamp("faqdate"));
				question.setIsActive(rs.getBoolean("active"));
				question.setWeight(rs.getFloat("questionweight"));
				question.setHitCount(rs.getInt("hitcount"));

				Topic topic = new Topic();
				topic.setId(rs.getInt("topicid"));
				topic.setTopicName(rs.getString("name"));
				topic.setTopicDescription(rs.getString("description"));
				topic.setDate(rs.getTimestamp("topicdate"));
				topic.setWeight(rs.getFloat("topicweight"));
				topic.setQuestionOrder(rs.getString("questionorder"));
				
				question.setTopic(topic);
				
				questions.add(question);
			}			
			//Close resources
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			// Logged only. The caller gets a partial or empty list instead of an error.
			logger.error("Failed to get valid questions", e);
		}
		return questions;
	}

	/**
	 * Get all questions of the topic given by id
	 * @param topicId topic id
	 * @return list of questions
	 */
	public List<Question> getQuestionsById(String topicId) {
		List<Question> questions = new ArrayList<Question>();	
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(GET_QUESTIONS_BY_ID);
			// Binds the single placeholder in the where clause. A non-numeric id throws before the
			// query runs.
			stmt.setInt(1, Integer.parseInt(topicId));
			// Get Valid Questions
			ResultSet rs = stmt.executeQuery();			
			while (rs.next()) {//Move one row forward
				Question question = new Question();
				question.setId(rs.getInt("faqid"));
				question.setQuestion(rs.getString("question"));
				question.setAnswer(rs.getString("answer"));
				question.setDate(rs.getTimestamp("faqdate"));
				question.setIsActive(rs.getBoolean("active"));
				question.setWeight(rs.getFloat("questionweight"));
				question.setHitCount(rs.getInt("hitcount"));

				Topic topic = new Topic();
				topic.setId(rs.getInt("topicid"));
				topic.setTopicName(rs.getString("name"));
				topic.setTopicDescription(rs.getString("description"));
				topic.setDate(rs.getTimestamp("topicdate"));
				topic.setWeight(rs.getFloat("topicweight"));
				topic.setQuestionOrder(rs.getString("questionorder"));
				
				question.setTopic(topic);
				
				questions.add(question);
			}			
			//Close resources
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			// As in getQuestions, the failure is logged and the rows collected so far are
			// returned.
			logger.error("Failed to get valid questions", e);
		}
		return questions;
	}
	
	/**
	 * Insert question
	 * @param question
	 */
	public void insertQuestion(Question question){
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(INSERT_QUESTION);
			stmt.setString(1, question.getQuestion());
			stmt.setString(2, question.getAnswer());
			// Only the topic's id is stored, and question.getTopic() must not be null for this
			// call to succeed.
			stmt.setInt(3, question.getTopic().getId());
			stmt.setFloat(4, question.getWeight());
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to insert question", e);
			throw new RuntimeException("Failed to insert question", e);
		}
	}

	/**
	 * Update question
	 * @param question question to update
	 */
	public void updateQuestion(Question question) {
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(UPDATE_QUESTION);
			stmt.setString(1, question.getQuestion());
			stmt.setString(2, question.getAnswer());
			stmt.setInt(3, question.getTopic().getId());
			stmt.setFloat(4, question.getWeight());
			// The fifth placeholder is the faq id in the where clause; the first four overwrite
			// question, answer, topic and weight.
			stmt.setInt(5, question.getId());
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to update question", e);
			throw new RuntimeException("Failed to update question", e);
		}
	}
	
	/**
	 * Delete question
	 * @param questionId
	 */
	public void deleteQuestion(String questionId) {
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(DELETE_QUESTION);
			// Parsed the same way as in deleteTopic; an id such as "7" becomes 7.
			stmt.setInt(1, Integer.parseInt(questionId));
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to delete question", e);
			throw new RuntimeException("Failed to delete question", e);
		}
		
	}


	/**
	 * Set question active
	 * @param questionId
	 */
	public void setQuestionActive(String questionId) {
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(SET_QUESTION_ACTIVE);
			// An id that matches no row updates nothing and raises no error.
			stmt.setInt(1, Integer.parseInt(questionId));
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to set question active", e);
			throw new RuntimeException("Failed to set question active", e);
		}
		
	}


	/**
	 * Set question inactive
	 * @param questionId
	 */
	public void setQuestionInactive(String questionId) {
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(SET_QUESTION_INACTIVE);
			stmt.setInt(1, Integer.parseInt(questionId));
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to set question inactive", e);
			throw new RuntimeException("Failed to set question inactive", e);
		}		
	}


	/**
	 * Increment question hit count
	 * @param questionId
	 */
	public void incrementQuestionHitCount(String questionId) {
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(INCREMENT_QUESTION_HIT_COUNT);
			// Called once per counted view; each call adds exactly one to hitcount.
			stmt.setInt(1, Integer.parseInt(questionId));
			stmt.executeUpdate();
			
			//Close resources
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to increment question hit count", e);
			throw new RuntimeException("Failed to increment question hit count", e);
		}
	}

	
	/**
	 * Get all active questions with topic list
	 * @return active questions grouped by topic
	 */
	public List<ActiveTopicQuestions> getActiveFAQs() {
		// Ends up with one entry per active topic, in the order built below.
		List<ActiveTopicQuestions> activeTopicQuestionsList = new ArrayList<ActiveTopicQuestions>();
		// A LinkedHashMap, so iterating it later gives the topics in the order the query returned
		// them.
		Map<Integer, Topic> topicsMap = new LinkedHashMap<Integer, Topic>();
		// Used only for lookups by topic id, so its iteration order does not matter.
		Map<Integer, List<Question>> questionsByTopicMap = new HashMap<Integer, List<Question>>();
		try {
			// Open database connection
			Connection con = DataSourceUtils.getConnection(datasource);
			// Prepare SQL
			PreparedStatement stmt = con.prepareStatement(GET_ACTIVE_TOPICS);
						
			// Get Active topics
			ResultSet rs = stmt.executeQuery();			
			while (rs.next()) {//Move one row forward
				//Topic
				Topic topic = new Topic();
				topic.setId(rs.getInt("topicid"));
				topic.setTopicName(rs.getString("name"));
				topic.setTopicDescription(rs.getString("description"));
				topic.setDate(rs.getTimestamp("topicdate"));
				topic.setWeight(rs.getFloat("topicweight"));
				topic.setQuestionOrder(rs.getString("questionorder"));
				
				topicsMap.put(topic.getId(), topic);
				// Creating an empty list for each topic up front means the get() in the question
				// loop never returns null.
				questionsByTopicMap.put(topic.getId(), new ArrayList<Question>());
			}
			//Close resources
			rs.close();
			// stmt and rs are reused for the per-topic queries; the connection stays open until
			// the end of the method.
			stmt.close();
					
			// Get Valid Questions
			for (Topic topic : topicsMap.values()) {				
				// Order questions by the topic's question order
				if (topic.getQuestionOrder().equals("weight")) 
					stmt = con.prepareStatement(GET_ACTIVE_FAQS_BY_WEIGHT);
				else
					stmt = con.prepareStatement(GET_ACTIVE_FAQS_BY_HITS);
				// Runs one question query per topic, so with 3 active topics the method makes 4
				// queries in all.
				stmt.setInt(1, topic.getId());
				rs = stmt.executeQuery();
				while (rs.next()) {//Move one row forward
					Question question = new Question();
					question.setId(rs.getInt("faqid"));
					question.setQuestion(rs.getString("question"));
					question.setAnswer(rs.getString("answer"));
					question.setDate(rs.getTimestamp("faqdate"));
					question.setIsActive(rs.getBoolean("active"));
					question.setWeight(rs.getFloat("questionweight"));
					question.setHitCount(rs.getInt("hitcount"));
					// Every question here shares the one Topic object held in topicsMap, unlike
					// getQuestions, which builds a Topic per row.
					question.setTopic(topic);
					
					// Appends in the query's order, so each list keeps the order by weight or by
					// hit count chosen for its topic.
					questionsByTopicMap.get(topic.getId()).add(question);
				}			
				//Close resources
				rs.close();
				stmt.close();
			}
			// Output order is the weight order of GET_ACTIVE_TOPICS (insertion order of topicsMap).
			for (int topicId : topicsMap.keySet()) {
				ActiveTopicQuestions activeTopicQuestions = new ActiveTopicQuestions();
				activeTopicQuestions.setTopic(topicsMap.get(topicId));
				activeTopicQuestions.setQuestionList(questionsByTopicMap.get(topicId));
				activeTopicQuestionsList.add(activeTopicQuestions);
			}
			// The connection is released only after every topic's questions have been read.
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			// Nothing is rethrown, and groups added before the failure are still returned.
			logger.error("Failed to get active FAQs", e);
		}
		return activeTopicQuestionsList;
	}
	
	/**
	 * Returns the same DataSource that the query methods use for their connections.
	 */
	public DataSource getDatasource() {
		return datasource;
	}

	/**
	 * Must be called before the query methods, as every one of them gets its connection from this
	 * DataSource.
	 */
	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}

}
