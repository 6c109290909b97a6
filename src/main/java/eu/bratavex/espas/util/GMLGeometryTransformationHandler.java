/*
 * Turns GML 3.2 geometry elements given as DOM nodes into marshalled XML strings, rewriting their
 * coordinates for a destination coordinate reference system on the way. Each public entry point
 * checks the node's namespace, unmarshals it with an unmarshaller borrowed from the inherited
 * acquire/release methods, and picks a helper by geometry kind. The helper edits the JAXB objects
 * in place through PointCoordinateEditor and marshals the result with a borrowed marshaller. The
 * process* helpers use the editor's edit calls and serve getGeometryRepresentation and
 * getBoundingPolygonRepresentation, while the transform* helpers use its transform calls and serve
 * transformGeometryRepresentation. getBoundingPolygonRepresentation also merges several geometries
 * into one MultiGeometry and completes a PolyhedralSurface of exactly two polygon patches with
 * four side patches built from their bounding box.
 */
package eu.bratavex.espas.util;

import com.vividsolutions.jts.geom.util.GeometryEditor;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMResult;

import org.apache.log4j.Logger;
import org.geotoolkit.gml.xml.AbstractGeometry;
import org.geotoolkit.gml.xml.AbstractRingProperty;
import org.geotoolkit.gml.xml.LinearRing;
import org.geotoolkit.gml.xml.Point;
import org.geotoolkit.gml.xml.Polygon;
import org.geotoolkit.gml.xml.Ring;
import org.geotoolkit.gml.xml.v321.CoordinatesType;
import org.geotoolkit.gml.xml.v321.DirectPositionListType;
import org.geotoolkit.gml.xml.v321.DirectPositionType;
import org.geotoolkit.gml.xml.v321.GeometryArrayPropertyType;
import org.geotoolkit.gml.xml.v321.LinearRingType;
import org.geotoolkit.gml.xml.v321.MultiGeometryType;
import org.geotoolkit.gml.xml.v321.MultiPointType;
import org.geotoolkit.gml.xml.v321.PointArrayPropertyType;
import org.geotoolkit.gml.xml.v321.PointPropertyType;
import org.geotoolkit.gml.xml.v321.PointType;
import org.geotoolkit.gml.xml.v321.PolygonPatchType;
import org.geotoolkit.gml.xml.v321.PolygonType;
import org.geotoolkit.gml.xml.v321.RingType;
import org.geotoolkit.gml.xml.v321.SurfacePatchArrayPropertyType;
import org.geotoolkit.gml.xml.v321.SurfaceType;
import org.opengis.geometry.UnmodifiableGeometryException;
import org.opengis.util.FactoryException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Methods borrow JAXB unmarshallers and marshallers from the superclass and hand them back after
 * use. Some paths borrow a second instance while one is still held: getGeometryRepresentation
 * holds its unmarshaller while the point and polygon helpers borrow a marshaller.
 * getBoundingPolygonRepresentation holds its unmarshaller while copyPatch borrows another
 * unmarshaller and a marshaller.
 */
class GMLGeometryTransformationHandler extends GMLTransformationHandler {
	
	private static final Logger _logger = Logger.getLogger(GMLGeometryTransformationHandler.class);
	
	public GMLGeometryTransformationHandler() {
		super();
	}
	
	/**
	 * Get the srsName of a GML node
	 * @param gmlNode
	 * @return
	 * @throws JAXBException
	 */
	public String getGeometrySrsName(Node gmlNode) throws JAXBException {
		// Non-GML nodes return null, but a GML node that does not unmarshal to an AbstractGeometry
		// returns this empty string, so callers can tell the two cases apart.
		String result = "";
		// The namespace URI is compared case-insensitively, so only elements in the GML 3.2
		// namespace are unmarshalled; everything else falls through to the null return.
		if (gmlNode instanceof Element && ((Element)gmlNode).getNamespaceURI().equalsIgnoreCase("http://www.opengis.net/gml/3.2")) {
			// Treat node as a geometry and get srs name
			Unmarshaller unMarshaller = acquireUnMarshaller();
			try {
			Object gmlObject = unMarshaller.unmarshal(gmlNode);
			// Unmarshalling a root element can give either a JAXBElement wrapper or the bound
			// object itself, so the value is unwrapped before the type checks; the same unwrapping
			// appears in every entry point.
			if (gmlObject instanceof JAXBElement)
				gmlObject = ((JAXBElement<?>)gmlObject).getValue();
			if (gmlObject instanceof org.geotoolkit.gml.xml.AbstractGeometry)
				result = ((org.geotoolkit.gml.xml.AbstractGeometry)gmlObject).getSrsName();
			} finally {
				releaseUnMarshaller(unMarshaller);
			}
			return result;
		}
		return null;
	}	
	
	/**
	 * Returns String XML representation of a {@link Point} or Polygon
	 * The format retured is the following:
	 * <pre>
	 * For Point:
	 * <gml:Point srsName="urn:ogc:def:crs:EPSG::4326" srsDimension="2" xmlns:gml="http://www.opengis.net/gml/3.2">
	 *	<gml:pos>23.7 37.9</gml:pos>
	 * </gml:Point>	 
	 * For Polygon:
	 * <gml:Polygon srsName="urn:ogc:def:crs:EPSG::4326" srsDimension="2" xmlns:gml="http://www.opengis.net/gml/3.2">
	 *  	<gml:exterior>
	 * 			<gml:LinearRing>
	 * 				<gml:posList>35.0 24.0 35.0 12.0 23.0 10.0 10.0 11.0 4.0 40.0 35.0 24.0 </gml:posList>
	 * 				</gml:LinearRing>
	 * 		</gml:exterior>
	 * </gml:Polygon>
	 * </pre> 
	 * NOTES:
	 * 1. Assumes the gml is in compatible with the GML specification https://portal.opengeospatial.org/files/?artifact_id=46561 
	 * e.g no mixed representations are accepted
	 * 2. The phenomenon time should be transformed to the desired epsg code
	 * 3. If supported CRS is not detected, no transformation is performed, e.g. the returned gml points are the same as the provided
	 * 
	 * @param transformationTime The Date value of the time instant to evaluate the CRS transformation
	 * @param gmlNode The w3c.dom mode that should contain properly formed gml
	 * @param toCRS The destination EPSG crs
	 * @return The String XML representation of the geometry provided in the gml node, after the conversion to the EPSG crs is performed
	 * @throws JAXBException 
	 */
	public String transformGeometryRepresentation(Date transformationTime, Node gmlNode, String toCRS) throws JAXBException {
		// Stays empty for a GML geometry of a kind not handled below (for example a LineString),
		// while a non-GML node returns null.
		String result = "";
		if (gmlNode instanceof Element && ((Element)gmlNode).getNamespaceURI().equalsIgnoreCase("http://www.opengis.net/gml/3.2")) {
			Unmarshaller unMarshaller = acquireUnMarshaller();
			Object gmlObject;
			// The unmarshaller is released as soon as the node is read, because the transform
			// helpers below only need a marshaller.
			try {
				gmlObject = unMarshaller.unmarshal(gmlNode);
			} finally {
				releaseUnMarshaller(unMarshaller);
			}
			if (gmlObject instanceof JAXBElement)
				gmlObject = ((JAXBElement<?>)gmlObject).getValue();
			if (gmlObject instanceof AbstractGeometry) {
				// Point and Polygon are tested through the geotoolkit interfaces but cast to the
				// v321 PointType and PolygonType classes, so the unmarshalled object must be one
				// of those concrete bindings.
				if (gmlObject instanceof Point) {
					result = transformPointGeoRepresentation(transformationTime, (PointType)gmlObject, toCRS);
				} else if (gmlObject instanceof Polygon) {
					result = transformPolygonGeoRepresentation(transformationTime, (PolygonType)gmlObject, toCRS);
				} else if (gmlObject instanceof MultiPointType) {
					result = transformMultiPointGeoRepresentation(transformationTime, (MultiPointType)gmlObject, toCRS);
				} else if (gmlObject instanceof SurfaceType) {
					result = transformPolyhedralSurfaceRepresentation(transformationTime, (SurfaceType)gmlObject, toCRS);
				}
			}
			return result;
		}
		return null;
	}	
	
