package eu.bratavex.espas.util;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

import eu.bratavex.espas.util.MetadataValidator.ValidityStatus;

/**
 * The portal's check of a location written in GML, with the handler's data source from the
 * program's Spring context (the CRS mappings of the test database).
 */
public class MetadataValidatorTest {

    private static GenericXmlApplicationContext context;

    @BeforeClass
    public static void startContext() {
        context = new GenericXmlApplicationContext("classpath:spring/espas-base.xml", "classpath:spring/gml.xml");
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    private static String point(String srsName, String pos) {
        return "<gml:Point xmlns:gml=\"http://www.opengis.net/gml/3.2\" gml:id=\"p1\" srsName=\"" + srsName
                + "\"><gml:pos>" + pos + "</gml:pos></gml:Point>";
    }

    @Test
    public void locationIsValidUnsupportedOrInvalid() {
        assertEquals(ValidityStatus.Valid,
                MetadataValidator.isValidGMLLocation(point("http://ontology.espas-fp7.eu/crs/GEOspherical", "38.03 23.52")));
        assertEquals(ValidityStatus.Unsupported,
                MetadataValidator.isValidGMLLocation(point("http://ontology.espas-fp7.eu/crs/Unknown", "38.03 23.52")));
        // a polygon written in GML 3.1, not in the GML 3.2 the portal reads
        assertEquals(ValidityStatus.Invalid, MetadataValidator.isValidGMLLocation(
                "<gml:Polygon xmlns:gml=\"http://www.opengis.net/gml\" srsName=\"http://ontology.espas-fp7.eu/crs/GEOspherical\">"
                + "<gml:exterior><gml:LinearRing><gml:posList>35 24 35 12 23 10 35 24</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon>"));
    }
}
