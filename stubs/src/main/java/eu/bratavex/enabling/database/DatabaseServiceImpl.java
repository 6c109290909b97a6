/*
 * Stand-in for the maker's database service (no registry serves it): XML records in, SQL rows out,
 * through JDBC on the DataSource that each database name maps to (property "dataSources").
 *
 * Import (importFromList, importFromEPR): each record is transformed with the given XSLT (none: the
 * record is used as it is); every ROW element of the result, at any depth, is one statement. All
 * records of one call are written in one transaction; any failure rolls it back and the call returns
 * false.
 *   <ROWS>
 *     <ROW table="download.providerjob" operation="update">
 *       <FIELD name="jobid" key="true">42</FIELD>
 *       <FIELD name="status">COMPLETED</FIELD>
 *       <FIELD name="expirationdate" null="true"/>
 *     </ROW>
 *   </ROWS>
 *   table      a table name, optionally schema-qualified
 *   operation  insert (the default): INSERT of all fields;
 *              update: UPDATE of the fields without key="true", WHERE every key field equals its value;
 *              save: update, then insert when no row was updated;
 *              delete: DELETE WHERE every key field equals its value
 *   FIELD      name = column; text = value, handed to the database untyped so that it converts the text
 *              to the column's type (e.g. 2013-05-01T12:00:00Z for a timestamp, WKT for a geometry);
 *              null="true" = SQL NULL
 *
 * Query (searchSQL): runs the SQL and returns the EPR of a closed result set (ResultSetServiceImpl)
 * holding one element per row, in the same ROW/FIELD form without attributes on ROW:
 *   <ROW><FIELD name="status">COMPLETED</FIELD><FIELD name="expirationdate" null="true"/></ROW>
 * FIELD names are the column labels; timestamps are written as java.sql.Timestamp.toString()
 * (yyyy-MM-dd HH:mm:ss.f...), other values as JDBC getString().
 */
package eu.bratavex.enabling.database;

import eu.bratavex.api.enabling.DatabaseService;
import eu.bratavex.api.enabling.ResultSetServiceException;
import eu.bratavex.domain.EPR;
import eu.bratavex.enabling.resultset.ResultSetServiceImpl;

