/*
 * Turns rows from a JDBC query into catalogue resources for one type and date range, a page at a
 * time. getResources opens a connection, counts every matching row by running the full statement,
 * then runs it again with a paging clause for the database. In both runs the from and to dates are
 * bound at the positions the Query gives. Each row becomes XML and then a resource. The statement
 * and query must be set first, and the two count getters read the fields that these runs fill.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

import eu.bratavex.espas.catalogueservice.EspasResource;
import eu.bratavex.espas.jdbc.configuration.Query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class JDBCResourceIterator implements eu.bratavex.espas.catalogueservice.ResourceIterator {

	private static Logger logger = Logger.getLogger(JDBCResourceIterator.class);

	static {
		logger.setLevel(Level.ALL);
	}

	private String statement = null;
	private Query query = null;
	private String type = null;
	private Date from = null;
	private Date to = null;
	/**
	 * Opened again on each getResources call and shared with setTotalResourceCount, which needs it
	 * to be open.
	 */
	private Connection conn;
	private Integer count = null;
	/**
	 * Grows by one for each row across all getResources calls and is never reset.
	 */
	private int currentCount = 0;

	public JDBCResourceIterator(String type, Date from, Date to) {
		this.type = type;
		this.from = from;
		this.to = to;
		count = 0;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	@Override
	public Collection<EspasResource> getResources(int start, int count) {

		LinkedList<EspasResource> res = new LinkedList<EspasResource>();
		
		try {
			conn = JDBCDataProvider.getConnection();

			// count number of resources
			setTotalResourceCount();

			// create and setup statement
			PreparedStatement preparedStatement;
			// Matches the database name by substring, ignoring case. Paging placeholders come
			// after the statement's own input parameters: with two inputs, the Postgres offset is
			// parameter 3, while MySQL's start and count are parameters 3 and 4. Postgres caps
			// rows with setMaxRows, and any other database gets no paging.
			if (query.getDatabase().toLowerCase().contains("postgres")) {
				preparedStatement = conn.prepareStatement(statement + " offset ?;");
				preparedStatement.setInt(query.getInputParameters().size() + 1, start);
				preparedStatement.setMaxRows(count);
			}
			else if (query.getDatabase().toLowerCase().contains("mysql")) {
				preparedStatement = conn.prepareStatement(statement + " limit ?,?;");
				preparedStatement.setInt(query.getInputParameters().size() + 1, start);
				preparedStatement.setInt(query.getInputParameters().size() + 2, count);
			} 

			else preparedStatement = conn.prepareStatement(statement);
			
			preparedStatement.setDate(query.getInputParameter("from").getOrder(), new java.sql.Date(from.getTime()));
			preparedStatement.setDate(query.getInputParameter("to").getOrder(), new java.sql.Date(to.getTime()));

			// execute statement
			ResultSet rs = preparedStatement.executeQuery();
			
			// produce result xml
			while(rs.next()) {
				currentCount++;
				String xml = JDBCDataProvider.createXml(query, rs);
				// Only the first resource parsed from each row's XML is kept.
				res.add(EspasResource.readResources(xml).get(0));
			}

			rs.close();
			preparedStatement.close();
			conn.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (conn != null) try { conn.close(); } catch (SQLException e) { }
		}

		return res;
		
	}

	@Override
	public void getResources(int start, int count, eu.bratavex.espas.catalogueservice.ResourceCollector collector) {

	}

	/**
	 * Runs the unpaged statement and counts its rows one by one. If an SQL error occurs, count
	 * keeps the number reached so far.
	 */
	private void setTotalResourceCount() {
		PreparedStatement preparedStatement = null;
		try {
			count = 0;
			preparedStatement = conn.prepareStatement(statement);

			preparedStatement.setDate(query.getInputParameter("from").getOrder(), new java.sql.Date(from.getTime()));
			preparedStatement.setDate(query.getInputParameter("to").getOrder(), new java.sql.Date(to.getTime()));

			ResultSet rs = preparedStatement.executeQuery();
			while(rs.next()) count++;

			rs.close();
			preparedStatement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (preparedStatement != null) try { preparedStatement.close(); } catch (SQLException e) { }
		}
	}

	@Override
	public int getTotalResourceCount() {
		return count;
	}

	@Override
	public int getResourceCount() {
		return currentCount;
	}
}
