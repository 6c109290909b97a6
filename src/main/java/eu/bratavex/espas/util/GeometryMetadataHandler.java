/*
 * Reads ISO 19139 extent elements and GML geometry locations from metadata DOM nodes and turns
 * them into strings: yes/no checks for geographic or vertical content, bounding box or polygon
 * representations, geometry locations (optionally in another CRS at a given time), vertical bounds
 * and the vertical CRS identifier. Most methods follow the same path: serialize the node for
 * logging, borrow an unmarshaller from the shared pool, unmarshal the node, release the
 * unmarshaller, then branch on the type or fields of the resulting object. Geometry and polygon
 * work is delegated to one static GMLGeometryTransformationHandler shared by every call.
 */
package eu.bratavex.espas.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;

import javax.xml.bind.JAXBException;
import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.geotoolkit.gml.xml.v321.VerticalCRSType;
import org.geotoolkit.metadata.iso.extent.DefaultExtent;
import org.geotoolkit.metadata.iso.extent.DefaultGeographicBoundingBox;
import org.geotoolkit.metadata.iso.extent.DefaultVerticalExtent;
import org.geotoolkit.xml.MarshallerPool;
import org.opengis.metadata.extent.BoundingPolygon;
import org.opengis.metadata.extent.Extent;
import org.opengis.metadata.extent.GeographicBoundingBox;
import org.opengis.metadata.extent.GeographicExtent;
import org.opengis.metadata.extent.VerticalExtent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides function for handling the geometry of a metadata file
 */
public class GeometryMetadataHandler extends MetadataHandler {

    private static Logger _logger = Logger.getLogger(GeometryMetadataHandler.class);
    /**
     * One instance serves every caller, including concurrent ones, for both plain representations
     * and CRS transformations.
     */
    private static GMLGeometryTransformationHandler gmlHandler = new GMLGeometryTransformationHandler();

    static {
        // The pool is built once when the class loads; a JAXBException here is only logged, so
        // later unmarshalling relies on whatever pool value is then in place.
        try {
            metadataMarshPool = new MarshallerPool(MarshallerPool.defaultClassesToBeBound());
        } catch (JAXBException ex) {
            _logger.log(Priority.ERROR, null, ex);
        }
    }

