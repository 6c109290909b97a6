package eu.bratavex.espas.sos.client.xslt;

import eu.bratavex.espas.sos.client.utils.SOSDBUtils;
import eu.bratavex.espas.sos.client.utils.SOSResultParser;

import java.io.InputStream;
import java.net.URI;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.NamespaceSupport;

/**Class for handling response header creation / parsing.
 * 
 */
public class HeaderUtil {

    private static final Logger _logger = Logger.getLogger(
            HeaderUtil.class);

    private List<String> headerFields = new LinkedList<String>();

    private Map<String, String> unitFields =
              new HashMap<String, String>();

    private XPath xPath;

    public HeaderUtil() {

        XPathFactory xPathFactory = XPathFactory.newInstance();
        xPath = xPathFactory.newXPath();

        NamespaceSupport support = new NamespaceSupport();
        support.declarePrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        support.declarePrefix("skos", "http://www.w3.org/2004/02/skos/core#");

        NamespaceContext namespaceContext = new SOSResultParser.NamespaceContextWrapper(support);

        xPath.setNamespaceContext(namespaceContext);

    }

    /**Add a Header to the existing list of headers.
     * 
     * @param fieldHeader
     * @param unitCode
     */
    public void addHeader(final String fieldHeader, final String unitCode) {

        if (fieldHeader.equalsIgnoreCase("http://www.opengis.net/def/property/OGC/0/PhenomenonTime")) {
            headerFields.add("Phenomenon Time");
            unitFields.put("Phenomenon Time", " ");
            headerFields.add("Provider Name");
            unitFields.put("Provider Name", " ");

        } else {
            headerFields.add(processDefinitionConcept(fieldHeader));
            unitFields.put(processDefinitionConcept(fieldHeader), unitCode);
        }

    }

    /**Get the Header Row which is generated from the
     * exising header fields and unit codes.
     * 
     * @param lineSeparator
     * @param fieldSeparator
     * @return
     */
    public String getHeaderRow(
            final String lineSeparator,
            final String fieldSeparator) {

        String response = "";

        Map<String, String> normUnitFields = getNormalizedHeaders();

        for (int i = 0; i < headerFields.size(); i++) {

            String fHeader = headerFields.get(i);

            if (i == (headerFields.size()-1)) {
                response +=
                        (fHeader + " " + unitFields.get(fHeader) + " " +
                        normUnitFields.get(fHeader)).trim() + lineSeparator;

            } else {

             response +=
                     (fHeader + " " + unitFields.get(fHeader) + " " +
                     normUnitFields.get(fHeader)).trim() + fieldSeparator;

            }
        }

        return "%%"+response;

    }


    /**Get the field element from the field's definition URI.
     * 
     * @param header
     * @param i
     * @param separator
     * @return
     */
    public String getDefinitionElement(final String header,
            final Number i,
            final String separator) {

        return header.split(separator)[i.intValue()].trim();

    }


    /**Get the ObservedProperty part label based on the 
     * underlying right most URI part.
     * 
     * @param observationProperty
     * @return
     */
    public String getObservationPropertyTitle(final String observationProperty) {

        try {

            SOSDBUtils dbUtils = SOSDBUtils.getDBUtilsInstance();
            return dbUtils.getPropertyTitle(observationProperty);

        } catch(SQLException ex) {
            _logger.error(null, ex);
            return observationProperty;
        }

    }


    /**Get the ObservedProperty's part description based on the 
     * underlying right most URI part.
     * 
     * @param observationProperty
     * @return
     */
    public String getObservationPropertyDescription(final String
            observationProperty) {

        try {

            SOSDBUtils dbUtils = SOSDBUtils.getDBUtilsInstance();
            return dbUtils.getPropertyDescription(observationProperty);

        } catch(SQLException ex) {
            _logger.error(null, ex);
            return observationProperty;
        }

    }


    /**Get the Unit of measurement associated with
     * a phenomenon's property.
     * 
     * @param unitCode
     * @return
     */
    public String getObservationPropertyUnits(final String unitCode) {

        try {

            SOSDBUtils dbUtils = SOSDBUtils.getDBUtilsInstance();
            return dbUtils.getPropertyUnits(unitCode);

        } catch(SQLException ex) {
            _logger.error(null, ex);
            return unitCode;
        }

    }

    /**Get the short label of a phenomenon's property.
     * 
     * @param observationProperty
     * @return
     */
    public String getObservationPropertyShortLabel(
            final String observationProperty) {

        try {

            SOSDBUtils dbUtils = SOSDBUtils.getDBUtilsInstance();
            return dbUtils.getPropertyShortLabel(observationProperty);

        } catch(SQLException ex) {
            _logger.error(null, ex);
            return observationProperty;
        }

    }


    /**Get the alternative label of a definition URI
     * of an observation property.
     * 
     * @param concept
     * @return
     */
    private String processDefinitionConcept(final String concept) {

        try {

            URI conceptURI = URI.create(concept);

            XPathExpression xExpression =
                    xPath.compile("/rdf:RDF/skos:Concept/skos:altLabel");

            try (InputStream in = conceptURI.toURL().openStream()) {
                return xExpression.evaluate(new InputSource(in));
            }

        } catch(Exception ex) {
            _logger.error(null, ex);

        }

        return concept;

    }

    /**Return a normalized map of the headers stored by the class.
     * 
     * @return
     */
    private Map<String, String> getNormalizedHeaders() {

        try {

            SOSDBUtils dbUtils = SOSDBUtils.getDBUtilsInstance();
            return dbUtils.getUnitShortHeader(unitFields);

        } catch(SQLException ex) {
            _logger.error(null, ex);
            return unitFields;
        }

    }

}
