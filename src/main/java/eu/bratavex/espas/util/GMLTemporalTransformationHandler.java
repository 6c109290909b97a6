/*
 * Finds a GML 3.2 time element at or below a DOM node, unmarshals it with the pool inherited from
 * GMLTransformationHandler, and reads its time strings. Each public method calls unmarshalTime
 * first, then dispatches on the bound type: a TimePeriodType gives its begin or end, and anything
 * else is read as an instant. The start and end methods accept either kind, while
 * getTimePeriodStart and getTimePeriodEnd give "" for an instant.
 */
package eu.bratavex.espas.util;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;
import org.geotoolkit.gml.xml.v321.TimeInstantPropertyType;
import org.geotoolkit.gml.xml.v321.TimeInstantType;
import org.geotoolkit.gml.xml.v321.TimePeriodType;
import org.geotoolkit.gml.xml.v321.TimePositionType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the times of a gml:TimeInstant or gml:TimePeriod, given as the node itself or inside it
 * (e.g. a gmd:EX_TemporalExtent). The times are returned as written; an unreadable or missing
 * time gives an empty string.
 */
class GMLTemporalTransformationHandler extends GMLTransformationHandler {

	private static final Logger _logger = Logger.getLogger(GMLTemporalTransformationHandler.class);

	/** The period's begin, or the instant's time. */
	public String getTemporalStartTime(Node temporalExtent) {
		Object time = unmarshalTime(temporalExtent);
		// An instant has one time position, so start and end return the same value.
		return time instanceof TimePeriodType ? getTimePeriodStart((TimePeriodType) time) : getTimeInstant(time);
	}

	/** The period's end, or the instant's time. */
	public String getTemporalEndTime(Node temporalExtent) {
		Object time = unmarshalTime(temporalExtent);
		return time instanceof TimePeriodType ? getTimePeriodEnd((TimePeriodType) time) : getTimeInstant(time);
	}

	public String getTimeInstant(Node timeInstant) {
		return getTimeInstant(unmarshalTime(timeInstant));
	}

	public String getTimePeriodStart(Node timePeriod) {
		Object time = unmarshalTime(timePeriod);
		return time instanceof TimePeriodType ? getTimePeriodStart((TimePeriodType) time) : "";
	}

	public String getTimePeriodEnd(Node timePeriod) {
		Object time = unmarshalTime(timePeriod);
		return time instanceof TimePeriodType ? getTimePeriodEnd((TimePeriodType) time) : "";
	}

	private String getTimePeriodStart(TimePeriodType period) {
		// An inline beginPosition wins over the begin property, which getTimeInstant unwraps from
		// its TimeInstantPropertyType.
		return period.getBeginPosition() != null ? text(period.getBeginPosition()) : getTimeInstant(period.getBegin());
	}

	private String getTimePeriodEnd(TimePeriodType period) {
		return period.getEndPosition() != null ? text(period.getEndPosition()) : getTimeInstant(period.getEnd());
	}

	private String getTimeInstant(Object time) {
		if (time instanceof TimeInstantPropertyType) {
			time = ((TimeInstantPropertyType) time).getTimeInstant();
		}
		// Any other type, including null from unmarshalTime, gives "".
		return time instanceof TimeInstantType ? text(((TimeInstantType) time).getTimePosition()) : "";
	}

	private static String text(TimePositionType position) {
		return position == null || position.getValue() == null ? "" : position.getValue().trim();
	}

	/** The first gml:TimePeriod or gml:TimeInstant at or under the node, unmarshalled; else null. */
	private Object unmarshalTime(Node node) {
		Node timeNode = null;
		// The node itself is used when it is a GML 3.2 element whose local name starts with
		// "Time"; otherwise its descendants are searched. A Document or other non-Element node
		// yields null.
		if (node instanceof Element && MetadataHandler.GML32_NAMESPACE.equals(node.getNamespaceURI())
				&& node.getLocalName().startsWith("Time")) {
			timeNode = node;
		} else if (node instanceof Element) {
			NodeList list = ((Element) node).getElementsByTagNameNS(MetadataHandler.GML32_NAMESPACE, "*");
			// The search runs in document order and stops at the first TimePeriod or TimeInstant,
			// so later ones are ignored.
			for (int i = 0; i < list.getLength() && timeNode == null; i++) {
				String name = list.item(i).getLocalName();
				if (name.equals("TimePeriod") || name.equals("TimeInstant")) {
					timeNode = list.item(i);
				}
			}
		}
		if (timeNode == null) {
			return null;
		}
		try {
			Unmarshaller unMarshaller = acquireUnMarshaller();
			Object time;
			try {
				time = unMarshaller.unmarshal(timeNode);
			} finally {
				// Releasing in finally returns the unmarshaller to the pool even when unmarshal
				// throws.
				releaseUnMarshaller(unMarshaller);
			}
			// The result is unwrapped from JAXBElement so the instanceof checks on TimePeriodType
			// and TimeInstantType see the bound object.
			return time instanceof JAXBElement ? ((JAXBElement<?>) time).getValue() : time;
		} catch (JAXBException ex) {
			_logger.error("GML time could not be read", ex);
			return null;
		}
	}
}
