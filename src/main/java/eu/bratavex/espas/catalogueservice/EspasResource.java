package eu.bratavex.espas.catalogueservice;

import eu.bratavex.espas.ESPASIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * EspasResource
 * 
 * Wrapper for a basic ESPAS resource
 *
 */
public class EspasResource {
	
	
	private static Logger logger = Logger.getLogger(EspasResource.class);
		
	/**
	 * Resource id ( http://resources.espas-fp7.eu/&lt;type&gt;/&lt;namespace&gt;/&lt;localId&gt;/&lt;version&gt; )
	 */
	private String id = null;
	
	/**
	 * The last modification date in server side
	 */
	private Date date = null;
	
	/**
	 * The type of resource ( Dataprovider, ResourceProvider, etc.. )
	 */
	private String type = null;

	/**
	 * The ESPAS formatted resource.
	 */
	private String resource = null;

	/**
	 * These are compiled once in the static block. If compilation fails, the error is only logged
	 * and these stay null, so readResources later throws a NullPointerException.
	 */
	private static XPathExpression id_localIdExpression = null;
	private static XPathExpression id_namespaceExpression = null;
	private static XPathExpression id_versionExpression = null;
	private static XPathExpression rootElement = null;
	
	static {
		try {
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			xpath.setNamespaceContext(new EspasNamespaceContext());

			// These paths are relative to the root element passed to evaluate. A missing element
			// evaluates to "", leaving an empty segment in the identifier.
			id_localIdExpression = xpath.compile("espas:identifier/espas:ESPAS_Identifier/espas:localID");
			id_namespaceExpression = xpath.compile("espas:identifier/espas:ESPAS_Identifier/espas:namespace");
			id_versionExpression = xpath.compile("espas:identifier/espas:ESPAS_Identifier/espas:version");
			
			// This matches the document element only when it is in the namespace bound to the
			// espas prefix.
			rootElement = xpath.compile("/espas:*");
		} catch (Exception e) {
			logger.error("Error creating XPATH");

		}
	}
	
	/**
	 * @param id Resource ID
	 * @param date Last modification date
	 * @param type Resource type
	 * @param resource ESPAS formatted resource
	 */
	public EspasResource( String id, Date date, String type, String resource ) {
		
		this.id = id;
		this.date = date;
		this.type = type;
		this.resource = resource;
	
	}
	
	
	/**
	 * Read resources from file and create a list of EspasResources
	 * 
	 * @param xmlFile
	 * @return
	 */
	public static List<EspasResource> readResources(File xmlFile) throws Exception {
		
		// The whole file is read into memory, and new String decodes it with the platform default
		// charset. Parse errors return an empty list, but I/O errors propagate.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(xmlFile);
		try {
			IOUtils.copy(fis,  baos);
		} finally {
			fis.close();
		}
		
		try {
			return readResources(new String(baos.toByteArray()));
		} catch (Exception e) {
			logger.error("Error parsing xml", e);
			return new ArrayList<EspasResource>();
		}
	}

	
	
    /**
     * Read resources from input string and create a list of EspasResources
     * @param xml
     * @return
     */
    public static List<EspasResource> readResources(String xml) throws Exception {

        List<EspasResource> list = new ArrayList<EspasResource>();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for the espas: XPath prefixes and for getLocalName,
        // which is null otherwise.
        dbf.setNamespaceAware(true);
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The replace rewrites every occurrence in the text, not only namespace declarations, so
        // documents using either URI match the espas prefix.
        Document doc = db.parse(new InputSource(new StringReader(xml.replace("http://espasdummyurl.eu", "http://schemas.espas-fp7.eu"))));

        Node resourceNode = (Node) rootElement.evaluate(doc, XPathConstants.NODE);
        // Only the root element becomes a resource. Any other root yields an empty list.
        if ( null != resourceNode && resourceNode.getNodeType() == Node.ELEMENT_NODE) {
            // Example: root ESPAS_DataProvider gives the type "DataProvider", which getIdentifier
            // lowercases in the id.
            String type = resourceNode.getLocalName().replace("ESPAS_", "");
            Element currentElement = (Element) resourceNode;

            String id = ESPASIdentifier.getIdentifier( type,
            					 (String) id_localIdExpression.evaluate(currentElement, XPathConstants.STRING), 
            					 (String) id_namespaceExpression.evaluate(currentElement, XPathConstants.STRING), 
            					 (String) id_versionExpression.evaluate(currentElement, XPathConstants.STRING));
            logger.debug(id);

            StringWriter writer = new StringWriter();
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer tran = tf.newTransformer();
            Source src = new DOMSource(resourceNode);
            Result res = new StreamResult(writer);
            tran.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); // remove XML
            														        // declaration, it's not correct
            														        // for concatenated XMLs
            
            tran.transform(src, res);

            String resource = writer.toString();
            // The date is the parse time, not a value taken from the document.
            Date date = new Date();
            list.add(new EspasResource(id, date, type, resource));
        }

        return list;
        
    }
	
	@Override
	public String toString() {
		return "[type: '" + this.type + "', id: '" + this.id + "', date: " + this.date + "]";
	}

	
	/**
	 * @return the lastModification
	 */
	public Date getDate() {
		return date;
	}
	

	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}
	

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the resource
	 */
	public String getResource() {
		return resource;
	}

	/**
	 * @param resource the resource to set
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns a value that can be used as dc:title
	 * @return
	 */
	public String getTitle() {
		return type + " - " + id;
	}
	
	
	
}