	/**
	 * Returns String XML representation of a {@link Point} or Polygon
	 * NOTES:
	 * 1. Assumes the gml is in compatible with the GML specification https://portal.opengeospatial.org/files/?artifact_id=46561 
	 * e.g no mixed representations are accepted
	 * 2. The phenomenon time should be transformed to the desired epsg code
	 * 3. If supported CRS is not detected, no transformation is performed, e.g. the returned gml points are the same as the provided
	 * 
	 * @param phenomenonTime The Date value of the time instant to evaluate the CRS transformation
	 * @param gmlNode The w3c.dom mode that should contain properly formed gml
	 * @param toCRS The destination EPSG crs
	 * @return The String XML representation of the geometry provided in the gml node, after the conversion to the EPSG crs is performed
	 * @throws JAXBException 
	 */
	public String getGeometryRepresentation(Date phenomenonTime, Node gmlNode, String toCRS) throws JAXBException {
		// Unlike transformGeometryRepresentation, only Point and Polygon are handled here; a
		// MultiPoint or PolyhedralSurface node yields the empty string.
		String result = "";
		if (gmlNode instanceof Element && ((Element)gmlNode).getNamespaceURI().equalsIgnoreCase("http://www.opengis.net/gml/3.2")) {
			_logger.debug("getGeography Representation: node is gml element");
			Unmarshaller unMarshaller = acquireUnMarshaller();
			// The unmarshaller stays borrowed until processing and marshalling finish, since the
			// finally block encloses the helper calls.
			try {
			Object gmlObject = unMarshaller.unmarshal(gmlNode);
			if (gmlObject instanceof JAXBElement)
				gmlObject = ((JAXBElement<?>)gmlObject).getValue();
			_logger.debug("getGeography Representation: is gml object ::" + gmlObject.toString());
			if (gmlObject instanceof AbstractGeometry) {
				if (gmlObject instanceof Point) {
					result = getPointGeoRepresentation(phenomenonTime, (Point)gmlObject, toCRS);
				} else if (gmlObject instanceof Polygon) {
					result = getPolygonGeoRepresentation(phenomenonTime, (Polygon)gmlObject, toCRS);
				}
			}
			} finally {
				releaseUnMarshaller(unMarshaller);
			}
			// The final XML is logged at info level on every successful GML call, including when
			// it is empty.
			_logger.info("GML geometry is :\n" +  result);
			return result;
		}
		return null;
	}
	
	/**
	 * Deprecated use of {@link #getGeometryRepresentation(Date, Node, String)} instead
	 * @param gmlNode
	 * @return
	 * @throws JAXBException
	 */
	@Deprecated
	public String getGeometryRepresentation(Node gmlNode) throws JAXBException {
		// With a null toCRS, processPointType and processPolygonType keep the source mapping as
		// destination, so the srsName is rewritten to that mapping's sridCode while the editor has
		// no default destination set.
		return getGeometryRepresentation(null, gmlNode, null);
	}
	
	/**
	 * Same as {@link #getBoundingPolygonRepresentation(Date, Node[], String)} with no time and no
	 * destination CRS: each geometry keeps its source CRS.
	 */
	public String getBoundingPolygonRepresentation(Node[] gmlElements) {
		return getBoundingPolygonRepresentation(null, gmlElements, null);
	}

