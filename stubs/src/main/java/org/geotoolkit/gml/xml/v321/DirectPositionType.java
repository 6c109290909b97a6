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

import org.geotoolkit.gml.xml.DirectPosition;

/** gml:pos: a list of ordinates. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DirectPositionType", propOrder = {"value"})
public class DirectPositionType implements DirectPosition {

    @XmlValue
    @XmlList
    protected List<Double> value;
    @XmlAttribute(name = "srsName")
    protected String srsName;
    @XmlAttribute(name = "srsDimension")
    protected Integer srsDimension;

    public DirectPositionType() {
    }

    public DirectPositionType(String srsName, int srsDimension, List<Double> values) {
        this.srsName = srsName;
        this.srsDimension = srsDimension;
        this.value = new ArrayList<Double>(values);
    }

    public List<Double> getValue() {
        if (value == null) {
            value = new ArrayList<Double>();
        }
        return value;
    }

    public String getSrsName() {
        return srsName;
    }

    public double getOrdinate(int dimension) throws IndexOutOfBoundsException {
        return getValue().get(dimension);
    }

    public double[] getCoordinate() {
        double[] result = new double[getValue().size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = value.get(i);
        }
        return result;
    }
}
