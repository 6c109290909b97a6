/*
 * Static helpers that read GML time information from DOM nodes. Each one serializes the node with
 * the inherited serializeNode and logs the XML at INFO level. It then either unmarshals that XML
 * with Geotoolkit or hands the node to one shared GMLTemporalTransformationHandler. Only the start
 * and end extent lookups check for a null node, skipping the handler and leaving the empty
 * default; the other getters pass the node through unchecked.
 */
package eu.bratavex.espas.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.geotoolkit.gml.xml.v321.AbstractTimeObjectType;
import org.geotoolkit.xml.XML;
import org.w3c.dom.Node;

public class TemporalMetadataHandler extends MetadataHandler {
	
	private static Logger _logger = Logger.getLogger(TemporalMetadataHandler.class);
	private static GMLTemporalTransformationHandler gmlTempHandler = new GMLTemporalTransformationHandler();
	
	/**
	 * Reports true only when the unmarshalled root value has a non-empty id. A root that is not a
	 * JAXBElement, or whose value is not an AbstractTimeObjectType, fails with ClassCastException;
	 * getBytes encodes with the platform default charset.
	 */
	public static boolean hasTemporalExtent(Node extentContent) throws IOException, JAXBException {
		
		boolean hasTemporalExtent = false;
		_logger.log(Priority.INFO, "hasTemporalExtent");
		String strCont = serializeNode(extentContent);
		_logger.log(Priority.INFO, "Content is: \n"+strCont);
		InputStream strInStream = new ByteArrayInputStream(strCont.getBytes());
		
		Object extent = ((JAXBElement<?>)XML.unmarshal(strInStream)).getValue();
		
		if(extent != null && 
			((AbstractTimeObjectType)extent).getId() != null && 
			!((AbstractTimeObjectType)extent).getId().isEmpty()) {
			hasTemporalExtent = true;
		}

		return hasTemporalExtent;
	}
	
    public static String getTemporalExtentStart(Node temporalExContent) throws IOException {
		
		_logger.log(Priority.INFO, "getTemporalExtentStart");
    	String output = "";
    	String strCont = serializeNode(temporalExContent);
    	_logger.log(Priority.INFO, "Content is: \n"+strCont);
		
    	if (temporalExContent != null)
    		output = gmlTempHandler.getTemporalStartTime(temporalExContent);
		
		return output;
		
	}
    
    public static String getTemporalExtentEnd(Node temporalExContent) throws IOException {
    	
    	_logger.log(Priority.INFO, "getTemporalExtentEnd");
    	String output = "";
    	String strCont = serializeNode(temporalExContent);
    	_logger.log(Priority.INFO, "Content is: \n"+strCont);
    	
    	if (temporalExContent != null)
    		output = gmlTempHandler.getTemporalEndTime(temporalExContent);
		
		return output;
		
	}
    
    public static String getTimeInstant(Node timeInstantContent) throws IOException {
    	
    	_logger.log(Priority.INFO, "getTimeInstant");
    	String strCont = serializeNode(timeInstantContent);
    	_logger.log(Priority.INFO, "Content is: \n"+strCont);
    	return gmlTempHandler.getTimeInstant(timeInstantContent);
		
	}
    
    public static String getTimePeriodEnd(Node timePeriodType) throws IOException {
    	
    	_logger.log(Priority.INFO, "getTimePeriodEnd");
    	String strCont = serializeNode(timePeriodType);
    	_logger.log(Priority.INFO, "Content is: \n"+strCont);
    	return gmlTempHandler.getTimePeriodEnd(timePeriodType);
		
	}
    
    public static String getTimePeriodStart(Node timePeriodType) throws IOException {
    	
    	_logger.log(Priority.INFO, "getTimePeriodStart");
    	String strCont = serializeNode(timePeriodType);
    	_logger.log(Priority.INFO, "Content is: \n"+strCont);
    	return gmlTempHandler.getTimePeriodStart(timePeriodType);
		
	}

}
