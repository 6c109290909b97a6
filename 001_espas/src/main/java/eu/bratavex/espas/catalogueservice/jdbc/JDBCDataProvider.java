package eu.bratavex.espas.catalogueservice.jdbc;

import eu.bratavex.espas.catalogueservice.EspasDataProvider;
import eu.bratavex.espas.catalogueservice.EspasResource;
import eu.bratavex.espas.catalogueservice.RecordStore;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.DataSource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.antlr.stringtemplate.StringTemplate;
import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class JDBCDataProvider implements EspasDataProvider {
	private static Logger logger = Logger.getLogger(JDBCDataProvider.class);

	private File baseDir = null;
	private JDBCConfiguration conf = null;
	private String configurationPath = null;

	private DataSource datasource = null;

	@Override
	public RecordStore getResources(final String resourceType, final Date from, final Date until) {
			return null;

	}

	@Override
	public EspasResource getResource(final String localId) {
		return null;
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
	 * configurationPath names a classpath resource, not a file, and baseDir plays no part here. If
	 * the resource is missing, unmarshal fails, and the error is logged and rethrown.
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

	private String createXml(final Query query, final ResultSet rs) throws SQLException {
		
		return null;
	}

	StringTemplate getTemplate(final ResourceType resourceType) {
		throw new UnsupportedOperationException(
				"Identity record creation for " + resourceType + " not yet implemented");
	}

	/**
	 * Values are looked up in this order: the mapped result column, then the query's static value,
	 * then the configuration's. If none exists, a warning is logged and null returned. init must
	 * have loaded conf first.
	 */
	private String getValue(final OutputParameterType type, final Query query, final ResultSet rs) throws SQLException {
		String value = null;
		if (query.getOutputParameter(type) != null) {
			final OutputParameter param = query.getOutputParameter(type);
			// -1 means "no position", so the named column is read instead. JDBC positions start at
			// 1, so order 0 is not a valid column.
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

	/**
	 * Each call asks the data source for a connection, and the caller must close it.
	 */
	private Connection getConnection() throws SQLException {
		return datasource.getConnection();
	}


}
