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
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/** Base of every GML object; binding it brings in the whole package (ObjectFactory included). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractGMLType", propOrder = {"identifier"})
@XmlSeeAlso({ObjectFactory.class, AbstractGeometryType.class, AbstractTimeObjectType.class, VerticalCRSType.class})
public abstract class AbstractGMLType {

    protected String identifier;
    @XmlAttribute(name = "id", namespace = "http://www.opengis.net/gml/3.2")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String id;

    public String getIdentifier() {
        return identifier;
    }

    public String getId() {
        return id;
    }
}
