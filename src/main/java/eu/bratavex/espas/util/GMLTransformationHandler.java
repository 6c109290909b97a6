/*
 * Keeps one static pool of GML 3.2 JAXB marshallers and unmarshallers, built once at class load
 * from the GML 3.2 ObjectFactory; subclasses borrow one with an acquire method and hand it back
 * with the matching release.
 */
package eu.bratavex.espas.util;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;
import org.geotoolkit.gml.xml.v321.ObjectFactory;
import org.geotoolkit.xml.MarshallerPool;

/**
 * Base of the GML handlers: one pool of GML 3.2 marshallers and unmarshallers shared by all of them.
 */
public class GMLTransformationHandler {

	private static final Logger _logger = Logger.getLogger(GMLTransformationHandler.class);
	private static MarshallerPool gmlMarshPool;

	static {
		try {
			gmlMarshPool = new MarshallerPool(ObjectFactory.class);
		} catch (JAXBException ex) {
			_logger.error("GML 3.2 marshaller pool could not be created", ex);
		}
	}

	public GMLTransformationHandler() {
	}

	protected Unmarshaller acquireUnMarshaller() throws JAXBException {
		return gmlMarshPool.acquireUnmarshaller();
	}

	/**
	 * Each acquired unmarshaller comes back here once, in a finally block as unmarshalTime does,
	 * so the pool can hand it out again.
	 */
	protected void releaseUnMarshaller(Unmarshaller unmarshaller) {
		gmlMarshPool.release(unmarshaller);
	}

	protected Marshaller acquireMarshaller() throws JAXBException {
		return gmlMarshPool.acquireMarshaller();
	}

	protected void releaseMarshaller(Marshaller marshaller) {
		gmlMarshPool.release(marshaller);
	}
}
