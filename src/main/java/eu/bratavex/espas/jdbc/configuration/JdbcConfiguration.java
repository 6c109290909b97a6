/*
 * Root of the XML configuration, which JAXB maps to a configuration element holding a queries list
 * and a databases list, each inside its own wrapper element. Callers look up a query by resource
 * type and query type, or a database by name; both lookups ignore case and return the first match
 * in list order, or null. The main method builds a sample configuration with one query, parses the
 * key string of one statement and prints the whole configuration as formatted XML.
 */
package eu.bratavex.espas.jdbc.configuration;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

@XmlRootElement(name="configuration")
public class JdbcConfiguration {
	private static Logger logger = Logger.getLogger(JdbcConfiguration.class);
	private List<Query> queries = new ArrayList<Query>();
	private List<Database> databases = new ArrayList<Database>();
	
	static {
		// Level.ALL lets this logger emit every level, whatever level the surrounding log4j
		// configuration sets.
		logger.setLevel(Level.ALL);
	}
	
	@XmlElementWrapper(name = "queries")
	@XmlElement(name = "query")
	public List<Query> getQueries() {
		return queries;
	}
	
	@XmlElementWrapper(name = "databases")
	@XmlElement(name = "database")
	public List<Database> getDatabases() {
		return databases;
	}
	
	/**
	 * The stored values are the receivers of equalsIgnoreCase, so a query with a null resource
	 * type or query type throws NullPointerException when it is reached in the scan.
	 */
	public Query getQuery(String resourceType, String queryType) {
		for(Query query : queries) {
			if(query.getResourceType().equalsIgnoreCase(resourceType) && query.getQueryType().equalsIgnoreCase(queryType)) {
				return query;
			}
		}
		return null;
	}
	
	/**
	 * Same scan as getQuery: the first database whose name matches wins, so duplicate names hide
	 * the later entries.
	 */
	public Database getDatabase(String name) {
		for(Database database : databases) {
			if(database.getName().equalsIgnoreCase(name)) {
				return database;
			}
		}
		return null;
	}
	
	public static void main(String[] args) throws JAXBException, IOException {
		JdbcConfiguration configuration = new JdbcConfiguration();
		FileInputStream fileInputStream = null;
		// The context is built from the root class alone; JAXB reaches the query, database,
		// template, statement and parameter classes through the annotated getters.
		JAXBContext ctx = JAXBContext.newInstance(JdbcConfiguration.class);
		Marshaller m = ctx.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		
		// Every later step reaches this query as index 0, so it has to be added first.
		configuration.queries.add(new Query());
		
		configuration.databases.add(new Database("individual", 
				"mysql", 
				"com.mysql.jdbc.Driver", 
				"jdbc:mysql://203.0.113.10:3306/server_dias", 
				"DB_USER", 
				"DB_PASSWORD"));
		
		configuration.queries.get(0).setResourceType("ACQUISITION");
		configuration.queries.get(0).setQueryType("ID");
		configuration.queries.get(0).setDatabase("individual");
		
		configuration.queries.get(0).getTemplates().add(new Template("Aquisition", "eu/bratavex/espas/catalogueservice/jdbc/templates/AcquisitionXML.vm"));
		configuration.queries.get(0).getStatements().add(new Statement("individual", "select * from individual limit 1;", true));
		configuration.queries.get(0).getStatements().add(new Statement("instruments", "select * from instrument"));
		// The key string holds name:order pairs separated by commas; here the single pair "id:1"
		// is set.
		configuration.queries.get(0).getStatement("instruments").setKeys("id:1");
		configuration.queries.get(0).getInputParameters().add(new InputParameter("id", "id"));
		
		// This builds a two-level output tree: the identifier parameter of type class gets five
		// child parameters, each mapped to a value.
		configuration.queries.get(0).getOutputParameters().add(new OutputParameter("identifier", -1, null, "class"));
		configuration.queries.get(0).getOutputParameter("identifier").getParameters().add(new OutputParameter("localId", "localId"));
		configuration.queries.get(0).getOutputParameter("identifier").getParameters().add(new OutputParameter("version", "version"));
		configuration.queries.get(0).getOutputParameter("identifier").getParameters().add(new OutputParameter("namespace", "namespace"));
		configuration.queries.get(0).getOutputParameter("identifier").getParameters().add(new OutputParameter("creationDate", "creationdate"));
		configuration.queries.get(0).getOutputParameter("identifier").getParameters().add(new OutputParameter("lastModificationDate", "lastmodificationdate"));
		configuration.queries.get(0).getOutputParameters().add(new OutputParameter("instruments", -1, "instruments", "list"));
		configuration.queries.get(0).getOutputParameter("instruments").getParameters().add(new OutputParameter("id", 1));
		
		Statement statement = configuration.queries.get(0).getStatement("instruments");
		
		// keys are comma separated "name:order" pairs
		String[] keys = statement.getKeys().split(",");
		for(String key : keys) {
			// For "id:1", the name is "id" and the order is 1. A key without a colon throws
			// ArrayIndexOutOfBoundsException on index 1, and a non-numeric order throws
			// NumberFormatException.
			String keyValue = key.split(":")[0];
			int order = Integer.parseInt(key.split(":")[1]);
			System.out.println("Key " + keyValue + ", order " + order);
		}
				
		// JAXB_FORMATTED_OUTPUT was set above, so the XML goes to standard output with line breaks
		// and indentation.
		m.marshal(configuration, System.out);
	}
}
