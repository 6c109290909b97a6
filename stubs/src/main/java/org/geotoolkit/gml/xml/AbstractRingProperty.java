/*
 * Stand-in for the GML 3.2 bindings of the geotk-xml-gml module (org.geotoolkit.gml.xml), which no
 * registry serves. Written from the callers in eu.bratavex.espas.util; only the members they call.
 */
package org.geotoolkit.gml.xml;

/** A gml:exterior or gml:interior property. */
public interface AbstractRingProperty {

    /** The ring itself, not its JAXB element. */
    AbstractRing getAbstractRing();
}
