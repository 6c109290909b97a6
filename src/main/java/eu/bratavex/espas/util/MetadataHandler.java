package eu.bratavex.espas.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.XMLSerializer;
import org.geotoolkit.factory.AuthorityFactoryFinder;
import org.geotoolkit.factory.Hints;
import org.geotoolkit.referencing.factory.web.WebCRSFactory;
import org.geotoolkit.referencing.factory.wkt.DirectPostgisFactory;
import org.geotoolkit.xml.MarshallerPool;
import org.opengis.referencing.crs.CRSAuthorityFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles shared objects across metadata generator.
 * 
 */
public class MetadataHandler {

	private static final Logger _logger = Logger.getLogger(MetadataHandler.class);
	
	static {
		// Loading the class registers the driver with DriverManager for the URL-based initHandler.
		// A missing driver is only logged.
		try {
			//Force initialization of the postgres jdbc driver.
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException ex) {
			_logger.log(Priority.ERROR, "Postgress driver is not available", ex);
		}
	}
	public static final String GMD_NAMESPACE = "http://www.isotc211.org/2005/gmd";
	public static final String GCO_NAMESPACE = "http://www.isotc211.org/2005/gco";
	public static final String GML32_NAMESPACE = "http://www.opengis.net/gml/3.2";
	public static final String XLINK1999_NAMESPACE = "http://www.w3.org/1999/xlink";
	
 
	
	protected static final boolean USE_EWKT = false;

	protected static String connectionURL = "jdbc:postgresql://localhost/dnet_espas";
	protected static String userName = "dnet";
	protected static String passwrd ="<password>";

	
    private static  DataSource postgisDataSource = null;
    protected static MarshallerPool metadataMarshPool;
	protected static Connection postgisDBConnection ;
	
	private static Map<String, CRSMapping> supportedCRSMappings; 
	//CRS Authority factory which will be used to get CRS references from CRS codes.	
	protected static CRSAuthorityFactory authorityFactory;
	
	protected static DocumentBuilder xmlParser = null;
	
	private static  boolean inited = false;
	
	
	