	/**
	 * @param gmlElements An array of w3c document nodes that contains gml:Point, MultiPoint, gml:Polygon or gml:PolyhedralSurface elements
	 * @return The combined polygon representation of the geometries in the gml nodes 
	 */
	public String getBoundingPolygonRepresentation(Date phenomenonTime, Node[] gmlElements, String toCRS) {
		// Any exception outside the per-point catch ends in the outer catch, and the finally block
		// returns result, so callers get an empty string rather than an exception.
		String result = "";
		try {
			// One unmarshaller serves the whole loop and is released only after all nodes are
			// read.
			Unmarshaller unMarshaller = acquireUnMarshaller();
			List<org.geotoolkit.gml.xml.v321.AbstractGeometryType> geometryList = new ArrayList<org.geotoolkit.gml.xml.v321.AbstractGeometryType>();
			try {
			for (Node gmlNode : gmlElements) {
				// Elements are chosen by GML namespace and case-insensitive local name, so "point"
				// and "Point" both take this branch.
				if (gmlNode instanceof Element && ((Element)gmlNode).getNamespaceURI().equalsIgnoreCase("http://www.opengis.net/gml/3.2")
						&& ((Element)gmlNode).getLocalName().equalsIgnoreCase("Point")) {
					// Only the Point branch has its own catch: a failing point is dropped and the
					// loop goes on, and a FactoryException is logged only when debug is enabled. A
					// failure in any other branch leaves the loop and the method returns the empty
					// string.
					try {
						// Unmarshall geometry object
						_logger.debug("getGeography Representation: node is gml Point element");
						Object gmlObject = unMarshaller.unmarshal(gmlNode);
						GeometryEditor geometryEditor = new GeometryEditor();
						// A null fallback mapping is passed, so the point's own srsName alone
						// decides the source CRS.
						PointType point;
						if (gmlObject instanceof JAXBElement)
  						   point = (PointType)((JAXBElement<?>)gmlObject).getValue();
						else
							point = (PointType)gmlObject;
						// Transform Point 
						point = processPointType(phenomenonTime, null, point, toCRS);
						geometryList.add(point);
					} catch (Exception ex) {
						if (! (ex instanceof FactoryException) || _logger.isDebugEnabled())
							_logger.error("Exception while processing gml element", ex);
					}				
				} else if (gmlNode instanceof Element && ((Element)gmlNode).getNamespaceURI().equalsIgnoreCase("http://www.opengis.net/gml/3.2")
						&& ((Element)gmlNode).getLocalName().equalsIgnoreCase("MultiPoint")) {
						// Unmarshall geometry object
						_logger.debug("getGeography Representation: node is gml MultiPoint element");
						Object gmlObject = unMarshaller.unmarshal(gmlNode);
						GeometryEditor geometryEditor = new GeometryEditor();
						MultiPointType mPointType;
						if (gmlObject instanceof JAXBElement) { 
							mPointType = (MultiPointType)((JAXBElement<?>)gmlObject).getValue();
						} else {
							mPointType = (MultiPointType)gmlObject;
						}
						// Transform MultiPoint points
						CRSMapping pMapping = MetadataHandler.getSupportedCRSMapping(mPointType.getSrsName());
						// The MultiPoint's mapping, looked up through MetadataHandler, is passed
						// as fallback so member points without a supported srsName of their own
						// use the container's CRS. Members are read from pointMember when that
						// list is non-null, otherwise from the pointMembers array.
						if (mPointType.getPointMember() != null) {
							for (PointPropertyType pointPropertyType : mPointType.getPointMember())
								pointPropertyType.setPoint(processPointType(phenomenonTime, pMapping, pointPropertyType.getPoint(), toCRS));
						} else if (mPointType.getPointMembers() != null) {
							PointArrayPropertyType pArrayType = mPointType.getPointMembers();
							List<PointType> pointTypes = pArrayType.getPoint();
							for (int l=0; l<pointTypes.size(); l++) {
								// Points are replaced by index so the edited objects end up inside
								// pArrayType itself, which is then set back on the MultiPoint.
								pointTypes.set(l, processPointType(phenomenonTime, pMapping, pointTypes.get(l), toCRS));
							}
							mPointType.setPointMembers(pArrayType); 
						}
						geometryList.add(mPointType);
				} else if (gmlNode instanceof Element && ((Element)gmlNode).getNamespaceURI().equalsIgnoreCase("http://www.opengis.net/gml/3.2")
						&& ((Element)gmlNode).getLocalName().equalsIgnoreCase("Polygon")) {
					    // Unmarshall geometry object
					   _logger.debug("getGeography Representation: node is gml MultiPoint element");
					   // As for a single point, the polygon's own srsName alone decides the source
					   // CRS, since no fallback mapping is passed.
					   Object gmlObject = unMarshaller.unmarshal(gmlNode);
					   GeometryEditor geometryEditor = new GeometryEditor();
					   PolygonType polygonType;
					   if (gmlObject instanceof JAXBElement) { 
						   polygonType = (PolygonType)((JAXBElement<?>)gmlObject).getValue();
					   } else {
						   polygonType = (PolygonType)gmlObject;
					   }
 					   // Transform Polygon Type
					   polygonType = processPolygonType(phenomenonTime, null, polygonType, toCRS);
					   geometryList.add(polygonType);
				} else if (gmlNode instanceof Element && ((Element)gmlNode).getNamespaceURI().equalsIgnoreCase("http://www.opengis.net/gml/3.2")
						&& ((Element)gmlNode).getLocalName().equalsIgnoreCase("PolyhedralSurface")) {
					   // Unmarshall geometry object
					   _logger.debug("getGeography Representation: node is gml MultiPoint element");
					   Object gmlObject = unMarshaller.unmarshal(gmlNode);
					   GeometryEditor geometryEditor = new GeometryEditor();
					   // processPolyhedralSurface may append four patches, so a surface built from
					   // two patches enters the list with six.
					   SurfaceType surfaceType;
					   if (gmlObject instanceof JAXBElement) { 
						   surfaceType = (SurfaceType)((JAXBElement<?>)gmlObject).getValue();
					   } else {
						   surfaceType = (SurfaceType)gmlObject;
					   }
 					   // Transform gml:Surface PolygonSurface 
					   surfaceType = processPolyhedralSurface(phenomenonTime, null, surfaceType, toCRS);
					   geometryList.add(surfaceType);
				} else {
					// Unsupported or non-GML nodes are only logged and skipped; if every node is
					// skipped the list stays empty.
					_logger.error("Error while processing gml representation. Either a not supported or not valid gml representation was provided ");
				}
			} 
			} finally {
				releaseUnMarshaller(unMarshaller);
			}
			// Wrap the geometries in a MultiGeometry when there is more than one
			JAXBElement gmlJXBElement;
			// Two or more geometries are wrapped in one MultiGeometry; exactly one is marshalled
			// on its own; none makes get(0) throw IndexOutOfBoundsException, which the outer catch
			// turns into an empty result.
			if (geometryList.size() > 1) {
				MultiGeometryType multiGeometry = new MultiGeometryType();
				GeometryArrayPropertyType gArrayProperty = new GeometryArrayPropertyType();
				// Member element names come from the class name with "Type" removed: PointType
				// gives gml:Point, PolygonType gives gml:Polygon, MultiPointType gives
				// gml:MultiPoint, and SurfaceType gives gml:Surface, because the PolyhedralSurface
				// renaming below applies only to a single geometry.
				for (org.geotoolkit.gml.xml.v321.AbstractGeometryType memberGeometry : geometryList)
					gArrayProperty.getAbstractGeometry().add(new JAXBElement(
							new QName("http://www.opengis.net/gml/3.2", memberGeometry.getClass().getSimpleName().replace("Type", "")), 
							memberGeometry.getClass(), memberGeometry));
				multiGeometry.setGeometryMembers(gArrayProperty);
				gmlJXBElement = new JAXBElement<MultiGeometryType>(new QName("http://www.opengis.net/gml/3.2", "MultiGeometry"), MultiGeometryType.class, multiGeometry);
			} else {
				// A lone SurfaceType would otherwise be named gml:Surface, so it is given the
				// gml:PolyhedralSurface element name it was read from.
				if (geometryList.get(0).getClass().getSimpleName().replace("Type", "").equalsIgnoreCase("Surface")) {//== gml:PolyhedralSurface
					gmlJXBElement = new JAXBElement(new QName("http://www.opengis.net/gml/3.2", "PolyhedralSurface"), 
							geometryList.get(0).getClass(), geometryList.get(0));				
				} else {
					gmlJXBElement = new JAXBElement(
							new QName("http://www.opengis.net/gml/3.2", geometryList.get(0).getClass().getSimpleName().replace("Type", "")), 
							geometryList.get(0).getClass(), geometryList.get(0));
				}
			}
			StringWriter strWriter= new StringWriter();
			// The marshaller is released right after marshal returns; the string is taken from the
			// writer's buffer.
			Marshaller _marshaller = acquireMarshaller();
			_marshaller.marshal(gmlJXBElement, strWriter);
			releaseMarshaller(_marshaller);
			strWriter.flush();
			result = strWriter.getBuffer().toString();
			// Polygon patch surfaces use the polygonPatches element name
			if (result.contains("PolygonPatch")) {
				// Runs only when the output contains polygon patches; both the opening gml:patches
				// and the closing /gml:patches tag contain ":patches" and become
				// ":polygonPatches". The pattern has no regex metacharacters, so replaceAll acts
				// as a plain text replace.
				if (result.contains(":patches"))
					result = result.replaceAll(":patches", ":polygonPatches");
			} 			
		} catch (Exception ex) {
			_logger.error("Exception while processing gml element", ex);
		} finally {
			// Returning from finally also discards any exception still in flight, so this method
			// never throws.
			return result;
		}
	}	
	
