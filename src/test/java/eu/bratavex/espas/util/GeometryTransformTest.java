package eu.bratavex.espas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.w3c.dom.Node;

/**
 * The spatial engine's transform of a location to another CRS at a given time, with the handler's
 * data source from the program's Spring context.
 */
public class GeometryTransformTest {

    private static GenericXmlApplicationContext context;

    @BeforeClass
    public static void startContext() {
        context = new GenericXmlApplicationContext("classpath:spring/espas-root.xml");
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    /**
     * GEO lat 0, lon 0, r 6371 km at 2000-01-01T12:00:00Z, to GSE. By hand:
     * JD = 2451545.0, so n = JD - 2451545.0 = 0.
     * GMST = 280.46061837 deg; GEI = <-GMST, Z> GEO: lon 280.46062, lat 0,
     *   v = (cos 280.46062, sin 280.46062, 0) = (0.181560, -0.983380, 0).
     * Sun: L = 280.460, g = 357.528, lambda = L + 1.915 sin g + 0.020 sin 2g
     *   = 280.460 - 0.082594 - 0.001724 = 280.375680 deg; epsilon = 23.439 deg.
     * GSE = <lambda, Z> <epsilon, X> v:
     *   <epsilon, X>: y = cos e * -0.983380 = -0.902235, z = sin e * 0.983380 = 0.391161 (x 0.181560);
     *   <lambda, Z> (cos l 0.180102, sin l -0.983648): x = 0.180102 * 0.181560 + -0.983648 * -0.902235 = 0.920181,
     *   y = 0.983648 * 0.181560 + 0.180102 * -0.902235 = 0.016097.
     * GSE lon = atan2(0.016097, 0.920181) = 1.0022 deg, lat = asin(0.391161) = 23.0268 deg, r 6371 kept.
     * Written as pos "lon lat r" under the GSE SRID (EPSG:990002).
     */
    @Test
    public void geoPointToGse() throws Exception {
        Date time = DatatypeConverter.parseDateTime("2000-01-01T12:00:00Z").getTime();
        String result = GeometryMetadataHandler.transformGeoLocation(time,
                "<gml:Point xmlns:gml=\"http://www.opengis.net/gml/3.2\" srsName=\"http://ontology.espas-fp7.eu/crs/GEOspherical\">"
                + "<gml:pos>0 0 6371</gml:pos></gml:Point>", "http://ontology.espas-fp7.eu/crs/GSE");
        assertTrue(result, result.contains("srsName=\"EPSG:990002\""));
        Matcher pos = Pattern.compile("<gml:pos[^>]*>([^<]*)</gml:pos>").matcher(result);
        assertTrue(result, pos.find());
        String[] values = pos.group(1).trim().split("\\s+");
        assertEquals(1.0022, Double.parseDouble(values[0]), 1e-3);
        assertEquals(23.0268, Double.parseDouble(values[1]), 1e-3);
        assertEquals(6371, Double.parseDouble(values[2]), 1e-9);
    }

    /**
     * A surface of two patches (bottom z 0, top z 5) is completed to a box: six different faces.
     */
    @Test
    public void twoPatchSurfaceBecomesABox() throws Exception {
        String patches = "";
        for (String z : new String[] {"0", "5"})
            patches += "<gml:PolygonPatch><gml:exterior><gml:LinearRing><gml:pos>0 0 " + z + "</gml:pos><gml:pos>1 0 " + z
                    + "</gml:pos><gml:pos>1 1 " + z + "</gml:pos><gml:pos>0 1 " + z + "</gml:pos><gml:pos>0 0 " + z
                    + "</gml:pos></gml:LinearRing></gml:exterior></gml:PolygonPatch>";
        HashSet<String> faces = boxFaces(patches);
        assertEquals(faces.toString(), 6, faces.size());
    }

    /**
     * The same for rings given as position lists: bottom z 0 and top z 5 in three dimensions, and
     * two plain lat/lon lists (no srsDimension), which lie at the mean Earth radius.
     */
    @Test
    public void twoPatchSurfaceOfPositionListsBecomesABox() throws Exception {
        String patches = "";
        for (String z : new String[] {"0", "5"})
            patches += "<gml:PolygonPatch><gml:exterior><gml:LinearRing><gml:posList srsDimension=\"3\">0 0 " + z + " 1 0 " + z
                    + " 1 1 " + z + " 0 1 " + z + " 0 0 " + z + "</gml:posList></gml:LinearRing></gml:exterior></gml:PolygonPatch>";
        HashSet<String> faces = boxFaces(patches);
        assertEquals(faces.toString(), 6, faces.size());
        assertTrue(faces.toString(), faces.contains("0.0 0.0 0.0 0.0 1.0 0.0 0.0 1.0 5.0 0.0 0.0 5.0 0.0 0.0 0.0"));

        patches = "";
        for (String ring : new String[] {"0 0 1 0 1 1 0 1 0 0", "2 2 3 2 3 3 2 3 2 2"})
            patches += "<gml:PolygonPatch><gml:exterior><gml:LinearRing><gml:posList>" + ring
                    + "</gml:posList></gml:LinearRing></gml:exterior></gml:PolygonPatch>";
        faces = boxFaces(patches);
        assertEquals(faces.toString(), 6, faces.size());
        assertTrue(faces.toString(), faces.contains("0.0 0.0 6371.0 0.0 3.0 6371.0 0.0 3.0 6371.0 0.0 0.0 6371.0 0.0 0.0 6371.0"));
    }

    /** The distinct rings of the bounding polygon of a GEOspherical surface of the given patches. */
    private static HashSet<String> boxFaces(String patches) throws Exception {
        String xml = "<gml:PolyhedralSurface xmlns:gml=\"http://www.opengis.net/gml/3.2\" srsName=\"http://ontology.espas-fp7.eu/crs/GEOspherical\">"
                + "<gml:polygonPatches>" + patches + "</gml:polygonPatches></gml:PolyhedralSurface>";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node surface = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        String result = new GMLGeometryTransformationHandler().getBoundingPolygonRepresentation(new Node[] {surface});
        HashSet<String> faces = new HashSet<String>();
        Matcher posList = Pattern.compile("<gml:posList[^>]*>([^<]*)</gml:posList>").matcher(result);
        while (posList.find())
            faces.add(posList.group(1));
        return faces;
    }
}