	/**
	 * Initialize postgis database connection from the given data source.
	 * Connection failures are logged.
	 * */
	public  static void initHandler(DataSource source) {
		if (!inited) { //initialize xml parser only the first time the handler is initialized.
			try {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory
						.newInstance();
				// Namespace awareness is needed so that elements in the gmd, gco and gml
				// namespaces resolve by namespace URI rather than by prefix.
				docFactory.setNamespaceAware(true);
				xmlParser = docFactory.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				_logger.error("Failed to initialize XML parser !", ex);
			}
		}
		postgisDataSource = source;
		try {
			// Reconnect on the first call, or when the held connection is missing or closed;
			// otherwise the existing connection is kept. A failure leaves inited false, so the
			// next call retries everything, the parser included.
			if (!inited ||postgisDBConnection == null || postgisDBConnection.isClosed()) {
				initializeDBConnection();
			}
			inited = true;
		} catch (SQLException ex) {
			_logger.log(Priority.ERROR,
					"Could not establish a connection to postgis db instnace. ",
					ex);
		}
	}
	/**
	 * 
	 * Initialize postgis database
	 * @param hostConnectionURL Postgis host
	 * @param dbName Postgis database name
	 * @param user postigs user
	 * @param pass posgis user password
	 * */
	public  static void initHandler(String hostConnectionURL, String dbName, String user, String
			pass) {
		if(!inited){ //initialize xml parser only the first time the handler is initialized.
			try {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				docFactory.setNamespaceAware(true);
				xmlParser = docFactory.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				_logger.error("Failed to initialize XML parser !", ex);
			}
		}
		try {
			connectionURL = hostConnectionURL + "/" + dbName;
			userName = user;
			passwrd = pass;
			if(!inited || postgisDBConnection ==null || postgisDBConnection.isClosed()){
				initializeDBConnection();
			}
			inited = true;
		} catch (SQLException ex) {
			_logger.log(Priority.ERROR, "Could not establish a connection to postgis db instnace. Connection url is:" + hostConnectionURL,ex);
		}
	}
	/**
	 * Retrieves the spatial reference system  from ESPAS srs name.
	 * @param srsCode ESPAS srs code.
	 * @return the spatial reference system or null, if it is not possible to resolve CRS from the given name 
	 * */
	static CoordinateReferenceSystem getCRSForSRSName(String srsCode) {
		try {
			initCRSAuthorityFactory();
			_logger.info("SRS Code is :" + srsCode + " is in the list :" + supportedCRSMappings.containsKey(srsCode)); 
			CoordinateReferenceSystem result = null;
			// These two ESPAS systems always map to EPSG:4326, whatever the mapping table holds.
			// Unknown codes return null, and so do a null code and a mapping table that was never
			// loaded, because the exception is caught below.
			if(srsCode.equals("http://ontology.espas-fp7.eu/crs/GEI") || srsCode.equals("http://ontology.espas-fp7.eu/crs/J2000spherical")){
				
				result = authorityFactory.createCoordinateReferenceSystem("EPSG:4326");
			}else if(supportedCRSMappings.containsKey(srsCode)){
				result = authorityFactory.createCoordinateReferenceSystem(supportedCRSMappings.get(srsCode).getSridCode());	
			}
			return result;
		} catch (Exception ex) {
			_logger.error("Retrieval of Coordinate reference system failed! \n", ex);
			return null;
		} 
	}
	/**
	 * Determine whether computation kind is a model or software
	 * @param computationType the computation type
	 * @return either 'Model' or 'Software' based on the #computationType
	 * */
	public static String getComputationKind(String computationType) {
	 
		String result = "Software";
		try{
			
			// The two exact URIs, compared ignoring case, need no database lookup. Any other value
			// is resolved through its ancestors, and a null type falls through to "Software"
			// through the catch.
			if (computationType.equalsIgnoreCase("http://ontology.espas-fp7.eu/computationType/Model")) {
				result = "Model"; //@todo need to extract from the db hierarchy
			    } 
			else if (computationType.equalsIgnoreCase("http://ontology.espas-fp7.eu/computationType/Software")) {
				result = "Software";
			    } 
			else if (postgisDBConnection != null) {
			        // This walks up the parent chain from the given id and keeps only ancestors
			        // ending in Software or Model. Only the first row is used.
			        String query =
			        		"with recursive computationtype_tree(child, parent) as ( SELECT id, parent from computationtype where id =?" + 
			                        " " +
			                        "UNION " +
			                        "select ch.child, pr.parent from computationtype_tree as ch, computationtype as pr where ch.parent = pr.id and pr.parent is not NULL) " +
			                        "select parent " +
			                        "from computationtype_tree " +
			                        "where parent like '%Software' or parent like '%Model'";
			        PreparedStatement queryStatement = postgisDBConnection.prepareStatement(query);
			        try {
			        queryStatement.setString(1, computationType);
			        _logger.debug("About to execute computation type query :" +query);
			        ResultSet rs = queryStatement.executeQuery();
			        //Regardless of the actual result return either Model or Software.
			        if (rs.next()) {
			           // For example, ".../computationType/Model" becomes "Model".
			           result = rs.getString(1).replaceAll("http://ontology.espas-fp7.eu/computationType/","");
			           result = (result != "-1")?result:"Software"; //Use software, if no result is returned, by default!
			        }
			        } finally {
			            queryStatement.close(); // also closes the result set
			        }
			      }
		} 
		catch(Exception exc)
		{
			_logger.info(null, exc);
		}
		catch(Throwable e)
		{
			;
		}
	      return result;
	}
	 
