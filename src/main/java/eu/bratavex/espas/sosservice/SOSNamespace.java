package eu.bratavex.espas.sosservice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * The prefixes of the XPath expressions of the SOS service: the job server's UWS phase, the CEA
 * tool document, and the VOTable answers of the query interface.
 */
public class SOSNamespace implements NamespaceContext {

	private static final Map<String, String> NAMESPACES = new HashMap<String, String>();

	static {
		NAMESPACES.put("uws", "http://www.ivoa.net/xml/UWS/v1.0");
		NAMESPACES.put("cea", "http://www.ivoa.net/xml/CEA/base/v1.1");
		NAMESPACES.put("vt", "http://www.ivoa.net/xml/VOTable/v1.1");
	}

	@Override
	public String getNamespaceURI(String prefix) {
		String uri = NAMESPACES.get(prefix);
		return uri == null ? XMLConstants.NULL_NS_URI : uri;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		for (Map.Entry<String, String> entry : NAMESPACES.entrySet()) {
			if (entry.getValue().equals(namespaceURI)) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		String prefix = getPrefix(namespaceURI);
		return prefix == null ? Collections.<String>emptyIterator() : Collections.singletonList(prefix).iterator();
	}
}
