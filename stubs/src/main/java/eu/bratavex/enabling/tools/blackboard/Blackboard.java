/*
 * Part of the stand-in for the maker's blackboard (no registry serves it): reads and writes the
 * BLACKBOARD of a profile held by the in-process InformationService, through the 011 JAXB types.
 * A job is one MESSAGE:
 *   <BLACKBOARD>
 *     <LAST_REQUEST>id of the last job posted</LAST_REQUEST>
 *     <LAST_RESPONSE>id of the last job answered</LAST_RESPONSE>
 *     <MESSAGE id="...">
 *       <ACTION>CREATE</ACTION>                         (an ACTIONType name; other actions go as MANAGE
 *       <PARAMETERS name="..." value="..."/> ...          plus the parameter "action")
 *       <PARAMETERS name="error" value="..."/>          (the job's error, when set)
 *       <ACTION_STATUS>WAITING</ACTION_STATUS>          (an ActionStatus name)
 *     </MESSAGE> ...
 *   </BLACKBOARD>
 */
package eu.bratavex.enabling.tools.blackboard;

import eu.bratavex.api.enabling.ISRegistryServiceException;
import eu.bratavex.enabling.is.InformationService;
import eu.bratavex.espas.download.jaxb.ACTIONSTATUSType;
import eu.bratavex.espas.download.jaxb.ACTIONType;
import eu.bratavex.espas.download.jaxb.BLACKBOARDType;
import eu.bratavex.espas.download.jaxb.MESSAGEType;
import eu.bratavex.espas.download.jaxb.PARAMETERSType;

import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Blackboard {

    private static final String ACTION = "action";
    private static final String ERROR = "error";
    private static final JAXBContext CONTEXT;

    static {
        try {
            CONTEXT = JAXBContext.newInstance(BLACKBOARDType.class);
        } catch (JAXBException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Blackboard() {
    }

    /** The job messageId (the LAST_REQUEST when null) of profile serviceId, or null when there is none. */
    static BlackboardJob read(String serviceId, String profileXml, String messageId) throws ISRegistryServiceException, JAXBException {
        BLACKBOARDType board = unmarshal(blackboard(InformationService.parse(profileXml)));
        String id = messageId != null ? messageId : board.getLASTREQUEST();
        for (MESSAGEType m : board.getMESSAGE()) {
            if (m.getId().equals(id)) {
                return toJob(serviceId, m);
            }
        }
        return null;
    }

    /** Puts the job into its profile's blackboard and marks it as LAST_REQUEST or LAST_RESPONSE. */
    static void write(InformationService is, BlackboardJob job, boolean request) throws Exception {
        synchronized (is) {
            Document doc = InformationService.parse(is.getProfile(job.getServiceId()));
            Element old = blackboard(doc);
            BLACKBOARDType board = unmarshal(old);
            board.getMESSAGE().removeIf(m -> m.getId().equals(job.getId()));
            board.getMESSAGE().add(toMessage(job));
            if (request) {
                board.setLASTREQUEST(job.getId());
            } else {
                board.setLASTRESPONSE(job.getId());
            }
            DOMResult result = new DOMResult();
            CONTEXT.createMarshaller().marshal(new JAXBElement<BLACKBOARDType>(new QName("BLACKBOARD"), BLACKBOARDType.class, board), result);
            Node fresh = doc.importNode(((Document) result.getNode()).getDocumentElement(), true);
            old.getParentNode().replaceChild(fresh, old);
            is.updateProfile(job.getServiceId(), InformationService.serialize(doc));
        }
    }

    private static Element blackboard(Document doc) {
        Node board = doc.getElementsByTagName("BLACKBOARD").item(0);
        if (board == null) {
            Node body = doc.getElementsByTagName("BODY").item(0);
            board = (body != null ? body : doc.getDocumentElement()).appendChild(doc.createElement("BLACKBOARD"));
        }
        return (Element) board;
    }

    private static BLACKBOARDType unmarshal(Element board) throws JAXBException {
        return CONTEXT.createUnmarshaller().unmarshal(board, BLACKBOARDType.class).getValue();
    }

    private static MESSAGEType toMessage(BlackboardJob job) {
        MESSAGEType m = new MESSAGEType();
        m.setId(job.getId());
        ACTIONType action = null;
        for (ACTIONType a : ACTIONType.values()) {
            if (a.name().equals(job.getAction())) {
                action = a;
            }
        }
        m.setACTION(action != null ? action : ACTIONType.MANAGE);
        if (action == null) {
            m.getPARAMETERS().add(parameter(ACTION, job.getAction()));
        }
        for (Map.Entry<String, String> p : job.getParameters().entrySet()) {
            m.getPARAMETERS().add(parameter(p.getKey(), p.getValue()));
        }
        if (job.getError() != null) {
            m.getPARAMETERS().add(parameter(ERROR, job.getError()));
        }
        m.setACTIONSTATUS(ACTIONSTATUSType.valueOf(job.getActionStatus().name()));
        return m;
    }

    private static BlackboardJob toJob(String serviceId, MESSAGEType m) {
        String action = m.getACTION() == null ? null : m.getACTION().name();
        for (PARAMETERSType p : m.getPARAMETERS()) {
            if (ACTION.equals(p.getName())) {
                action = p.getValue();
            }
        }
        BlackboardJob job = new BlackboardJob(m.getId(), serviceId, action);
        for (PARAMETERSType p : m.getPARAMETERS()) {
            if (ERROR.equals(p.getName())) {
                job.setError(p.getValue());
            } else if (!ACTION.equals(p.getName())) {
                job.getParameters().put(p.getName(), p.getValue());
            }
        }
        if (m.getACTIONSTATUS() != null) {
            job.setActionStatus(ActionStatus.valueOf(m.getACTIONSTATUS().name()));
        }
        return job;
    }

    private static PARAMETERSType parameter(String name, String value) {
        PARAMETERSType p = new PARAMETERSType();
        p.setName(name);
        p.setValue(value == null ? "" : value);
        return p;
    }
}