	public static CRSMapping getSupportedCRSMapping(String espasCRSName) {
		if (postgisDBConnection == null) {
			return null; // no data source yet: no mapping is known
		}
		try {
			// The whole table is reloaded on every call. SQL failures are only logged, and the
			// lookup then runs against the previously loaded map.
			loadCRSToSRIDMappings();
		} catch (SQLException ex) {
			_logger.debug(null, ex);
		}
		return (supportedCRSMappings == null) ? null : supportedCRSMappings.get(espasCRSName);
	}
	protected static void initCRSAuthorityFactory() {
		Hints hintsforAuthorityFactory = new Hints();
		// This runs once per connection: a reconnect (initializeDBConnection) drops the factory,
		// so it is built and registered again on the new connection.
		if (authorityFactory == null) {
			if (postgisDBConnection != null) {
				try {
					if (postgisDBConnection.isClosed()) {
						initializeDBConnection();
					}
					_logger.info("Initilizing PostgisFactory for CRS codes ");
					authorityFactory = new DirectPostgisFactory(hintsforAuthorityFactory, postgisDBConnection);
					_logger.info("PostgisFactory for CRS codes has been initialized");
				} catch (Exception ex) { //Fall back to the web CRS factory.
					_logger.info("Postgis CRSFactory could not be initialized",
							ex);
					authorityFactory = new WebCRSFactory(
							hintsforAuthorityFactory);
				}
			} else {
				authorityFactory = new WebCRSFactory(hintsforAuthorityFactory);
			}
			AuthorityFactoryFinder
					.addAuthorityFactory(authorityFactory);
		}
	}
	protected static String serializeNode(Node extentContent)
			throws IOException {
		
		XMLSerializer xmlSerializer = new XMLSerializer();
		ByteArrayOutputStream btArrStream = new ByteArrayOutputStream();
		xmlSerializer.setOutputByteStream(btArrStream);
		xmlSerializer.setNamespaces(true);

		DOMSerializer dmSerializer = xmlSerializer.asDOMSerializer();
		_logger.info("DM serializer is null :" + (dmSerializer==null)
				+ ", extent is null :" + (extentContent == null));
		String strCont = "";
		if (dmSerializer != null && extentContent != null) {
			// The node must be an Element or the cast throws. A null node gives an empty string.
			dmSerializer.serialize((Element) extentContent);
			// Bytes are decoded as UTF-8, the serializer's default output encoding.
			strCont = new String(btArrStream.toByteArray(), "UTF-8");
		}
		return strCont;
	}
	private static void loadCRSToSRIDMappings() throws SQLException {
		String retrieveCRSMappingsQuery = "select crs, srid,  sridName, inverse_x_y_order, z_scale_factor"
			+ " from crs_spatial_ref_sys";
		Statement stmnt = null;
		ResultSet queryResults = null;
		try {
			stmnt = postgisDBConnection.createStatement();
			queryResults = stmnt.executeQuery(retrieveCRSMappingsQuery);
			if (queryResults != null) {
				// The map is replaced only after the query has run. Rows sharing an ESPAS CRS name
				// overwrite each other, and the last row wins.
				supportedCRSMappings = new HashMap<String, CRSMapping>();
				while (queryResults.next()) {
					CRSMapping mapping = new CRSMapping(
							queryResults.getString("crs"),
							queryResults.getInt("srid"),
							queryResults.getString("sridname"),
							queryResults.getBoolean("inverse_x_y_order"),
							queryResults.getDouble("z_scale_factor"));
					supportedCRSMappings.put(mapping.getEspasCRS(), mapping);
				}
				_logger.debug("CRS to ESPAS SRS mappings have been initialized");
			}
		} finally {
            if(queryResults != null){
            	queryResults.close();
            }
            if(stmnt != null){
            	stmnt.close();
            }
		}
	}
	/**
	 * The order matters: the authority factory and the SRID mappings both read
	 * postgisDBConnection, so it must be assigned first.
	 */
	private static void initializeDBConnection() throws SQLException {
	    
	    if(postgisDataSource !=null){
	    	postgisDBConnection = DataSourceUtils.getConnection(postgisDataSource);
	    	
	    }else
	    	postgisDBConnection = DriverManager.getConnection(connectionURL, userName, passwrd);
		try {
			if (authorityFactory != null) { // built on the previous connection
				AuthorityFactoryFinder.removeAuthorityFactory(authorityFactory);
				authorityFactory = null;
			}
			initCRSAuthorityFactory();
		} catch (RuntimeException ex) { // geotk's factory registry does not start on Java 9 and later
			_logger.error("No CRS authority factory; the CRS mappings are read all the same", ex);
		}
		loadCRSToSRIDMappings();
	}
	 
}