	/**
	 * Edits the point through processPointType with no fallback mapping and marshals it as
	 * gml:Point; any failure is logged and the empty string is returned from the finally block.
	 */
	private String getPointGeoRepresentation(Date phenomenonTime, Point point, String toCRS) {
		_logger.debug("getPointGeoRepresentation: point ::" + point.toString());
		String result = "";
		PointType pointType;
		try {
			// The Point interface value must be the v321 PointType, since processPointType works
			// on that class.
			pointType = processPointType(phenomenonTime, null, (org.geotoolkit.gml.xml.v321.PointType)point, toCRS);
			StringWriter strWriter= new StringWriter();
			JAXBElement<PointType> gmlPoint = new JAXBElement<PointType>(new QName("http://www.opengis.net/gml/3.2", "Point"), PointType.class, pointType);
			Marshaller _marshaller = acquireMarshaller();
			_marshaller.marshal(gmlPoint, strWriter);
			releaseMarshaller(_marshaller);
			strWriter.flush();
			result = strWriter.getBuffer().toString();
			_logger.debug("getPointGeoRepresentation: result is ::" + result);
		} catch (Exception ex) {
			_logger.error("Error in getPolygonGeoRepresentation", ex);
		} finally {
			_logger.debug("getPointGeoRepresentation:: final is reached");
			return result;
		}
	}	

	
	/**
	 * Edits one point in place and returns the same object. The source mapping comes from the
	 * point's own srsName, or from origMapping when that srsName is not a supported CRS. The
	 * destination is toCRS when given, otherwise the source mapping.
	 */
	private PointType processPointType(Date phenomenonTime, CRSMapping origMapping, PointType point, String toCRS) throws UnmodifiableGeometryException, GMLTransformationException {
		int dimensions = point.getPos() != null? point.getPos().getValue().size() : point.getCoordinates().getValues().size();
		// If the point's srsName maps to nothing, the caller's mapping, for example the enclosing
		// MultiPoint's, is used instead; both may be null.
		CRSMapping mapping = GeometryMetadataHandler.getSupportedCRSMapping(point.getSrsName());
		if (mapping == null)
			mapping = origMapping;
		CRSMapping destMapping = mapping;
		// The editor is built with the source mapping in its _3D mode; a default destination is
		// set only when toCRS is given.
		PointCoordinateEditor pointEditor = new PointCoordinateEditor(mapping, PointCoordinateEditor.SUPPORTED_GEOMETRY._3D);
		if (toCRS != null) {
			destMapping = GeometryMetadataHandler.getSupportedCRSMapping(toCRS);
			pointEditor.setDefaultDestinationMapping(destMapping);	
		} 
		_logger.debug("About to edit points !!");
		List<DirectPositionType> positionList;
		List<CoordinatesType> cordList;
		// A gml:pos is edited when present; gml:coordinates are edited only when pos is null. Each
		// is wrapped in a one-item list and element 0 of the edited list is written back.
		if (point.getPos() != null) {
			positionList = pointEditor.editDirectPositionList(phenomenonTime, Arrays.asList(point.getPos()));
			point.setDirectPosition(positionList.get(0));
		} else {
			cordList = pointEditor.editCordinates(phenomenonTime, Arrays.asList(point.getCoordinates()));
			point.setCoordinates(cordList.get(0));
		}
		// When neither a source nor a destination mapping is found, the point keeps its original
		// srsName.
		if (destMapping != null)
			point.setSrsName(destMapping.getSridCode());
		return point;
	}
	
	private String getPolygonGeoRepresentation(Date phenomenonTime, Polygon polygon, String toCRS) {
		_logger.debug("getPolygonGeoRepresentation: polygon is ::" + polygon.toString());
		String result = "";
		try {
			PolygonType polygonType = processPolygonType(phenomenonTime, null, polygon, toCRS);
			StringWriter strWriter= new StringWriter();
			JAXBElement<PolygonType> gmlPolygon = new JAXBElement<PolygonType>(new QName("http://www.opengis.net/gml/3.2", "Polygon"), PolygonType.class, polygonType);
			Marshaller _marshaller = acquireMarshaller();
			_marshaller.marshal(gmlPolygon, strWriter);
			releaseMarshaller(_marshaller);
			strWriter.flush();
			result = strWriter.getBuffer().toString();
			_logger.debug("getPolygonGeoRepresentation: result is ::" + result);
		} catch (Exception ex) {
			_logger.error("Error in getPolygonGeoRepresentation", ex);
		} finally {
			return result;
		}
	}

	/**
	 * Edits a polygon in place: only the exterior ring is passed on, so interior rings keep their
	 * original coordinates. The ring helper resolves toCRS itself from the string; destMapping
	 * here only decides the polygon's new srsName.
	 */
	private PolygonType processPolygonType(Date phenomenonTime, CRSMapping pMapping, Polygon polygon, String toCRS) throws UnmodifiableGeometryException, IndexOutOfBoundsException {
		CRSMapping mapping = GeometryMetadataHandler.getSupportedCRSMapping(polygon.getSrsName());
		if (mapping == null)
			mapping = pMapping;
		CRSMapping destMapping = mapping;
		if (toCRS != null) {
			destMapping = GeometryMetadataHandler.getSupportedCRSMapping(toCRS);
		} 
		AbstractRingProperty extRingProp = polygon.getExterior();
		processAbstractRing(phenomenonTime, extRingProp, mapping, toCRS);
		if (destMapping != null)
		    polygon.setSrsName(destMapping.getSridCode());
		// The cast requires the Polygon to be the v321 PolygonType; callers pass unmarshalled GML
		// 3.2 objects.
		return (PolygonType)polygon;
	}
	
	/**
	 * Processes a surface, including the two-patch box completion, and marshals it under the
	 * gml:PolyhedralSurface name; failures are logged and give the empty string.
	 */
	private String getPolyhedralSurfaceRepresentation(Date phenomenoTime, SurfaceType surface, String toCRS) {
		_logger.debug("getPolygonGeoRepresentation: polygon is ::" + surface.toString());
		String result = "";
		try {
			SurfaceType surfaceType = processPolyhedralSurface(phenomenoTime, null, surface, toCRS);
			StringWriter strWriter= new StringWriter();
			JAXBElement<SurfaceType> gmlSurface = new JAXBElement<SurfaceType>(new QName("http://www.opengis.net/gml/3.2", "PolyhedralSurface"), SurfaceType.class, surfaceType);
			Marshaller _marshaller = acquireMarshaller();
			_marshaller.marshal(gmlSurface, strWriter);
			releaseMarshaller(_marshaller);
			strWriter.flush();
			result = strWriter.getBuffer().toString();
			_logger.debug("getPolyhedralSurfaceRepresentation: result is ::" + result);
		} catch (Exception ex) {
			_logger.error("Error in getPolyhedralSurfaceRepresentation", ex);
		} finally {
			return result;
		}
	}

