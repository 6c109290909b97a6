/*
 * Stand-in for the maker's information service (no registry serves it): registry, look-up and
 * subscriptions over RESOURCE_PROFILE documents, held in memory in this process.
 * - registerProfile gives each profile a new id, written into HEADER/RESOURCE_IDENTIFIER/@value.
 * - searchProfile evaluates an XPath (javax.xml.xpath) on every stored profile document.
 * - subscribe: a listener hears of the CREATE or UPDATE of profiles of one RESOURCE_TYPE (and one id,
 *   when given) whose value at the subscription's XPath changed (any change when the XPath is empty).
 *   Notifications are delivered on their own threads; the message is the profile after the change.
 */
package eu.bratavex.enabling.is;

import eu.bratavex.api.enabling.ISLookUpService;
import eu.bratavex.api.enabling.ISLookUpServiceException;
import eu.bratavex.api.enabling.ISRegistryService;
import eu.bratavex.api.enabling.ISRegistryServiceException;
import eu.bratavex.domain.ActionType;
import eu.bratavex.domain.ResourceType;
import eu.bratavex.domain.enabling.Notification;

import gr.zaltelin.di.driver.enabling.issn.NotificationListener;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class InformationService implements ISRegistryService, ISLookUpService {

    private static final Logger logger = Logger.getLogger(InformationService.class);

    private final Map<String, Document> profiles = new LinkedHashMap<String, Document>();
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
    private final ExecutorService notifier = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "is-notification");
        t.setDaemon(true);
        return t;
    });

    @Override
    public synchronized String registerProfile(String profileXml) throws ISRegistryServiceException {
        Document doc = parse(profileXml);
        String id = UUID.randomUUID().toString();
        Element header = child(doc.getDocumentElement(), "HEADER");
        child(header, "RESOURCE_IDENTIFIER").setAttribute("value", id);
        profiles.put(id, doc);
        fire(ActionType.CREATE, id, null, doc);
        return id;
    }

    /** Replaces the stored profile id with profileXml. */
    public synchronized void updateProfile(String id, String profileXml) throws ISRegistryServiceException {
        Document old = profiles.get(id);
        if (old == null) {
            throw new ISRegistryServiceException("No profile " + id);
        }
        Document doc = parse(profileXml);
        profiles.put(id, doc);
        fire(ActionType.UPDATE, id, old, doc);
    }

    /** The stored profile id as XML. */
    public synchronized String getProfile(String id) throws ISLookUpServiceException {
        Document doc = profiles.get(id);
        if (doc == null) {
            throw new ISLookUpServiceException("No profile " + id);
        }
        return serialize(doc);
    }

    @Override
    public synchronized List<String> searchProfile(String xquery) throws ISLookUpServiceException {
        String xpath = xquery.trim().replaceFirst("^collection\\([^)]*\\)", "").replaceFirst("/string\\(\\)$", "");
        List<String> result = new ArrayList<String>();
        try {
            for (Document doc : profiles.values()) {
                NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    result.add(node.getNodeType() == Node.ELEMENT_NODE ? serialize(node) : node.getTextContent());
                }
            }
        } catch (XPathExpressionException e) {
            throw new ISLookUpServiceException("Bad query " + xquery, e);
        }
        return result;
    }

    /** Registers listener for the changes described in the class comment; returns the subscription id. */
    public String subscribe(ActionType action, ResourceType type, String resourceId, String xpath, NotificationListener listener) {
        Subscription s = new Subscription(UUID.randomUUID().toString(), action, type, resourceId, xpath, listener);
        subscriptions.add(s);
        return s.id;
    }

    public void shutdown() {
        notifier.shutdownNow();
    }

    private void fire(ActionType action, String id, Document before, Document after) {
        String type = child(child(after.getDocumentElement(), "HEADER"), "RESOURCE_TYPE").getAttribute("value");
        String message = serialize(after);
        for (final Subscription s : subscriptions) {
            if (s.action != action || !s.type.getValue().equals(type) || (s.resourceId != null && !s.resourceId.isEmpty() && !s.resourceId.equals(id))) {
                continue;
            }
            try {
                if (s.xpath != null && !s.xpath.isEmpty() && value(s.xpath, before).equals(value(s.xpath, after))) {
                    continue;
                }
            } catch (XPathExpressionException e) {
                logger.error("Bad subscription XPath " + s.xpath, e);
                continue;
            }
            final Notification n = new Notification(s.id, action + "." + type + "." + id, id, message);
            notifier.execute(() -> {
                try {
                    s.listener.processNotification(n);
                } catch (RuntimeException e) {
                    logger.error("Notification listener failed on " + n.getTopic(), e);
                }
            });
        }
    }

    private static String value(String xpath, Document doc) throws XPathExpressionException {
        return doc == null ? "" : XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
    }

    /** The first child element named name, created when missing. */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return (Element) parent.insertBefore(parent.getOwnerDocument().createElement(name), parent.getFirstChild());
    }

    public static Document parse(String xml) throws ISRegistryServiceException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new ISRegistryServiceException("Not a profile document", e);
        }
    }

    public static String serialize(Node node) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Subscription {
        final String id;
        final ActionType action;
        final ResourceType type;
        final String resourceId;
        final String xpath;
        final NotificationListener listener;

        Subscription(String id, ActionType action, ResourceType type, String resourceId, String xpath, NotificationListener listener) {
            this.id = id;
            this.action = action;
            this.type = type;
            this.resourceId = resourceId;
            this.xpath = xpath;
            this.listener = listener;
        }
    }
}
