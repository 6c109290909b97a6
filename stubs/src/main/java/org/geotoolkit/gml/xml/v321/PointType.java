/*
 * Stand-in for the GML 3.2 JAXB bindings of the geotk-xml-gml module (org.geotoolkit.gml.xml.v321),
 * which no registry serves. Written xjc-style from the GML 3.2 schema and the callers in eu.bratavex.espas.util;
 * only the parts those callers and the documents they read need.
 */
package org.geotoolkit.gml.xml.v321;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.geotoolkit.gml.xml.Point;

/** gml:Point: one gml:pos or one gml:coordinates. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PointType", propOrder = {"pos", "coordinates"})
public class PointType extends AbstractGeometryType implements Point {

    protected DirectPositionType pos;
    protected CoordinatesType coordinates;

    public DirectPositionType getPos() {
        return pos;
    }

    public DirectPositionType getDirectPosition() {
        return pos;
    }

    public void setDirectPosition(DirectPositionType value) {
        this.pos = value;
    }

    public CoordinatesType getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(CoordinatesType value) {
        this.coordinates = value;
    }
}