	/**
	 * Edits the exterior ring of each polygon patch through processAbstractRing and skips other
	 * patch kinds. The surface's own srsName is left as read; only the ring and point srsNames
	 * change inside processAbstractRing.
	 */
	private SurfaceType processPolyhedralSurface(Date phenomenonTime, CRSMapping pMapping, SurfaceType polySurface, String toCRS) {
		CRSMapping mapping = GeometryMetadataHandler.getSupportedCRSMapping(polySurface.getSrsName());
		if (mapping == null)
			mapping = pMapping;
		// The patches property must be present; getPatches() is dereferenced without a null check.
		SurfacePatchArrayPropertyType patchArray = polySurface.getPatches().getValue();
		for (JAXBElement<?> patchJXB : patchArray.getAbstractSurfacePatch())
			if (patchJXB.getValue() instanceof PolygonPatchType) {
				AbstractRingProperty extRingProp = ((PolygonPatchType)patchJXB.getValue()).getExterior();
				processAbstractRing(phenomenonTime, extRingProp, mapping, toCRS);
			}
		// A surface given by only two polygon patches is completed to a cube
		polySurface = addMissingPolygonPatches(polySurface);
		return polySurface;
	}
	
	/**
	 * Rebuilds a surface of exactly two polygon patches as six patches. The two given rings are
	 * read into a coordinate table, their combined bounding box gives four side faces, and every
	 * patch's exterior ring is rewritten as a three-dimensional posList.
	 */
	private SurfaceType addMissingPolygonPatches(SurfaceType polySurface) {
		// The srsName comes from the surface. If the surface has none, it is taken from the first
		// position, point or posList in the rings that carries one.
		String srsName = polySurface.getSrsName();
		SurfacePatchArrayPropertyType patchArray = polySurface.getPatches().getValue();
		// Surfaces with any other number of patches are returned unchanged.
		if (patchArray.getAbstractSurfacePatch().size() == 2) {
			// Get the representation of the two polygons and transform them to a new surface, e.g a cube !! 
			Double[][][] patchCoordinates = new Double[6][5][3];
			// patchCoordinates holds six faces of five positions of three values each, four
			// corners plus the closing repeat, and its boxed Doubles start as null. i rises for
			// each patch whatever its kind, so face index always matches list position.
			int i = 0;
			for (JAXBElement<?> patchJXB : patchArray.getAbstractSurfacePatch()) {
				if (patchJXB.getValue() instanceof PolygonPatchType) {
					AbstractRingProperty extRingProp = ((PolygonPatchType)patchJXB.getValue()).getExterior();
					// Only a LinearRing exterior is read; a patch with another ring kind leaves
					// its rows null, which the bounding-box loop cannot unbox.
					if ( extRingProp != null && extRingProp.getAbstractRing().getClass() == LinearRingType.class ) {
						List<JAXBElement<?>> posOrPointList =	((LinearRingType)extRingProp.getAbstractRing()).getPosOrPointPropertyOrPointRep();
						int j = 0;
						for (JAXBElement<?> posOrPoint : posOrPointList) {
							// Each pos or point entry is copied value by value, so a ring may have
							// at most five entries of at most three values or the array index
							// overflows. A two-value entry leaves Z null, which fails on unboxing
							// in the bounding-box loop.
							if (posOrPoint.getDeclaredType() == org.geotoolkit.gml.xml.v321.DirectPositionType.class) {
								double[] coords = ((org.geotoolkit.gml.xml.v321.DirectPositionType)posOrPoint.getValue()).getCoordinate();
								if (srsName == null || srsName.isEmpty())
									srsName = ((org.geotoolkit.gml.xml.v321.DirectPositionType)posOrPoint.getValue()).getSrsName();
								int k = 0;
								for (double val : coords) {
									patchCoordinates[i][j][k] = val;
									k++;
								}
							} else if (posOrPoint.getDeclaredType() == org.geotoolkit.gml.xml.v321.PointType.class) {
								org.geotoolkit.gml.xml.v321.PointType pointT = (org.geotoolkit.gml.xml.v321.PointType)posOrPoint.getValue();
								if (srsName == null || srsName.isEmpty())
									srsName = pointT.getSrsName();
								double[] coords = pointT.getDirectPosition().getCoordinate();
								int k = 0;
								for (double val : coords) {
									patchCoordinates[i][j][k] = val;
									k++;
								}
							}
							// j counts every entry, including ones of neither handled type, so
							// positions keep their ring order.
							j++;
						}
						// A ring given as one posList has srsDimension values a position; a
						// missing Z is the mean Earth radius, as PointCoordinateEditor adds it
						DirectPositionListType ringPosList = ((LinearRingType)extRingProp.getAbstractRing()).getPosList();
						// The posList is read only when the ring has no pos or point entries. For
						// example, srsDimension 2 with 10 values gives j from 0 to 4, each row
						// filled as x, y and the radius constant; srsDimension 3 with 15 values
						// fills all three from the list.
						if (posOrPointList.isEmpty() && ringPosList != null) {
							if (srsName == null || srsName.isEmpty())
								srsName = ringPosList.getSrsName();
							int dimension = ringPosList.getSrsDimension();
							for (j = 0; j < ringPosList.getValue().size() / dimension; j++)
								for (int k = 0; k < 3; k++)
									patchCoordinates[i][j][k] = (k < dimension) ? ringPosList.getValue().get(j * dimension + k) : PointCoordinateEditor.MEAN_EARTH_RADIUS;
						}
					}
				}
				i++;
			}
			// Bounding box of the two patches, used for four more polygon patches
			double maxZ = -Double.MAX_VALUE, minZ=Double.MAX_VALUE,
				   maxX = -Double.MAX_VALUE, minX=Double.MAX_VALUE,
				   maxY = -Double.MAX_VALUE, minY=Double.MAX_VALUE;
			// The box spans all ten positions of the first two patches, so every slot must be
			// filled. For example, patches at z=0 and z=10 with x from 1 to 3 and y from 2 to 4
			// give a LEFT face of (1,2,0), (1,4,0), (1,4,10), (1,2,10), (1,2,0), and RIGHT, FRONT
			// and REAR are built the same way at x=3, y=2 and y=4.
			for (i=0; i<2; i++) {
				for (int j=0; j<5; j++) {
					maxX = Math.max(maxX, patchCoordinates[i][j][0]);
					minX = Math.min(minX, patchCoordinates[i][j][0]);
					maxY = Math.max(maxY, patchCoordinates[i][j][1]);
					minY = Math.min(minY, patchCoordinates[i][j][1]);
					maxZ = Math.max(maxZ, patchCoordinates[i][j][2]);
					minZ = Math.min(minZ, patchCoordinates[i][j][2]);
				}
			}
			// LEFT
			patchCoordinates[2] = new Double[][] {{minX, minY, minZ}, {minX, maxY, minZ}, {minX, maxY, maxZ}, {minX, minY, maxZ}, {minX, minY, minZ}};
			//RIGHT
			patchCoordinates[3] = new Double[][] {{maxX, minY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}, {maxX, minY, maxZ}, {maxX, minY, minZ}};
			// FRONT 
			patchCoordinates[4] = new Double[][] {{minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}, {minX, minY, maxZ}, {minX, minY, minZ}};
			// REAR
			patchCoordinates[5] = new Double[][] {{minX, maxY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}, {minX, maxY, minZ}};
			// Add JAXB elements for the other four polygon patches
			JAXBElement clonePatch = (JAXBElement)patchArray.getAbstractSurfacePatch().get(0); 
			// The four new patches are deep copies of the first one. If the same element were
			// added four times, the rewrite loop below would keep overwriting one shared ring, and
			// all four side faces would end up with REAR's coordinates.
			for (i=0; i<4; i++)	{
				patchArray.getAbstractSurfacePatch().add(copyPatch(clonePatch));
			}
			// Transform all jaxb elements representation of polygons
			i = 0;
			// All six patches are rewritten, the two originals included, in list order, which
			// matches the patchCoordinates index.
			for (JAXBElement<?> patchJXB : patchArray.getAbstractSurfacePatch()) {
				DirectPositionListType positionList = new DirectPositionListType();
				// Every rewritten ring is declared three-dimensional, since each row holds three
				// values.
				positionList.setSrsDimension(3);
				// srsName may still be null when neither the surface nor any position carried one;
				// the posList then has no srsName.
				if (srsName != null)
					positionList.setSrsName(srsName);
				List<Double> positionValues = new LinkedList<Double>();
				for (int j=0; j<5; j++) 
					positionValues.addAll(Arrays.asList(patchCoordinates[i][j]));
				positionList.setValue(positionValues);
				((LinearRingType)((PolygonPatchType)patchJXB.getValue()).getExterior().getAbstractRing()).setCoordinates(null);
				((LinearRingType)((PolygonPatchType)patchJXB.getValue()).getExterior().getAbstractRing()).getPosOrPointPropertyOrPointRep().clear();
				((LinearRingType)((PolygonPatchType)patchJXB.getValue()).getExterior().getAbstractRing()).setPosList(positionList);
				i++;
			}
		}
		return polySurface;
	}

