/*
 * Resolves XPath prefixes in both directions, mapping only the espas prefix and the standard xml
 * prefix to their namespaces and back. Any other prefix resolves to XMLConstants.NULL_NS_URI, and
 * any other namespace to no prefix.
 */
package eu.bratavex.espas.catalogueservice;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Binds the espas prefix used in the XPath expressions to the portal schema namespace.
 */
public class EspasNamespaceContext implements NamespaceContext {

	public static final String ESPAS_PREFIX = "espas";
	public static final String ESPAS_NAMESPACE = "http://schemas.espas-fp7.eu";

	public String getNamespaceURI(String prefix) {
		if (ESPAS_PREFIX.equals(prefix)) {
			return ESPAS_NAMESPACE;
		} else if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		}
		// Unknown and null prefixes both end here, because equals on a constant returns false for
		// null.
		return XMLConstants.NULL_NS_URI;
	}

	public String getPrefix(String namespaceURI) {
		if (ESPAS_NAMESPACE.equals(namespaceURI)) {
			return ESPAS_PREFIX;
		} else if (XMLConstants.XML_NS_URI.equals(namespaceURI)) {
			return XMLConstants.XML_NS_PREFIX;
		}
		return null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		String prefix = getPrefix(namespaceURI);
		// Built on getPrefix, so it yields at most one prefix, and an empty iterator for an
		// unbound URI.
		return prefix == null ? Collections.<String>emptyIterator() : Collections.singletonList(prefix).iterator();
	}
}
