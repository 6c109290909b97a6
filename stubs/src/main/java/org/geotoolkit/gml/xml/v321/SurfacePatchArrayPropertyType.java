/*
 * Stand-in for the GML 3.2 JAXB bindings of the geotk-xml-gml module (org.geotoolkit.gml.xml.v321),
 * which no registry serves. Written xjc-style from the GML 3.2 schema and the callers in eu.bratavex.espas.util;
 * only the parts those callers and the documents they read need.
 */
package org.geotoolkit.gml.xml.v321;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/** gml:patches (gml:polygonPatches in a gml:PolyhedralSurface). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SurfacePatchArrayPropertyType", propOrder = {"abstractSurfacePatch"})
public class SurfacePatchArrayPropertyType {

    @XmlElementRef(name = "AbstractSurfacePatch", namespace = "http://www.opengis.net/gml/3.2", type = JAXBElement.class)
    protected List<JAXBElement<? extends AbstractSurfacePatchType>> abstractSurfacePatch;

    public List<JAXBElement<? extends AbstractSurfacePatchType>> getAbstractSurfacePatch() {
        if (abstractSurfacePatch == null) {
            abstractSurfacePatch = new ArrayList<JAXBElement<? extends AbstractSurfacePatchType>>();
        }
        return abstractSurfacePatch;
    }
}
