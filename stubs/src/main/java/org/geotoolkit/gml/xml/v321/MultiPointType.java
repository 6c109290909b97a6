/*
 * Stand-in for the GML 3.2 JAXB bindings of the geotk-xml-gml module (org.geotoolkit.gml.xml.v321),
 * which no registry serves. Written xjc-style from the GML 3.2 schema and the callers in eu.bratavex.espas.util;
 * only the parts those callers and the documents they read need.
 */
package org.geotoolkit.gml.xml.v321;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** gml:MultiPoint: gml:pointMember elements and/or one gml:pointMembers. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MultiPointType", propOrder = {"pointMember", "pointMembers"})
public class MultiPointType extends AbstractGeometryType {

    protected List<PointPropertyType> pointMember;
    protected PointArrayPropertyType pointMembers;

    public List<PointPropertyType> getPointMember() {
        if (pointMember == null) {
            pointMember = new ArrayList<PointPropertyType>();
        }
        return pointMember;
    }

    public PointArrayPropertyType getPointMembers() {
        return pointMembers;
    }

    public void setPointMembers(PointArrayPropertyType value) {
        this.pointMembers = value;
    }
}