	/**
	 * Deep-copies a polygon patch by marshalling it into a fresh DOM and unmarshalling that DOM
	 * back, so the copy shares no JAXB objects with the original.
	 */
	private JAXBElement copyPatch(JAXBElement patch) {
		try {
			// A DOMResult with no node makes the marshaller create a new Document to write into.
			DOMResult domResult = new DOMResult();
			Marshaller marshaller = acquireMarshaller();
			try {
				marshaller.marshal(patch, domResult);
			} finally {
				releaseMarshaller(marshaller);
			}
			Unmarshaller unMarshaller = acquireUnMarshaller();
			try {
				// The Document's first child is the marshalled patch element; unmarshalling with
				// PolygonPatchType.class returns a JAXBElement that keeps the original element
				// name.
				return unMarshaller.unmarshal(domResult.getNode().getFirstChild(), PolygonPatchType.class);
			} finally {
				releaseUnMarshaller(unMarshaller);
			}
		} catch (Exception ex) {
			// Any marshalling or unmarshalling failure surfaces as an unchecked
			// IllegalStateException, which propagates through addMissingPolygonPatches and
			// processPolyhedralSurface to the caller.
			throw new IllegalStateException("Unable to copy polygon patch", ex);
		}
	}

	/**
	 * Edits an exterior ring in place with PointCoordinateEditor's editDirectPosition, from the
	 * given source mapping to toCRS when that is given.
	 */
	private void processAbstractRing(Date phenomenonTime,AbstractRingProperty extRingProp, CRSMapping mapping, String toCRS)
					throws UnmodifiableGeometryException, IndexOutOfBoundsException {
		CRSMapping destMapping = mapping;
		PointCoordinateEditor pointEditor = new PointCoordinateEditor(mapping, PointCoordinateEditor.SUPPORTED_GEOMETRY._3D);
		if (toCRS != null) {
			destMapping = GeometryMetadataHandler.getSupportedCRSMapping(toCRS);
			pointEditor.setDefaultDestinationMapping(destMapping);	
		}
		// Only a LinearRing is edited; a Ring built from curve members passes through unchanged.
		if ( extRingProp != null && extRingProp.getAbstractRing().getClass() == LinearRingType.class ) {
			List<JAXBElement<?>> posOrPointList =	((LinearRingType)extRingProp.getAbstractRing()).getPosOrPointPropertyOrPointRep();
			// The ring's srsName is set to the destination before any position is edited.
			if (destMapping != null)
				extRingProp.getAbstractRing().setSrsName(destMapping.getSridCode());
			// Only pos and point entries are edited here; a ring given only as a posList or as
			// coordinates keeps its values, which addMissingPolygonPatches then reads as they are.
			for (JAXBElement posOrPoint : posOrPointList) {
				if (posOrPoint.getDeclaredType() == org.geotoolkit.gml.xml.v321.DirectPositionType.class) {
					posOrPoint.setValue(pointEditor.editDirectPosition(phenomenonTime, ((org.geotoolkit.gml.xml.v321.DirectPositionType)posOrPoint.getValue())));
				} else if (posOrPoint.getDeclaredType() == org.geotoolkit.gml.xml.v321.PointType.class) {
					org.geotoolkit.gml.xml.v321.PointType pointT = (org.geotoolkit.gml.xml.v321.PointType)posOrPoint.getValue();
					if (destMapping != null)
						pointT.setSrsName(destMapping.getSridCode());
					// A point entry gets the destination srsName and its own edited pos, and is
					// set back into the same JAXBElement.
					pointT.setDirectPosition(pointEditor.editDirectPosition(phenomenonTime, pointT.getPos()));
					posOrPoint.setValue(pointT);
				}
			}
			((LinearRing)extRingProp.getAbstractRing()).getCoordinates();
		} else if ( extRingProp != null && extRingProp.getAbstractRing().getClass() == RingType.class ) {
			((Ring)extRingProp.getAbstractRing()).getCurveMember();
			// TODO:
			// If CurveMember is a CurveArray
			// if Curve Member is an Arc, Circle, CircleByCenterPoint (not LineString must be atleast a segement ?)
		}
	}

