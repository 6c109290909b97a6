/*
 * Stand-in for the outside server of the SOS service's hqi data provider (a query interface that
 * answers VOTables), which cannot be had here. GET ?SELECT=<columns>&FROM=<table>
 * [&SQLWHERE=<column> BETWEEN '<start>' AND '<end>'] answers the rows of a table of this app's
 * database as a VOTable 1.1, times written as yyyy-MM-dd'T'HH:mm:ss. Written from its only caller,
 * HqiSOSDataProvider: only the query form that the provider's settings use.
 */
package eu.bratavex.espas.stubs;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.springframework.web.HttpRequestHandler;

public class HqiServer implements HttpRequestHandler {

	private static final Logger logger = Logger.getLogger(HqiServer.class);
	/** Column or table names, comma-separated. */
	static final Pattern NAMES = Pattern.compile("\\w+(\\.\\w+)?(\\s*,\\s*\\w+(\\.\\w+)?)*");
	private static final Pattern WHERE = Pattern.compile("\\s*(\\w+)\\s+BETWEEN\\s+'([^']*)'\\s+AND\\s+'([^']*)'\\s*", Pattern.CASE_INSENSITIVE);

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private DataSource dataSource;

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String select = req.getParameter("SELECT");
		String from = req.getParameter("FROM");
		String where = req.getParameter("SQLWHERE");
		Matcher between = where == null ? null : WHERE.matcher(where);
		if (select == null || from == null || !NAMES.matcher(select).matches() || !NAMES.matcher(from).matches()
				|| (between != null && !between.matches())) {
			resp.sendError(400, "Unsupported query");
			return;
		}
		String sql = "select " + select + " from " + from + (between == null ? "" : " where " + between.group(1) + " between ? and ? order by " + between.group(1));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VOTABLE xmlns=\"http://www.ivoa.net/xml/VOTable/v1.1\" version=\"1.1\">\n<RESOURCE>\n<TABLE name=\"")
				.append(StringEscapeUtils.escapeXml(from)).append("\">\n");
		Connection conn = null;
		try {
			conn = dataSource.getConnection();
			PreparedStatement stmt = conn.prepareStatement(sql);
			if (between != null) {
				stmt.setTimestamp(1, Timestamp.valueOf(between.group(2)));
				stmt.setTimestamp(2, Timestamp.valueOf(between.group(3)));
			}
			ResultSet rs = stmt.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				xml.append("<FIELD name=\"").append(metaData.getColumnLabel(i)).append("\" datatype=\"char\" arraysize=\"*\"/>\n");
			}
			xml.append("<DATA>\n<TABLEDATA>\n");
			while (rs.next()) {
				xml.append("<TR>");
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					String text = value instanceof Timestamp ? TIME.format(((Timestamp) value).toLocalDateTime()) : value == null ? "" : value.toString();
					xml.append("<TD>").append(StringEscapeUtils.escapeXml(text)).append("</TD>");
				}
				xml.append("</TR>\n");
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			logger.error("Query " + sql + " failed", e);
			resp.sendError(400, e.getMessage());
			return;
		} catch (IllegalArgumentException e) {
			resp.sendError(400, "Not a time: " + e.getMessage());
			return;
		} finally {
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {
				logger.error("Closing the connection failed", e);
			}
		}
		xml.append("</TABLEDATA>\n</DATA>\n</TABLE>\n</RESOURCE>\n</VOTABLE>\n");
		resp.setContentType("text/xml");
		resp.setCharacterEncoding("UTF-8");
		resp.getWriter().write(xml.toString());
	}
}
