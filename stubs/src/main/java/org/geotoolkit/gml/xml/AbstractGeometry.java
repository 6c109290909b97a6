/*
 * Stand-in for the GML 3.2 bindings of the geotk-xml-gml module (org.geotoolkit.gml.xml), which no
 * registry serves. Written from the callers in eu.bratavex.espas.util; only the members they call.
 */
package org.geotoolkit.gml.xml;

public interface AbstractGeometry {

    String getSrsName();

    void setSrsName(String srsName);
}
