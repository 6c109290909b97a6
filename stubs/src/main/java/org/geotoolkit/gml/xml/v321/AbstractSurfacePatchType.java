/*
 * Stand-in for the GML 3.2 JAXB bindings of the geotk-xml-gml module (org.geotoolkit.gml.xml.v321),
 * which no registry serves. Written xjc-style from the GML 3.2 schema and the callers in eu.bratavex.espas.util;
 * only the parts those callers and the documents they read need.
 */
package org.geotoolkit.gml.xml.v321;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractSurfacePatchType")
@XmlSeeAlso({PolygonPatchType.class})
public abstract class AbstractSurfacePatchType {
}
