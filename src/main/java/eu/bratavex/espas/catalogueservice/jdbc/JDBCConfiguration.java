/*
 * Holds the query configuration that JAXB reads from XML: a configuration root, a queries wrapper
 * of query elements, and a static wrapper of parameter elements holding fallback values shared by
 * every query. Callers first unmarshal an instance and then use the two lookups. Each lookup scans
 * its list in document order and returns the first match or null.
 */
package eu.bratavex.espas.catalogueservice.jdbc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="configuration")
public class JDBCConfiguration {
	private List<Query> queries = new ArrayList<Query>();
	private List<StaticParameter> staticParameters = new ArrayList<StaticParameter>();

	@XmlElementWrapper(name = "queries")
	@XmlElement(name="query")
	public List<Query> getQueries() {
		return queries;
	}

	@XmlElementWrapper(name = "static")
	@XmlElement(name="parameter")
	public List<StaticParameter> getStaticParameters() {
		return staticParameters;
	}

	/**
	 * Both the resource type and the query kind must match; when two entries match, the one
	 * earlier in the XML wins. No match gives null, which the callers treat as "not configured".
	 */
	public Query getQuery(final ResourceType resourceType, final QueryType type) {
		for (Query query : queries) {
			if (query.getResourceType().equals(resourceType) && query.getQueryType().equals(type)) {
				return query;
			}
		}
		return null;		
	}

	/**
	 * These configuration-wide statics are the last source getValue tries, after the query's own
	 * output columns and statics.
	 */
	public StaticParameter getStaticParameter(final OutputParameterType type) {
		for (StaticParameter sp : staticParameters) {
			if (sp.getParameter().equals(type)) {
				return sp;
			}
		}
		return null;
	}

	/**
	 * Loads catalogue/jdbc-conf.xml from the classpath and prints both instrument statements, or
	 * "null" for one that is absent.
	 */
	public static void main(String[] args) throws JAXBException, IOException {
		final JAXBContext ctx = JAXBContext.newInstance(JDBCConfiguration.class);
		final Unmarshaller unmarshaller = ctx.createUnmarshaller();
		// The path is resolved through the context class loader; a missing resource yields a null
		// stream, which unmarshal rejects with an exception.
		final JDBCConfiguration configuration = (JDBCConfiguration) unmarshaller.unmarshal(Thread.currentThread().getContextClassLoader().getResourceAsStream("catalogue/jdbc-conf.xml"));
		
		final Query qc = configuration.getQuery(ResourceType.INSTRUMENT, QueryType.CONTENT);
		System.err.println(qc == null ? null : qc.getStatement());
		final Query qi = configuration.getQuery(ResourceType.INSTRUMENT, QueryType.IDENTITY);
		System.err.println(qi == null ? null : qi.getStatement());
	}
}