	/**
	 * Transform-path twin of processAbstractRing that uses the editor's transform calls and also
	 * rewrites posList rings. It changes nothing unless toCRS is given and the exterior is a
	 * LinearRing.
	 */
	private void transformAbstractRing(Date phenomenonTime, AbstractRingProperty extRingProp, CRSMapping mapping, String toCRS)
			throws UnmodifiableGeometryException, IndexOutOfBoundsException {
		CRSMapping destMapping = mapping;
		PointCoordinateEditor pointEditor = new PointCoordinateEditor(mapping, PointCoordinateEditor.SUPPORTED_GEOMETRY._3D);
		// With a null toCRS the ring is left untouched, though callers may still rewrite the
		// enclosing srsName.
		if (toCRS != null && extRingProp != null && extRingProp.getAbstractRing().getClass() == LinearRingType.class ) {
			destMapping = GeometryMetadataHandler.getSupportedCRSMapping(toCRS);
			pointEditor.setDefaultDestinationMapping(destMapping);	
			List<JAXBElement<?>> posOrPointList =	((LinearRingType)extRingProp.getAbstractRing()).getPosOrPointPropertyOrPointRep();
			// The posList path is taken only when the ring has no pos or point entries.
			if (posOrPointList.isEmpty() && ((LinearRingType)extRingProp.getAbstractRing()).getPosList() != null) {
				int count = ((LinearRingType)extRingProp.getAbstractRing()).getPosList().getValue().size();
				int dimensions = ((LinearRingType)extRingProp.getAbstractRing()).getPosList().getSrsDimension();
				// A non-empty srsName on the posList overrides the mapping passed in, and may
				// resolve to null if that name is not supported.
				if (((LinearRingType)extRingProp.getAbstractRing()).getPosList().getSrsName() != null && !((LinearRingType)extRingProp.getAbstractRing()).getPosList().getSrsName().isEmpty())
					mapping = GeometryMetadataHandler.getSupportedCRSMapping(((LinearRingType)extRingProp.getAbstractRing()).getPosList().getSrsName());
				List<Double> positionValues = new LinkedList<Double>();
				// Positions are read in steps of srsDimension. For example, 10 values with
				// dimension 2 give 5 positions, while 10 values with dimension 3 give 3, and the
				// leftover value is dropped when the list is replaced.
				for (int i=0; i<(count/dimensions); i++) {
					double[] originalPositionValues = new double[0];
					// Only dimensions 2 and 3 are read; any other dimension passes an empty array
					// to transformCRS.
					if (dimensions == 2) {
						originalPositionValues = new double[] {
							((LinearRingType)extRingProp.getAbstractRing()).getPosList().getValue().get(i*dimensions),
							((LinearRingType)extRingProp.getAbstractRing()).getPosList().getValue().get(i*dimensions+1)					
						};
					} else if (dimensions == 3) {
						originalPositionValues = new double[] {
							((LinearRingType)extRingProp.getAbstractRing()).getPosList().getValue().get(i*dimensions),
							((LinearRingType)extRingProp.getAbstractRing()).getPosList().getValue().get(i*dimensions+1),
							((LinearRingType)extRingProp.getAbstractRing()).getPosList().getValue().get(i*dimensions+2)					
						};
					}
					// Source and destination mappings are passed explicitly, and every value
					// returned is appended, so the new list length follows what transformCRS
					// returns.
					double[] transformedPosition = pointEditor.transformCRS(phenomenonTime, originalPositionValues, mapping, destMapping);
					for (double value : transformedPosition)
						positionValues.add(value);
				}
				((LinearRingType)extRingProp.getAbstractRing()).getPosList().setValue(positionValues);
				// The ring's srsName is set only after the whole posList has been replaced.
				if (destMapping != null)
					extRingProp.getAbstractRing().setSrsName(destMapping.getSridCode());				
			} else if (!posOrPointList.isEmpty()) {
				// Each pos entry is transformed and sets the ring's srsName; point entries get
				// their own srsName and a transformed pos.
				for (JAXBElement posOrPoint : posOrPointList) {
					if (posOrPoint.getDeclaredType() == org.geotoolkit.gml.xml.v321.DirectPositionType.class) {
						posOrPoint.setValue(pointEditor.transformDirectPosition(phenomenonTime, ((org.geotoolkit.gml.xml.v321.DirectPositionType)posOrPoint.getValue())));
						if (destMapping != null)
							extRingProp.getAbstractRing().setSrsName(destMapping.getSridCode());					
					} else if (posOrPoint.getDeclaredType() == org.geotoolkit.gml.xml.v321.PointType.class) {
						org.geotoolkit.gml.xml.v321.PointType pointT = (org.geotoolkit.gml.xml.v321.PointType)posOrPoint.getValue();
						if (destMapping != null)
							pointT.setSrsName(destMapping.getSridCode());
						pointT.setDirectPosition(pointEditor.transformDirectPosition(phenomenonTime, pointT.getPos()));
						posOrPoint.setValue(pointT);
					}
				}
			}
			((LinearRing)extRingProp.getAbstractRing()).getCoordinates();
		} else if ( extRingProp != null && extRingProp.getAbstractRing().getClass() == RingType.class ) {
			((Ring)extRingProp.getAbstractRing()).getCurveMember();
			// TODO:
			// If CurveMember is a CurveArray
			// if Curve Member is an Arc, Circle, CircleByCenterPoint (not LineString must be atleast a segement ?)
		}
	}
	
	/**
	 * Transforms one point in place through the transform calls and marshals it as gml:Point.
	 */
	private String transformPointGeoRepresentation(Date transformationTime, PointType point, String toCRS) throws JAXBException {
		String result = "";
		
		CRSMapping originalMapping   = GeometryMetadataHandler.getSupportedCRSMapping(point.getSrsName());
		// Unlike the MultiPoint, Polygon and Surface variants, an unsupported source CRS ends here
		// with an empty string and the point is not marshalled.
		if ( originalMapping==null ) {
			_logger.error("Unable to identify the original CRS.");
			return result;
		}
		
		CRSMapping destMapping = GeometryMetadataHandler.getSupportedCRSMapping(toCRS);

		PointCoordinateEditor pointEditor = new PointCoordinateEditor(originalMapping, PointCoordinateEditor.SUPPORTED_GEOMETRY._3D);
		pointEditor.setDefaultDestinationMapping(destMapping);		

		if (toCRS != null) {
			destMapping = GeometryMetadataHandler.getSupportedCRSMapping(toCRS);
			pointEditor.setDefaultDestinationMapping(destMapping);	
		} 
		_logger.debug("About to edit points !!");
		List<DirectPositionType> positionList;
		List<CoordinatesType> cordList;
		// As in processPointType, gml:pos is preferred and gml:coordinates are used only when pos
		// is null.
		if (point.getPos() != null) {
			positionList = pointEditor.tranformDirectPositionList(transformationTime, Arrays.asList(point.getPos()));
			// An exception from setDirectPosition is swallowed and the point keeps its old
			// position; only a FactoryException is logged, at debug level.
			try {
				point.setDirectPosition(positionList.get(0));
			} catch (Exception ex) {
				if (ex instanceof FactoryException)
					_logger.debug(null, ex);
			}
		} else {
			cordList = pointEditor.transformCordinates(transformationTime, Arrays.asList(point.getCoordinates()));
			point.setCoordinates(cordList.get(0));
		}
		// The srsName changes only when a destination mapping was found.
		if (destMapping != null)
			point.setSrsName(destMapping.getSridCode());

		StringWriter strWriter = new StringWriter();
		JAXBElement<PointType> gmlPoint = new JAXBElement<PointType>(new QName("http://www.opengis.net/gml/3.2", "Point"), PointType.class, point);

		
		Marshaller _marshaller =	acquireMarshaller();
		_marshaller.marshal(gmlPoint, strWriter);
		releaseMarshaller(_marshaller);
		strWriter.flush();
		result = strWriter.getBuffer().toString();
		_logger.debug("getPointGeoRepresentation: result is :: " + result);
		
		return result;
	}
	
