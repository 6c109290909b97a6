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
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

import org.geotoolkit.gml.xml.LinearRing;

/** gml:LinearRing: gml:pos / gml:pointProperty members, or one gml:posList, or gml:coordinates. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LinearRingType", propOrder = {"posOrPointPropertyOrPointRep", "posList", "coordinates"})
public class LinearRingType extends AbstractRingType implements LinearRing {

    @XmlElementRefs({
        @XmlElementRef(name = "pos", namespace = "http://www.opengis.net/gml/3.2", type = JAXBElement.class),
        @XmlElementRef(name = "pointProperty", namespace = "http://www.opengis.net/gml/3.2", type = JAXBElement.class)
    })
    protected List<JAXBElement<?>> posOrPointPropertyOrPointRep;
    protected DirectPositionListType posList;
    protected CoordinatesType coordinates;

    public List<JAXBElement<?>> getPosOrPointPropertyOrPointRep() {
        if (posOrPointPropertyOrPointRep == null) {
            posOrPointPropertyOrPointRep = new ArrayList<JAXBElement<?>>();
        }
        return posOrPointPropertyOrPointRep;
    }

    public DirectPositionListType getPosList() {
        return posList;
    }

    public void setPosList(DirectPositionListType value) {
        this.posList = value;
    }

    public CoordinatesType getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(CoordinatesType value) {
        this.coordinates = value;
    }
}
