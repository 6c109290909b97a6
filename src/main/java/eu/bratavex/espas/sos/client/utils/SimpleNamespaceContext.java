package eu.bratavex.espas.sos.client.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * The prefixes used in XPath expressions over SOS 2.0 responses.
 */
public class SimpleNamespaceContext implements NamespaceContext {

    private final Map<String, String> namespaces = new HashMap<String, String>();

    public SimpleNamespaceContext() {
        namespaces.put("sos", "http://www.opengis.net/sos/2.0");
        namespaces.put("swe", "http://www.opengis.net/swe/2.0");
        namespaces.put("swes", "http://www.opengis.net/swes/2.0");
        namespaces.put("ows", "http://www.opengis.net/ows/1.1");
        namespaces.put("xlink", "http://www.w3.org/1999/xlink");
    }

    @Override
    public String getNamespaceURI(String prefix) {
        String uri = namespaces.get(prefix);
        return uri == null ? XMLConstants.NULL_NS_URI : uri;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        for (Map.Entry<String, String> entry : namespaces.entrySet()) {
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
