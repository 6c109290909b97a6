/*
 * Extends the geotoolkit JAXB setup: it adds the GML base type and the vertical CRS class to the
 * types to be bound, and installs a GO_Real adapter on each marshaller and unmarshaller it is
 * given.
 */
package eu.bratavex.espas.util;

import java.util.Collection;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.geotoolkit.gml.xml.v321.AbstractGMLType;
import org.geotoolkit.internal.jaxb.RegisterableAdapter;
import org.geotoolkit.internal.jaxb.RegisterableTypes;
import org.geotoolkit.internal.jaxb.gco.GO_Real;
import org.geotoolkit.referencing.crs.DefaultVerticalCRS;

/**
 * Used to add by default created classes to be bound or adapted by jaxb.
 */
public class JAXBContextTypeLoader implements RegisterableTypes, RegisterableAdapter {

    @Override
    public void getTypes(final Collection<Class<?>> addTo) {
        // Adding these classes lets GML elements and vertical CRS content be bound when
        // unmarshalled.
        addTo.add(AbstractGMLType.class);
        addTo.add(DefaultVerticalCRS.class);
    }

    @Override
    public void register(final Marshaller marshaller) throws JAXBException {
        // A new adapter instance is set on each marshaller; the unmarshaller side below does the
        // same.
        marshaller.setAdapter(GO_Real .class, new GO_Real ());
    }

    @Override
    public void register(final Unmarshaller unmarshaller) throws JAXBException {
        GO_Real adapter = new GO_Real ();
        unmarshaller.setAdapter(GO_Real.class, adapter);
    }

}