    /**
     * checks whether the extent element contains any geographic elements
     *
     * @param extentContent
     * @return true if at least one geographic element is present
     * @throws java.io.IOException
     * @throws JAXBException
     */
    public static boolean hasGeoExtent(Node extentContent) throws IOException, JAXBException {

        _logger.log(Priority.INFO, "hasGeoExtent");

        String strCont = serializeNode(extentContent);

        _logger.log(Priority.INFO, "Content is: \n" + strCont);

        Unmarshaller unMarshaller = metadataMarshPool.acquireUnmarshaller();
        Object extent = unMarshaller.unmarshal(extentContent);
        metadataMarshPool.release(unMarshaller);

        // The unmarshalled object is cast to Extent, so a node that is not an extent fails with
        // ClassCastException; castOrCopy gives a DefaultExtent whose geographic elements are read,
        // and one or more of them yields true.
        Collection<GeographicExtent> geoElements = DefaultExtent.castOrCopy((Extent) extent).getGeographicElements();

        if (geoElements == null || geoElements.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * checks whether the node is a geographic extent (bounding polygon or bounding box)
     *
     * @param extentContent
     * @return false in case the Node is not a geographic extent element
     * @throws IOException
     * @throws JAXBException
     */
    public static boolean isGeoExtent(Node extentContent) throws IOException, JAXBException {

        _logger.log(Priority.INFO, "hasGeoExtent");

        String strCont = serializeNode(extentContent);

        _logger.log(Priority.INFO, "Content is: \n" + strCont);

        Unmarshaller unMarshaller = metadataMarshPool.acquireUnmarshaller();
        Object extent = unMarshaller.unmarshal(extentContent);
        metadataMarshPool.release(unMarshaller);

        // Only a node that is itself a bounding polygon or bounding box counts; an enclosing
        // extent element that contains one unmarshals to another type and yields false.
        if (extent == null) {
            return false;
        } else if (extent instanceof BoundingPolygon) {
            return true;
        } else if (extent instanceof GeographicBoundingBox) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * gets the postgis geography representation of a GML geometry location
     *
     * @param geomLocationChild
     * @return the geometry representation
     * @throws JAXBException
     */
    public static String getGeoLocation(Node geomLocationChild)
            throws JAXBException {

        _logger.log(Priority.INFO, "Processing espas:GeometryLocation node \n");

        String result = gmlHandler.getGeometryRepresentation(geomLocationChild);
        _logger.log(Priority.INFO, "GML geography postgis statement is: \n" + result);
        return result;

    }

    /**
     * gets the SRS name of a GML geometry location
     *
     * @param geometryLocation
     * @return the SRS name, or an empty string if it cannot be read
     */
    public static String getGeoSrsName(Node geometryLocation) {

        _logger.log(Priority.INFO, "Processing espas:GeometryLocation node \n");

        try {
            // A JAXBException is logged and turned into an empty string, so callers cannot tell a
            // failure from an absent SRS name.
            return gmlHandler.getGeometrySrsName(geometryLocation);
        } catch (JAXBException ex) {
            _logger.log(Priority.ERROR, null, ex);
            return "";
        }
    }

    /**
     * gets the representation of a geographic bounding box or bounding polygon
     *
     * @param geographicExtentNode
     * @return the extent representation, or an empty string for a null node
     * @throws java.io.IOException if the node is neither a bounding box nor a bounding polygon
     * @throws JAXBException
     */
    public static String getGeoExtent(Node geographicExtentNode)
            throws IOException, JAXBException {

        _logger.log(Priority.INFO, "getGeoExtent");

        String output = "";

        if (geographicExtentNode == null) {
            return output;
        }

        String strCont = serializeNode(geographicExtentNode);

        _logger.log(Priority.INFO, "Content is: \n" + strCont);

        Unmarshaller unMarshaller = metadataMarshPool.acquireUnmarshaller();
        Object defGeoExt = unMarshaller.unmarshal(geographicExtentNode);
        metadataMarshPool.release(unMarshaller);

        // A bounding box is rendered with its own toString; a bounding polygon is rendered from
        // the GML geometries it contains.
        if (defGeoExt != null && defGeoExt instanceof DefaultGeographicBoundingBox) {

            output = ((DefaultGeographicBoundingBox) defGeoExt).toString();

        } else if (defGeoExt != null && defGeoExt instanceof BoundingPolygon) {

            // For each gmd:polygon, the first descendant in the GML 3.2 namespace is taken as its
            // geometry, so two gmd:polygon children give a two-element array passed to the handler
            // together.
            NodeList polygons = ((Element) geographicExtentNode).getElementsByTagNameNS("http://www.isotc211.org/2005/gmd", "polygon");
            Node[] gmlElements = new Node[polygons.getLength()];
            for (int i = 0; i < polygons.getLength(); i++) {
                gmlElements[i] = ((Element) polygons.item(i)).getElementsByTagNameNS("http://www.opengis.net/gml/3.2", "*").item(0);
                strCont = MetadataHandler.serializeNode(gmlElements[i]);
                _logger.log(Priority.DEBUG, "Polygon Content is: \n" + strCont);
            }

            output = gmlHandler.getBoundingPolygonRepresentation(gmlElements);

        } else {
            // Any other unmarshalled type, or a null result, is reported as an IOException.
            throw new IOException("GeoExtent extent cannot be initialized!");
        }

        return output;
    }

    /**
     * gets the representation of a geographic extent at the given time (ISO 8601) in the given CRS.
     * A bounding box, or no destination CRS, gives the same as {@link #getGeoExtent(Node)}.
     */
    public static String getGeoExtent(String timeStamp, Node geographicExtent, String toCRS)
            throws IOException, JAXBException {
        // Polygons are looked up only when the node is an Element; for any other node the list
        // stays null and the call falls through to the plain overload.
        NodeList polygons = geographicExtent instanceof Element ? ((Element) geographicExtent).getElementsByTagNameNS(GMD_NAMESPACE, "polygon") : null;
        // With no destination CRS, no Element, or no gmd:polygon, the result is the same as
        // getGeoExtent(Node), and the timestamp is never parsed, so a malformed one goes unnoticed
        // here.
        if (toCRS == null || polygons == null || polygons.getLength() == 0) {
            return getGeoExtent(geographicExtent);
        }
        Node[] gmlElements = new Node[polygons.getLength()];
        for (int i = 0; i < polygons.getLength(); i++) {
            gmlElements[i] = ((Element) polygons.item(i)).getElementsByTagNameNS(GML32_NAMESPACE, "*").item(0);
        }
        // The timestamp uses the xsd:dateTime lexical form, e.g. "2010-05-01T12:00:00Z", and is
        // turned into a Date for the handler's time-dependent transformation.
        return gmlHandler.getBoundingPolygonRepresentation(DatatypeConverter.parseDateTime(timeStamp).getTime(), gmlElements, toCRS);
    }

    /**
     * gets the postgis geography representation of a GML geometry location at the given time
     * (ISO 8601), in the given CRS (null: its own)
     */
    public static String getGeoLocation(String timeStamp, Node geometryLocation, String toCRS)
            throws JAXBException {
        // The timestamp is parsed only when a destination CRS is given; otherwise a null Date and
        // a null CRS are passed on.
        return gmlHandler.getGeometryRepresentation(toCRS == null ? null : DatatypeConverter.parseDateTime(timeStamp).getTime(), geometryLocation, toCRS);
    }

    /**
     * Transforms a GML geometry location (a GML 3.2 document whose srsName is an ESPAS CRS) to the
     * given ESPAS CRS at the given time. The result has the destination's srsName (EPSG:srid), or is
     * empty when the source CRS is not supported.
     */
    public static String transformGeoLocation(Date transformationTime, String geometryLocation, String toCRS)
            throws IOException, JAXBException, ParseException, SAXException {
        Document location;
        // Parsing holds the MetadataHandler class lock, so it is serialized with any other code
        // that uses xmlParser under the same lock.
        synchronized (MetadataHandler.class) {
            location = xmlParser.parse(new InputSource(new StringReader(geometryLocation)));
        }
        return gmlHandler.transformGeometryRepresentation(transformationTime, location.getDocumentElement(), toCRS);
    }

    public static boolean hasVerticalExtent(Node extentContent) {

        _logger.log(Priority.INFO, "hasVerticalExtent");

        // A null node yields false at once; later JAXB or IO failures are logged and also give
        // false.
        if (extentContent == null) {
            return false;
        }

        try {
            String strCont = serializeNode(extentContent);

            _logger.log(Priority.INFO, "Content is: \n" + strCont);

            Unmarshaller unMarshaller = metadataMarshPool.acquireUnmarshaller();
            Object extent = unMarshaller.unmarshal(extentContent);
            metadataMarshPool.release(unMarshaller);

            // As in hasGeoExtent, a non-extent node fails the Extent cast; ClassCastException is
            // not among the caught exceptions and propagates.
            Collection<VerticalExtent> vertElements = DefaultExtent.castOrCopy((Extent) extent).getVerticalElements();

            if (vertElements == null || vertElements.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (JAXBException ex) {
            _logger.log(Priority.ERROR, null, ex);
        } catch (IOException ex) {
            _logger.log(Priority.ERROR, null, ex);
        }
        return false;
    }

    /**
     * Passes a null vertical SRS name to the two-argument overload.
     */
    public static String getVerticalExtentMin(Node verticalExtent)
            throws IOException, JAXBException {
        return getVerticalExtentMin(verticalExtent, null);
    }

    public static String getVerticalExtentMin(Node verticalExtent, String vSrsName)
            throws IOException, JAXBException {

        _logger.log(Priority.INFO, "getVerticalExtentMin");

        String output = "";

        if (verticalExtent == null) {
            return output;
        }

        String strCont = serializeNode(verticalExtent);

        _logger.log(Priority.INFO, "Content is: \n" + strCont);

        Unmarshaller unMarshaller = metadataMarshPool.acquireUnmarshaller();
        // The cast throws ClassCastException when the node does not unmarshal to a vertical
        // extent.
        DefaultVerticalExtent defTempExt = (DefaultVerticalExtent) unMarshaller.unmarshal(verticalExtent);
        metadataMarshPool.release(unMarshaller);

        if (defTempExt != null) {

            // When the bound object has no minimum, the raw text of the first gco:Real under the
            // first gmd:minimumValue is returned unchanged, e.g. "100" stays "100"; a bound value
            // goes through Double.toString, so 100 becomes "100.0".
            if (defTempExt.getMinimumValue() == null) {
                NodeList list = ((Element) verticalExtent).getElementsByTagNameNS("http://www.isotc211.org/2005/gmd", "minimumValue");
                list = ((Element)list.item(0)).getElementsByTagNameNS("http://www.isotc211.org/2005/gco", "Real");
                // Throws NullPointerException when no gmd:minimumValue or gco:Real element exists.
                output = list.item(0).getFirstChild().getTextContent();
            } else {
                output = defTempExt.getMinimumValue().toString();
            }
        } else {
            throw new IOException("GeoExtent extent cannot be initialized!");
        }

        return output;
    }

    /**
     * Passes a null vertical SRS name to the two-argument overload.
     */
    public static String getVerticalExtentMax(Node verticalExtent)
            throws IOException, JAXBException {
        return getVerticalExtentMax(verticalExtent, null);
    }

    public static String getVerticalExtentMax(Node verticalExtent, String vSrsName)
            throws IOException, JAXBException {

        _logger.log(Priority.INFO, "getVerticalExtentMax");

        String output = "";

        if (verticalExtent == null) {
            return output;
        }

        String strCont = serializeNode(verticalExtent);

        _logger.log(Priority.INFO, "Content is: \n" + strCont);

        Unmarshaller unMarshaller = metadataMarshPool.acquireUnmarshaller();
        DefaultVerticalExtent defTempExt = (DefaultVerticalExtent) unMarshaller.unmarshal(verticalExtent);
        metadataMarshPool.release(unMarshaller);

        if (defTempExt != null) {

            // Mirrors the minimum lookup: a missing bound maximum falls back to the raw text of
            // the first gco:Real under gmd:maximumValue.
            if (defTempExt.getMaximumValue() == null) {
                NodeList list = ((Element) verticalExtent).getElementsByTagNameNS("http://www.isotc211.org/2005/gmd", "maximumValue");
                list = ((Element)list.item(0)).getElementsByTagNameNS("http://www.isotc211.org/2005/gco", "Real");
                output = list.item(0).getFirstChild().getTextContent();
            } else {
                output = defTempExt.getMaximumValue().toString();
            }

        } else {
            throw new IOException("GeoExtent extent cannot be initialized!");
        }

        return output;
    }

    public static String getVerticalSRSName(Node verticalExtent) {

        _logger.log(Priority.INFO, "getVerticalSRSName");

        String output = "";

        try {
            String strCont = serializeNode(verticalExtent);

            _logger.log(Priority.INFO, "Content is: \n" + strCont);

            Unmarshaller unMarshaller = metadataMarshPool.acquireUnmarshaller();
            DefaultVerticalExtent defTempExt = (DefaultVerticalExtent) unMarshaller.unmarshal(verticalExtent);
            metadataMarshPool.release(unMarshaller);

            // A CRS given by reference is read as the xlink:href of the first gmd:verticalCRS;
            // otherwise an inline gml:VerticalCRS is unmarshalled and its identifier used.
            if (defTempExt != null && defTempExt.getVerticalCRS() != null) {
                NodeList list = ((Element) verticalExtent)
                        .getElementsByTagNameNS("http://www.isotc211.org/2005/gmd", "verticalCRS");
                output = ((Element) list.item(0)).getAttributeNS("http://www.w3.org/1999/xlink", "href");
            } else {
                NodeList list = ((Element) verticalExtent).getElementsByTagNameNS("http://www.opengis.net/gml/3.2", "VerticalCRS");

                if (list.getLength() == 0) {
                    // With neither form present this IOException is caught below, so the method
                    // returns an empty string.
                    throw new IOException("GeoExtent extent cannot be initialized!");
                } else {
                    unMarshaller = metadataMarshPool.acquireUnmarshaller();
                    VerticalCRSType vCRSType = (VerticalCRSType) unMarshaller.unmarshal(list.item(0));
                    metadataMarshPool.release(unMarshaller);
                    output = vCRSType.getIdentifier();
                }
            }
        } catch (JAXBException ex) {
            _logger.log(Priority.ERROR, null, ex);
        } catch (IOException ex) {
            _logger.log(Priority.ERROR, null, ex);
        } catch (Throwable e) {
            _logger.log(Priority.ERROR, null, e);
        }

        return output;
    }

    //This method has now been deprecated
    @Deprecated
    public static String getGeometryLocation(Node geometryLocation) {

        _logger.log(Priority.INFO, "getGeometryLocation");

        String output = "";

        try {
            String strCont = serializeNode(geometryLocation);

            _logger.log(Priority.INFO, "Content is: \n" + strCont);

            ByteArrayInputStream input = new ByteArrayInputStream(strCont.getBytes());

            // Gives the same string as getGeoLocation(Node), but any failure is swallowed without
            // logging and yields an empty string.
            output = gmlHandler.getGeometryRepresentation(geometryLocation);
        } catch (Throwable e) {
        }

        return output;
    }
}