import gr.zaltelin.di.driver.enabling.resultset.ResultSet;
import gr.zaltelin.di.driver.enabling.resultset.ResultSetFactory;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DatabaseServiceImpl implements DatabaseService {

    private static final Logger logger = Logger.getLogger(DatabaseServiceImpl.class);

    private static final String NAME = "[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?";

    private Map<String, DataSource> dataSources = Collections.emptyMap();
    private ResultSetServiceImpl resultSetService;
    private ResultSetFactory resultSetFactory;

    @Override
    public boolean importFromList(String dbName, List<String> records, String xslt) {
        try (Connection c = dataSource(dbName).getConnection()) {
            c.setAutoCommit(false);
            try {
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer t = xslt == null ? tf.newTransformer() : tf.newTransformer(new StreamSource(new StringReader(xslt)));
                for (String record : records) {
                    DOMResult rows = new DOMResult();
                    t.transform(new StreamSource(new StringReader(record)), rows);
                    NodeList list = ((Document) rows.getNode()).getElementsByTagName("ROW");
                    for (int i = 0; i < list.getLength(); i++) {
                        write(c, (Element) list.item(i));
                    }
                }
                c.commit();
                return true;
            } catch (Exception e) {
                c.rollback();
                logger.error("Import into " + dbName + " failed", e);
                return false;
            }
        } catch (SQLException | RuntimeException e) {
            logger.error("Import into " + dbName + " failed", e);
            return false;
        }
    }

    @Override
    public boolean importFromEPR(String dbName, EPR epr, String xslt) {
        List<String> records;
        try {
            ResultSet<String> rs = resultSetFactory.createResultSet(epr);
            records = rs.size() > 0 ? rs.get(1, rs.size()) : new ArrayList<String>();
            rs.close();
        } catch (ResultSetServiceException e) {
            logger.error("Import into " + dbName + " failed", e);
            return false;
        }
        return importFromList(dbName, records, xslt);
    }

    @Override
    public EPR searchSQL(String dbName, String sql) {
        List<String> rows = new ArrayList<String>();
        try (Connection c = dataSource(dbName).getConnection(); Statement s = c.createStatement(); java.sql.ResultSet rs = s.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                StringBuilder row = new StringBuilder("<ROW>");
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    row.append("<FIELD name=\"").append(escape(md.getColumnLabel(i))).append('"');
                    if (value == null) {
                        row.append(" null=\"true\"/>");
                    } else {
                        row.append('>').append(escape(value instanceof Timestamp ? value.toString() : rs.getString(i))).append("</FIELD>");
                    }
                }
                rows.add(row.append("</ROW>").toString());
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Query on " + dbName + " failed: " + sql, e);
        }
        EPR epr = resultSetService.createPushRS(0, 0);
        try {
            resultSetService.populateRS(epr.getParameter(ResultSetServiceImpl.RS_ID), rows);
            resultSetService.closeRS(epr.getParameter(ResultSetServiceImpl.RS_ID));
        } catch (ResultSetServiceException e) {
            throw new IllegalStateException(e);
        }
        return epr;
    }

    private void write(Connection c, Element row) throws SQLException {
        String table = name(row.getAttribute("table"));
        String operation = row.getAttribute("operation").isEmpty() ? "insert" : row.getAttribute("operation");
        List<String> columns = new ArrayList<String>(), values = new ArrayList<String>();
        List<String> keys = new ArrayList<String>(), keyValues = new ArrayList<String>();
        NodeList fields = row.getElementsByTagName("FIELD");
        for (int i = 0; i < fields.getLength(); i++) {
            Element f = (Element) fields.item(i);
            String value = "true".equals(f.getAttribute("null")) ? null : f.getTextContent();
            boolean key = "true".equals(f.getAttribute("key"));
            (key ? keys : columns).add(name(f.getAttribute("name")));
            (key ? keyValues : values).add(value);
        }
        List<String> all = new ArrayList<String>(columns), allValues = new ArrayList<String>(values);
        all.addAll(keys);
        allValues.addAll(keyValues);
        String where = keys.isEmpty() ? "" : " WHERE " + String.join(" = ? AND ", keys) + " = ?";
        String insert = "INSERT INTO " + table + " (" + String.join(", ", all) + ") VALUES (" + String.join(", ", Collections.nCopies(all.size(), "?")) + ")";
        switch (operation) {
        case "insert":
            execute(c, insert, allValues);
            break;
        case "update":
        case "save":
            String update = "UPDATE " + table + " SET " + String.join(" = ?, ", columns) + " = ?" + where;
            if (execute(c, update, allValues) == 0 && operation.equals("save")) {
                execute(c, insert, allValues);
            }
            break;
        case "delete":
            execute(c, "DELETE FROM " + table + where, keyValues);
            break;
        default:
            throw new SQLException("Unknown ROW operation " + operation);
        }
    }

    private static int execute(Connection c, String sql, List<String> values) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, values.get(i), Types.OTHER);
            }
            return ps.executeUpdate();
        }
    }

    private static String name(String name) throws SQLException {
        if (!name.matches(NAME)) {
            throw new SQLException("Not a table or column name: " + name);
        }
        return name;
    }

    private DataSource dataSource(String dbName) {
        DataSource ds = dataSources.get(dbName);
        if (ds == null) {
            throw new IllegalArgumentException("Unknown database " + dbName);
        }
        return ds;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public Map<String, DataSource> getDataSources() {
        return dataSources;
    }

    public void setDataSources(Map<String, DataSource> dataSources) {
        this.dataSources = dataSources;
    }

    public ResultSetServiceImpl getResultSetService() {
        return resultSetService;
    }

    public void setResultSetService(ResultSetServiceImpl resultSetService) {
        this.resultSetService = resultSetService;
    }

    public ResultSetFactory getResultSetFactory() {
        return resultSetFactory;
    }

    public void setResultSetFactory(ResultSetFactory resultSetFactory) {
        this.resultSetFactory = resultSetFactory;
    }
}
