/*
 * Stand-in for the GML 3.2 bindings of the geotk-xml-gml module (org.geotoolkit.gml.xml), which no
 * registry serves. Written from the callers in eu.bratavex.espas.util; only the members they call.
 */
package org.geotoolkit.gml.xml;

import java.util.List;

/** A gml:coordinates text: tuples separated by ts, values by cs. */
public interface Coordinates {

    String getValue();

    /** The parsed values of all tuples, in order. */
    List<Double> getValues();

    String getCs();

    String getTs();
}
