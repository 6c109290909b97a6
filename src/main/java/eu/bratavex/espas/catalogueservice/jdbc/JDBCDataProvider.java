/*
 * Serves catalogue resources from a relational database. init unmarshals a JDBCConfiguration from
 * the classpath path given to setConfigurationPath. Each lookup then picks a configured query by
 * resource type and query kind, binds its inputs, and turns each result row into XML by filling a
 * per-type StringTemplate. A row value comes from a result column, then a query static, then a
 * configuration static. The setters and init must run before either lookup, because conf,
 * datasource and baseDir are used without checks.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

import eu.bratavex.espas.ESPASIdentifier;
import eu.bratavex.espas.catalogueservice.EspasDataProvider;
import eu.bratavex.espas.catalogueservice.EspasResource;
import eu.bratavex.espas.catalogueservice.RecordStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import javax.sql.DataSource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.antlr.stringtemplate.StringTemplate;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class JDBCDataProvider implements EspasDataProvider {
	private static Logger logger = Logger.getLogger(JDBCDataProvider.class);

	/**
	 * Directory handed to every RecordStore that getResources creates.
	 */
	private File baseDir = null;
	/**
	 * Set only by init; until then a lookup throws NullPointerException inside its try and returns
	 * null.
	 */
	private JDBCConfiguration conf = null;
	private String configurationPath = null;

	private DataSource datasource = null;

	/**
	 * Runs the CONTENT query of the type with the date range bound to its START_DATE and END_DATE
	 * inputs, and stores one record per row, built from the type's template. Returns null on any
	 * failure or when no CONTENT query is configured for the type.
	 */
	@Override
	public RecordStore getResources(final String resourceType, final Date from, final Date until) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			// valueOf on the upper-cased name throws IllegalArgumentException for an unknown type,
			// which the catch turns into a null result; for example "instrument" selects
			// INSTRUMENT.
			final Query query = conf.getQuery(ResourceType.valueOf(resourceType.toUpperCase()), QueryType.CONTENT);
			if (query == null) {
				return null;
			}
			conn = getConnection();
			stmt = conn.prepareStatement(query.getStatement());
			// The configured orders pick the placeholders: with START_DATE order 1 and END_DATE
			// order 2, from binds to the first ? and until to the second.
			stmt.setTimestamp(query.getInputParameter(InputParameterType.START_DATE).getOrder(), new Timestamp(from.getTime()));
			stmt.setTimestamp(query.getInputParameter(InputParameterType.END_DATE).getOrder(), new Timestamp(until.getTime()));
			final ResultSet rs = stmt.executeQuery();
			// Each call writes into a new store with a fresh random UUID name.
			final RecordStore store = new RecordStore(baseDir, UUID.randomUUID().toString());
			while (rs.next()) {
				// Each row becomes one XML document, and only the first resource parsed from it is
				// appended.
				store.append(EspasResource.readResources(createXml(query, rs)).get(0).getResource());
			}
			// Closed here and again in finally; closing a JDBC statement also closes its result
			// set, which covers the error path.
			rs.close();
			stmt.close();
			return store;
		} catch (Exception e) {
			logger.error("Error reading resources", e);
			return null;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.error("Error closing statement", e);
				}
			}
			close(conn);
		}
	}

	/**
	 * Runs the IDENTITY query of the id's type with the id's local id bound to its ID_LOCAL input;
	 * the first row gives the resource. Returns null when nothing matches or on any failure.
	 */
	@Override
	public EspasResource getResource(final String localId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			// The resource type that ESPASIdentifier.getResourceType takes from the id selects the
			// IDENTITY query, and getLocalId gives the value to bind.
			final Query query = conf.getQuery(ResourceType.valueOf(ESPASIdentifier.getResourceType(localId).toUpperCase()), QueryType.IDENTITY);
			if (query == null) {
				return null;
			}
			conn = getConnection();
			stmt = conn.prepareStatement(query.getStatement());
			stmt.setString(query.getInputParameter(InputParameterType.ID_LOCAL).getOrder(), ESPASIdentifier.getLocalId(localId));
			final ResultSet rs = stmt.executeQuery();
			EspasResource resource = null;
			// Only the first row is used; with no row, resource stays null.
			if (rs.next()) {
				resource = EspasResource.readResources(createXml(query, rs)).get(0);
			}
			rs.close();
			stmt.close();
			return resource;
		} catch (Exception e) {
			logger.error("Error reading resource", e);
			return null;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.error("Error closing statement", e);
				}
			}
			close(conn);
		}
	}

	public void setBaseDir(final File baseDir) {
		this.baseDir = baseDir;
	}

	public void setConfigurationPath(final String configurationPath) {
		this.configurationPath = configurationPath;
	}

	public void setDatasource(final DataSource dataSource) {
		this.datasource = dataSource;
	}	
	
	/**
	 * Must run after setConfigurationPath; any failure is logged and rethrown to the caller.
	 */
	public void init() throws Exception {
		try {
			final JAXBContext ctx = JAXBContext.newInstance(JDBCConfiguration.class);
			final Unmarshaller unmarshaller = ctx.createUnmarshaller();
			conf = (JDBCConfiguration)unmarshaller.unmarshal(Thread.currentThread().getContextClassLoader().getResourceAsStream(configurationPath));
		} catch (Exception e) {
			logger.error("Error reading configuration", e);
			throw e;
		}
	}

	/**
	 * Fills the type's template with every output value the query, its statics or the
	 * configuration's statics give, each set under its constant name and XML-escaped.
	 */
	private String createXml(final Query query, final ResultSet rs) throws SQLException, IOException {
		// A LinkedHashSet drops repeats and keeps first-seen order, so a type listed both as an
		// output and as a static gets only one setAttribute; StringTemplate would gather repeated
		// calls into a list.
		final Set<OutputParameterType> types = new LinkedHashSet<OutputParameterType>();
		for (OutputParameter param : query.getOutputParameters()) {
			types.add(param.getParameter());
		}
		for (StaticParameter param : query.getStaticParameters()) {
			types.add(param.getParameter());
		}
		for (StaticParameter param : conf.getStaticParameters()) {
			types.add(param.getParameter());
		}
		final StringTemplate template = getTemplate(query.getResourceType());
		for (OutputParameterType type : types) {
			final String value = getValue(type, query, rs);
			// A null value, such as a SQL NULL column, is skipped and the attribute stays unset in
			// the template.
			if (value != null) {
				// The key is the constant name, for example INSTRUMENT_TITLE rather than
				// instrument.title, so templates must reference $INSTRUMENT_TITLE$.
				template.setAttribute(type.name(), StringEscapeUtils.escapeXml(value));
			}
		}
		return template.toString();
	}

	/**
	 * The template of a type is the classpath resource templates/&lt;type name&gt;.st beside this
	 * class, with $ATTRIBUTE$ references.
	 */
	StringTemplate getTemplate(final ResourceType resourceType) throws IOException {
		final InputStream in = JDBCDataProvider.class.getResourceAsStream("templates/" + resourceType.getName() + ".st");
		// A type with no template fails here; both lookups catch this and return null.
		if (in == null) {
			throw new UnsupportedOperationException(
					"Identity record creation for " + resourceType + " not yet implemented");
		}
		try {
			return new StringTemplate(IOUtils.toString(in, "UTF-8"));
		} finally {
			// The stream is closed even when reading the template fails.
			in.close();
		}
	}

	private static void close(final Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			logger.error("Error closing connection", e);
		}
	}

	/**
	 * Precedence is the query's output column, then the query's static, then the configuration's
	 * static; the first source that has the type wins, even if its value is null. An order of -1
	 * reads the column by label, and any other order reads by 1-based index, so order 3 reads the
	 * third column.
	 */
	private String getValue(final OutputParameterType type, final Query query, final ResultSet rs) throws SQLException {
		String value = null;
		if (query.getOutputParameter(type) != null) {
			final OutputParameter param = query.getOutputParameter(type);
			if (param.getOrder() != -1) {
				value = rs.getString(param.getOrder());
			} else {
				value = rs.getString(param.getName());
			}
		} else if (query.getStaticParameter(type) != null) {
			value = query.getStaticParameter(type).getValue();
		} else if (conf.getStaticParameter(type) != null) {
			value = conf.getStaticParameter(type).getValue();
		} else {
			logger.warn("parameter " + type.getName() + " not found!");
		}
		return value;
	}

	private Connection getConnection() throws SQLException {
		return datasource.getConnection();
	}


}
