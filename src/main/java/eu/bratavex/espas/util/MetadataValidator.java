/*
 * Decides whether metadata fragments (a GML location, a gmd:extent, a geographic extent) are
 * usable by asking GeometryMetadataHandler and TemporalMetadataHandler to extract their values.
 * The String overloads parse the text with one shared, namespace-aware DOM factory and pass the
 * first child of the resulting document to the matching Node overload. Each check returns a
 * ValidityStatus: Unsupported when an element is present but yields an empty value, and Invalid
 * when parsing or extraction throws, after logging the exception.
 */
package eu.bratavex.espas.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class MetadataValidator {

    /**
     * Valid means every checked part produced a value, Unsupported means a part was found but
     * extracted as empty, and Invalid means an exception occurred.
     */
    public enum ValidityStatus{
                                    Valid,
                                    Invalid, 
                                    Unsupported
                                }
    
    private static final Logger _logger = Logger.getLogger(MetadataValidator.class);
    /**
     * Set up once in the static block and shared by every call; each parse still builds its own
     * DocumentBuilder from it.
     */
    private static DocumentBuilderFactory docFactory;

    static {
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        // incoming fragments must not resolve external entities or DTDs
        try {
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ex) {
            _logger.log(Priority.ERROR, null, ex);
        }
        docFactory.setXIncludeAware(false);
        docFactory.setExpandEntityReferences(false);
    }


    public static ValidityStatus isValidGMLLocation(String geomLocationChild){
       
       
        try{
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(geomLocationChild));
            // A fragment that is not well-formed throws here and becomes Invalid through the catch
            // below.
            Node locationDoc = docFactory.newDocumentBuilder().parse(is);
            // This is the document's first DOM child, so a comment or processing instruction
            // placed before the root element is what gets validated.
            Node elementNode = locationDoc.getFirstChild();
            return isValidGMLLocation(elementNode);
        }catch (Exception ex){
            _logger.log(Priority.ERROR, null, ex);
            return ValidityStatus.Invalid;
        }
        
        
    }
    public static ValidityStatus isValidGMLLocation(Node geomLocationChild){
        _logger.log(Priority.INFO, "Validating location gml element");
        try{
            String output = GeometryMetadataHandler.getGeoLocation(geomLocationChild);
            // An empty location string maps to Unsupported, a non-empty one to Valid, and any
            // exception from the handler falls through to Invalid.
            if (output.isEmpty()){
                return ValidityStatus.Unsupported;
            }else if (output ==null){
                return ValidityStatus.Invalid;
            }else {
                return ValidityStatus.Valid;
            }
           
        }catch (Exception ex){
            _logger.log(Priority.ERROR, null, ex);
        }

        return ValidityStatus.Invalid;
    }
    public static ValidityStatus isValidExtent(Node extentNode){
        _logger.log(Priority.INFO, "Validating gmd:extent element");
      
      try{
          // The three checks run in order and the first empty part returns Unsupported; for
          // example, a vertical extent with both min and max empty returns Unsupported even when
          // the geographic extent is fine.
          if (GeometryMetadataHandler.hasGeoExtent(extentNode))
          {
            if (GeometryMetadataHandler.getGeoExtent(extentNode).isEmpty()){
                return ValidityStatus.Unsupported;
            }
          }if (GeometryMetadataHandler.hasVerticalExtent(extentNode))
          {
            if (GeometryMetadataHandler.getVerticalExtentMax(extentNode).isEmpty() &&
                GeometryMetadataHandler.getVerticalExtentMin(extentNode).isEmpty() ){
                return ValidityStatus.Unsupported;
            }   
          }if (TemporalMetadataHandler.hasTemporalExtent(extentNode))
          {
            if (TemporalMetadataHandler.getTemporalExtentStart(extentNode).isEmpty() &&
                TemporalMetadataHandler.getTemporalExtentEnd(extentNode).isEmpty() ){
                return ValidityStatus.Unsupported;
            }   
          }
          // Also reached when the node contains none of the three extent kinds.
          return ValidityStatus.Valid;
          
      }catch (Exception ex){
            _logger.log(Priority.ERROR, null, ex);
            return ValidityStatus.Invalid;
       }
    }
    

     public static ValidityStatus isValidGeoExtent(String geoExtentNode){
       
       
        try{
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(geoExtentNode));
            Node locationDoc = docFactory.newDocumentBuilder().parse(is);
            Node elementNode = locationDoc.getFirstChild();
            return isValidGeoExtent(elementNode);
        }catch (Exception ex){
            _logger.log(Priority.ERROR, null, ex);
            return ValidityStatus.Invalid;
        }
        
        
    }
    /**
     * Only the geographic part is checked, so a node that isGeoExtent rejects is reported Valid
     * without extracting anything.
     */
    public static ValidityStatus isValidGeoExtent(Node geoExtentNode){
        _logger.log(Priority.INFO, "Validating gmd:extent element");
      
      try{
          if (GeometryMetadataHandler.isGeoExtent(geoExtentNode))
          {
            if (GeometryMetadataHandler.getGeoExtent(geoExtentNode).isEmpty()){
                return ValidityStatus.Unsupported;
            }
          }
          return ValidityStatus.Valid;
          
      }catch (Exception ex){
            _logger.log(Priority.ERROR, null, ex);
            return ValidityStatus.Invalid;
       }
    }
    

  
}
