/*
 * Stand-in for the GML 3.2 JAXB bindings of the geotk-xml-gml module (org.geotoolkit.gml.xml.v321),
 * which no registry serves. Written xjc-style from the GML 3.2 schema and the callers in eu.bratavex.espas.util;
 * only the parts those callers and the documents they read need.
 */
package org.geotoolkit.gml.xml.v321;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import org.geotoolkit.gml.xml.AbstractGeometry;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractGeometryType")
@XmlSeeAlso({PointType.class, PolygonType.class, AbstractRingType.class, MultiPointType.class,
        MultiGeometryType.class, SurfaceType.class})
public abstract class AbstractGeometryType extends AbstractGMLType implements AbstractGeometry {

    @XmlAttribute(name = "srsName")
    protected String srsName;
    @XmlAttribute(name = "srsDimension")
    protected Integer srsDimension;

    public String getSrsName() {
        return srsName;
    }

    public void setSrsName(String value) {
        this.srsName = value;
    }
}
