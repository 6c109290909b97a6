/*
 * Reads and writes the message table over JDBC through a DataSource, with each connection taken
 * and released through DataSourceUtils. The two read methods log an SQLException and return
 * whatever rows were collected. Insert, update and delete log it and rethrow it wrapped in a
 * RuntimeException. The class-level @Transactional applies only when the bean is called through a
 * Spring proxy.
 */
package eu.bratavex.espas.gui.server;

import eu.bratavex.espas.gui.shared.Message;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * The news / announcements of the home page (table message).
 */
@Transactional(readOnly = false)
public class MessageServiceCore {
	/**
	 * Null until setDatasource runs, and every method needs it set.
	 */
	private DataSource datasource = null;
	private static Logger logger = Logger.getLogger(MessageServiceCore.class);

	/**
	 * A message is valid from validfrom to validto; an empty bound is open. Newest first.
	 */
	private static final String GET_VALID_MESSAGES =
			"select message from message where (validfrom is null or validfrom <= now()) and (validto is null or validto >= now()) order by validfrom desc nulls last, id desc;";
	/**
	 * Sorted by id descending, so the highest id comes first.
	 */
	private static final String GET_MESSAGES =
			"select * from message order by id desc;";
	private static final String INSERT_MESSAGE =
			"insert into message (message, validfrom, validto) values (?, ?, ?);";
	private static final String UPDATE_MESSAGE =
			"update message set message = ?, validfrom = ?, validto = ? where id = ? ;";
	private static final String DELETE_MESSAGE =
			"delete from message where id = ? ;";

	/**
	 * Get the texts of the messages valid now
	 * @return the texts, newest first
	 */
	public List<String> getValidMessages() {
		List<String> messages = new ArrayList<String>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(GET_VALID_MESSAGES);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				messages.add(rs.getString("message"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			// The exception is not rethrown, so an empty list can mean either no rows or a failed
			// query.
			logger.error("Failed to get valid messages", e);
		}
		return messages;
	}

	/**
	 * Get all messages
	 * @return all messages, newest first
	 */
	public List<Message> getMessages() {
		List<Message> messages = new ArrayList<Message>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(GET_MESSAGES);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Message message = new Message();
				message.setId(rs.getString("id"));
				message.setMessage(rs.getString("message"));
				// getTimestamp returns null for an open bound, and that null is kept on the
				// Message.
				message.setValidFrom(rs.getTimestamp("validfrom"));
				message.setValidTo(rs.getTimestamp("validto"));
				messages.add(message);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to get messages", e);
		}
		return messages;
	}

	/**
	 * Insert message
	 * @param message
	 */
	public void insertMessage(Message message) {
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(INSERT_MESSAGE);
			stmt.setString(1, message.getMessage());
			// toTimestamp keeps a missing bound null, so an open validity end is stored as SQL
			// NULL, which the valid-messages query treats as unbounded.
			stmt.setTimestamp(2, toTimestamp(message.getValidFrom()));
			stmt.setTimestamp(3, toTimestamp(message.getValidTo()));
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to insert message", e);
			// Unlike the reads, a failed write reaches the caller.
			throw new RuntimeException("Failed to insert message", e);
		}
	}

	/**
	 * Update message
	 * @param message
	 */
	public void updateMessage(Message message) {
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(UPDATE_MESSAGE);
			stmt.setString(1, message.getMessage());
			stmt.setTimestamp(2, toTimestamp(message.getValidFrom()));
			stmt.setTimestamp(3, toTimestamp(message.getValidTo()));
			// The id arrives as a String and is parsed here; text that is not a number throws
			// NumberFormatException, which this catch does not handle.
			stmt.setInt(4, Integer.parseInt(message.getId()));
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to update message", e);
			throw new RuntimeException("Failed to update message", e);
		}
	}

	/**
	 * Delete message
	 * @param messageId
	 */
	public void deleteMessage(String messageId) {
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(DELETE_MESSAGE);
			// Same parsing as in the update, so an id that is not numeric fails before the
			// statement runs.
			stmt.setInt(1, Integer.parseInt(messageId));
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Failed to delete message", e);
			throw new RuntimeException("Failed to delete message", e);
		}
	}

	private static Timestamp toTimestamp(Date date) {
		// Copies the millisecond value into a Timestamp and maps null to null, so callers can pass
		// open bounds straight through.
		return date == null ? null : new Timestamp(date.getTime());
	}

	public DataSource getDatasource() {
		return datasource;
	}

	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}
}
