/*
 * Parses a GML 3.2 TimePeriod element into a DOM tree and checks that the handler returns the
 * beginPosition and endPosition texts as written, including the trailing Z.
 */
package eu.bratavex.espas.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reading a time period's start and end, as the metadata import does.
 */
public class TemporalMetadataHandlerTest {

    @Test
    public void timePeriodStartAndEnd() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, the gml-prefixed elements would carry no namespace URI in
        // the DOM.
        factory.setNamespaceAware(true);
        Element period = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
                "<gml:TimePeriod xmlns:gml=\"http://www.opengis.net/gml/3.2\" gml:id=\"t1\">"
                + "<gml:beginPosition>2012-03-01T00:00:00Z</gml:beginPosition>"
                + "<gml:endPosition>2012-03-31T23:59:59Z</gml:endPosition></gml:TimePeriod>"))).getDocumentElement();
        // The start comes back as the same ISO string, not reformatted or converted to another
        // zone.
        assertEquals("2012-03-01T00:00:00Z", TemporalMetadataHandler.getTimePeriodStart(period));
        assertEquals("2012-03-31T23:59:59Z", TemporalMetadataHandler.getTimePeriodEnd(period));
    }
}
