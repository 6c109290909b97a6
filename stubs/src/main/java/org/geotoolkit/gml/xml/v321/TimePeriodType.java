/*
 * Stand-in for the GML 3.2 JAXB bindings of the geotk-xml-gml module (org.geotoolkit.gml.xml.v321),
 * which no registry serves. Written xjc-style from the GML 3.2 schema and the callers in eu.bratavex.espas.util;
 * only the parts those callers and the documents they read need.
 */
package org.geotoolkit.gml.xml.v321;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** gml:TimePeriod: gml:beginPosition or gml:begin, then gml:endPosition or gml:end. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimePeriodType", propOrder = {"beginPosition", "begin", "endPosition", "end"})
public class TimePeriodType extends AbstractTimeObjectType {

    protected TimePositionType beginPosition;
    protected TimeInstantPropertyType begin;
    protected TimePositionType endPosition;
    protected TimeInstantPropertyType end;

    public TimePositionType getBeginPosition() {
        return beginPosition;
    }

    public TimeInstantPropertyType getBegin() {
        return begin;
    }

    public TimePositionType getEndPosition() {
        return endPosition;
    }

    public TimeInstantPropertyType getEnd() {
        return end;
    }
}