	/**
	 * Transforms every pointMember of a MultiPoint in place and marshals the result as
	 * gml:MultiPoint.
	 */
	private String transformMultiPointGeoRepresentation(Date transformationTime, MultiPointType mpoint, String toCRS) throws JAXBException {
		
		String result = "";
		
		CRSMapping originalMapping  = GeometryMetadataHandler.getSupportedCRSMapping(mpoint.getSrsName());
		// An unsupported source CRS is only logged; the editor is still built with the null
		// mapping.
		if ( originalMapping==null ) {
			_logger.error("Unable to identify the original CRS.");
		}
		
		CRSMapping destMapping = GeometryMetadataHandler.getSupportedCRSMapping(toCRS);

		PointCoordinateEditor pointEditor = new PointCoordinateEditor(originalMapping, PointCoordinateEditor.SUPPORTED_GEOMETRY._3D);
		pointEditor.setDefaultDestinationMapping(destMapping);		

		if (toCRS != null) {
			destMapping = GeometryMetadataHandler.getSupportedCRSMapping(toCRS);
			pointEditor.setDefaultDestinationMapping(destMapping);	
		} 
		_logger.debug("About to edit points !!");
		List<DirectPositionType> positionList;
		List<CoordinatesType> cordList;
		// Only pointMember entries are transformed; points held in a pointMembers array are left
		// as read.
		for (PointPropertyType point : mpoint.getPointMember()) {
			if (point.getPoint().getPos() != null) {
				positionList = pointEditor.tranformDirectPositionList(transformationTime, Arrays.asList(point.getPoint().getPos()));
				try {
					point.getPoint().setDirectPosition(positionList.get(0));
				} catch (Exception ex) {
					if (ex instanceof FactoryException)
						_logger.debug(null, ex);
				}
			} else {
				cordList = pointEditor.transformCordinates(transformationTime, Arrays.asList(point.getPoint().getCoordinates()));
				point.getPoint().setCoordinates(cordList.get(0));
			}
		}

		// The MultiPoint's srsName is replaced; each member's own srsName is left as read.
		if (destMapping != null)
			mpoint.setSrsName(destMapping.getSridCode());

		StringWriter strWriter = new StringWriter();
		JAXBElement<MultiPointType> gmlPoint = new JAXBElement<MultiPointType>(new QName("http://www.opengis.net/gml/3.2", "MultiPoint"), MultiPointType.class, mpoint);

		Marshaller _marshaller =	acquireMarshaller();
		_marshaller.marshal(gmlPoint, strWriter);
		releaseMarshaller(_marshaller);
		strWriter.flush();
		result = strWriter.getBuffer().toString();
		_logger.debug("getPointGeoRepresentation: result is :: " + result);
		
		return result;
	}
	
	/**
	 * Transforms a polygon's exterior ring in place and marshals it as gml:Polygon.
	 */
	private String transformPolygonGeoRepresentation(Date transformationTime, Polygon polygon, String toCRS) throws JAXBException {
		String result = "";

		CRSMapping mapping = GeometryMetadataHandler.getSupportedCRSMapping(polygon.getSrsName());
		if (mapping == null) {
			_logger.error("Unable to identify the original CRS.");
		}
		
		CRSMapping destMapping = mapping;
		if (toCRS != null) {
			destMapping = GeometryMetadataHandler.getSupportedCRSMapping(toCRS);
		} 
		AbstractRingProperty extRingProp = polygon.getExterior();
		// Only the exterior ring is transformed. With a null toCRS the ring is left unchanged, yet
		// destMapping is the source mapping, so the srsName is rewritten to that mapping's
		// sridCode.
		transformAbstractRing(transformationTime, extRingProp, mapping, toCRS);
		if (destMapping != null)
		    polygon.setSrsName(destMapping.getSridCode());

		StringWriter strWriter= new StringWriter();
		JAXBElement<PolygonType> gmlPolygon = new JAXBElement<PolygonType>(new QName("http://www.opengis.net/gml/3.2", "Polygon"), PolygonType.class, (PolygonType)polygon);
		Marshaller _marshaller = acquireMarshaller();
		_marshaller.marshal(gmlPolygon, strWriter);
		releaseMarshaller(_marshaller);
		strWriter.flush();
		result = strWriter.getBuffer().toString();
		_logger.debug("getPolygonGeoRepresentation: result is ::" + result);
		
		return result;
	}
	
	/**
	 * Transforms each polygon patch's exterior ring and marshals the surface as
	 * gml:PolyhedralSurface.
	 */
	private String transformPolyhedralSurfaceRepresentation(Date transformationTime, SurfaceType polySurface, String toCRS) throws JAXBException {
		String result = "";

		CRSMapping mapping = GeometryMetadataHandler.getSupportedCRSMapping(polySurface.getSrsName());
		if (mapping == null) {
			_logger.error("Unable to identify the original CRS.");
		}
		
		CRSMapping destMapping = mapping;
		if (toCRS != null) {
			destMapping = GeometryMetadataHandler.getSupportedCRSMapping(toCRS);
		} 

		SurfacePatchArrayPropertyType patchArray = polySurface.getPatches().getValue();
		// Unlike processPolyhedralSurface, no patches are added here, and the output keeps the
		// marshaller's patches element name without the polygonPatches renaming.
		for (JAXBElement<?> patchJXB : patchArray.getAbstractSurfacePatch())
			if (patchJXB.getValue() instanceof PolygonPatchType)
				transformAbstractRing(transformationTime, ((PolygonPatchType)patchJXB.getValue()).getExterior(), mapping, toCRS);
			else
				_logger.debug("Other types that polygon patch types are not currently supported for transformation");

		// The surface srsName becomes the destination's sridCode when a mapping was found.
		if (destMapping != null)
			polySurface.setSrsName(destMapping.getSridCode());

		StringWriter strWriter= new StringWriter();
		JAXBElement<SurfaceType> gmlSurface = new JAXBElement<SurfaceType>(new QName("http://www.opengis.net/gml/3.2", "PolyhedralSurface"), SurfaceType.class, polySurface);
		Marshaller _marshaller = acquireMarshaller();
		_marshaller.marshal(gmlSurface, strWriter);
		releaseMarshaller(_marshaller);
		strWriter.flush();
		result = strWriter.getBuffer().toString();
		_logger.debug("getPolygonGeoRepresentation: result is ::" + result);
		
		return result;
	}

}
