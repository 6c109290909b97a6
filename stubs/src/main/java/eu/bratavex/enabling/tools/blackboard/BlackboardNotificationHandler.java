/*
 * Stand-in for the maker's framework class eu.bratavex.enabling.tools.blackboard.BlackboardNotificationHandler
 * (no registry serves it): turns a notification of a service profile's blackboard (its message is the
 * profile, see InformationService) into the BlackboardJob named by BLACKBOARD/LAST_REQUEST and hands it
 * to processJob. Subclasses override processJob and answer through getBlackboardHandler() (property
 * "blackboardHandler", e.g. the bean blackboardServerHandler).
 */
package eu.bratavex.enabling.tools.blackboard;

import org.apache.log4j.Logger;

public class BlackboardNotificationHandler<H extends BlackboardServerHandler> {

    private static final Logger logger = Logger.getLogger(BlackboardNotificationHandler.class);

    private H blackboardHandler;

    public void notified(String subscriptionId, String topic, String isId, String message) {
        BlackboardJob job;
        try {
            job = Blackboard.read(isId, message, null);
        } catch (Exception e) {
            logger.error("Unreadable blackboard in " + topic, e);
            return;
        }
        if (job != null) {
            processJob(job);
        }
    }

    protected void processJob(BlackboardJob job) {
        logger.debug("Blackboard job " + job.getId() + " (" + job.getAction() + ") for service " + job.getServiceId() + ": " + job.getParameters());
    }

    public H getBlackboardHandler() {
        return blackboardHandler;
    }

    public void setBlackboardHandler(H blackboardHandler) {
        this.blackboardHandler = blackboardHandler;
    }
}
