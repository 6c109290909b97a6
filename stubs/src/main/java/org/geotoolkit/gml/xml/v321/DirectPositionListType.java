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
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/** gml:posList: the ordinates of several positions, srsDimension values each. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DirectPositionListType", propOrder = {"value"})
public class DirectPositionListType {

    @XmlValue
    @XmlList
    protected List<Double> value;
    @XmlAttribute(name = "srsName")
    protected String srsName;
    @XmlAttribute(name = "srsDimension")
    protected Integer srsDimension;

    public List<Double> getValue() {
        if (value == null) {
            value = new ArrayList<Double>();
        }
        return value;
    }

    public void setValue(List<Double> value) {
        this.value = value;
    }

    public String getSrsName() {
        return srsName;
    }

    public void setSrsName(String value) {
        this.srsName = value;
    }

    /** The dimension given in the document; 2 (a plain lat/lon list) when it gives none. */
    public int getSrsDimension() {
        return srsDimension == null ? 2 : srsDimension;
    }

    public void setSrsDimension(int value) {
        this.srsDimension = value;
    }
}
