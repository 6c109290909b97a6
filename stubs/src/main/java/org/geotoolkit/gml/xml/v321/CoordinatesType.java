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
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import org.geotoolkit.gml.xml.Coordinates;

/** gml:coordinates: tuples separated by ts (default a space), values by cs (default a comma). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CoordinatesType", propOrder = {"value"})
public class CoordinatesType implements Coordinates {

    @XmlValue
    protected String value;
    @XmlAttribute(name = "decimal")
    protected String decimal;
    @XmlAttribute(name = "cs")
    protected String cs;
    @XmlAttribute(name = "ts")
    protected String ts;

    public String getValue() {
        return value == null ? "" : value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCs() {
        return cs == null ? "," : cs;
    }

    public String getTs() {
        return ts == null ? " " : ts;
    }

    public List<Double> getValues() {
        List<Double> result = new ArrayList<Double>();
        String dec = decimal == null ? "." : decimal;
        for (String tuple : getValue().trim().split(java.util.regex.Pattern.quote(getTs()))) {
            for (String v : tuple.split(java.util.regex.Pattern.quote(getCs()))) {
                if (!v.trim().isEmpty()) {
                    result.add(Double.parseDouble(v.trim().replace(dec, ".")));
                }
            }
        }
        return result;
    }
}
