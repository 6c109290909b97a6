/*
 * Stand-in for the GML 3.2 JAXB bindings of the geotk-xml-gml module (org.geotoolkit.gml.xml.v321),
 * which no registry serves. Written xjc-style from the GML 3.2 schema and the callers in eu.bratavex.espas.util;
 * only the parts those callers and the documents they read need.
 */
package org.geotoolkit.gml.xml.v321;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** The GML 3.2 elements these bindings read and write. */
@XmlRegistry
public class ObjectFactory {

    /**
     * This stub declares only the GML 3.2 elements listed below, unlike the geotoolkit factory,
     * which also declares the rest of the schema's elements (curves, envelopes and more) and xjc's
     * no-argument factory methods for each bound type; a JAXB context built from this class
     * therefore maps only these elements, and their types are created with their constructors
     * rather than through the factory.
     */
    private static final String GML = "http://www.opengis.net/gml/3.2";

    @XmlElementDecl(namespace = GML, name = "AbstractGeometry")
    public JAXBElement<AbstractGeometryType> createAbstractGeometry(AbstractGeometryType value) {
        return new JAXBElement<AbstractGeometryType>(new QName(GML, "AbstractGeometry"), AbstractGeometryType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "Point", substitutionHeadNamespace = GML, substitutionHeadName = "AbstractGeometry")
    public JAXBElement<PointType> createPoint(PointType value) {
        return new JAXBElement<PointType>(new QName(GML, "Point"), PointType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "Polygon", substitutionHeadNamespace = GML, substitutionHeadName = "AbstractGeometry")
    public JAXBElement<PolygonType> createPolygon(PolygonType value) {
        return new JAXBElement<PolygonType>(new QName(GML, "Polygon"), PolygonType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "MultiPoint", substitutionHeadNamespace = GML, substitutionHeadName = "AbstractGeometry")
    public JAXBElement<MultiPointType> createMultiPoint(MultiPointType value) {
        return new JAXBElement<MultiPointType>(new QName(GML, "MultiPoint"), MultiPointType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "MultiGeometry", substitutionHeadNamespace = GML, substitutionHeadName = "AbstractGeometry")
    public JAXBElement<MultiGeometryType> createMultiGeometry(MultiGeometryType value) {
        return new JAXBElement<MultiGeometryType>(new QName(GML, "MultiGeometry"), MultiGeometryType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "Surface", substitutionHeadNamespace = GML, substitutionHeadName = "AbstractGeometry")
    public JAXBElement<SurfaceType> createSurface(SurfaceType value) {
        return new JAXBElement<SurfaceType>(new QName(GML, "Surface"), SurfaceType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "PolyhedralSurface", substitutionHeadNamespace = GML, substitutionHeadName = "Surface")
    public JAXBElement<SurfaceType> createPolyhedralSurface(SurfaceType value) {
        return new JAXBElement<SurfaceType>(new QName(GML, "PolyhedralSurface"), SurfaceType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "AbstractRing")
    public JAXBElement<AbstractRingType> createAbstractRing(AbstractRingType value) {
        return new JAXBElement<AbstractRingType>(new QName(GML, "AbstractRing"), AbstractRingType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "LinearRing", substitutionHeadNamespace = GML, substitutionHeadName = "AbstractRing")
    public JAXBElement<LinearRingType> createLinearRing(LinearRingType value) {
        return new JAXBElement<LinearRingType>(new QName(GML, "LinearRing"), LinearRingType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "Ring", substitutionHeadNamespace = GML, substitutionHeadName = "AbstractRing")
    public JAXBElement<RingType> createRing(RingType value) {
        return new JAXBElement<RingType>(new QName(GML, "Ring"), RingType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "pos")
    public JAXBElement<DirectPositionType> createPos(DirectPositionType value) {
        return new JAXBElement<DirectPositionType>(new QName(GML, "pos"), DirectPositionType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "pointProperty")
    public JAXBElement<PointPropertyType> createPointProperty(PointPropertyType value) {
        return new JAXBElement<PointPropertyType>(new QName(GML, "pointProperty"), PointPropertyType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "AbstractSurfacePatch")
    public JAXBElement<AbstractSurfacePatchType> createAbstractSurfacePatch(AbstractSurfacePatchType value) {
        return new JAXBElement<AbstractSurfacePatchType>(new QName(GML, "AbstractSurfacePatch"), AbstractSurfacePatchType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "PolygonPatch", substitutionHeadNamespace = GML, substitutionHeadName = "AbstractSurfacePatch")
    public JAXBElement<PolygonPatchType> createPolygonPatch(PolygonPatchType value) {
        return new JAXBElement<PolygonPatchType>(new QName(GML, "PolygonPatch"), PolygonPatchType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "patches")
    public JAXBElement<SurfacePatchArrayPropertyType> createPatches(SurfacePatchArrayPropertyType value) {
        return new JAXBElement<SurfacePatchArrayPropertyType>(new QName(GML, "patches"), SurfacePatchArrayPropertyType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "polygonPatches", substitutionHeadNamespace = GML, substitutionHeadName = "patches")
    public JAXBElement<SurfacePatchArrayPropertyType> createPolygonPatches(SurfacePatchArrayPropertyType value) {
        return new JAXBElement<SurfacePatchArrayPropertyType>(new QName(GML, "polygonPatches"), SurfacePatchArrayPropertyType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "VerticalCRS")
    public JAXBElement<VerticalCRSType> createVerticalCRS(VerticalCRSType value) {
        return new JAXBElement<VerticalCRSType>(new QName(GML, "VerticalCRS"), VerticalCRSType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "TimeInstant")
    public JAXBElement<TimeInstantType> createTimeInstant(TimeInstantType value) {
        return new JAXBElement<TimeInstantType>(new QName(GML, "TimeInstant"), TimeInstantType.class, value);
    }

    @XmlElementDecl(namespace = GML, name = "TimePeriod")
    public JAXBElement<TimePeriodType> createTimePeriod(TimePeriodType value) {
        return new JAXBElement<TimePeriodType>(new QName(GML, "TimePeriod"), TimePeriodType.class, value);
    }
}
