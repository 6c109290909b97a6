/*
 * Hooks this harvester service into the blackboard through a notification subscription. On init it
 * first runs the parent setup, then subscribes to update events on this service's own profile,
 * keyed by its serviceId. Each event goes to the injected blackboard handler. The handler starts
 * as null, so the setter must run before any notification arrives.
 */
package eu.bratavex.espas.data.harvest.service;

import eu.bratavex.api.data.CSHarvesterService;
import eu.bratavex.domain.ActionType;
import eu.bratavex.domain.ResourceType;
import eu.bratavex.domain.enabling.Notification;
import eu.bratavex.enabling.tools.blackboard.BlackboardNotificationHandler;
import eu.bratavex.enabling.tools.blackboard.BlackboardServerHandler;

import gr.zaltelin.di.driver.app.DriverServiceImpl;
import gr.zaltelin.di.driver.enabling.issn.NotificationListener;

import org.apache.log4j.Logger;

public class CSHarvesterServiceImpl extends DriverServiceImpl implements CSHarvesterService {

    public CSHarvesterServiceImpl() {

	// The logger is static but is reassigned on each construction.
	logger = Logger.getLogger(CSHarvesterServiceImpl.class);
	blackboardNotificationHandler = null;
    }

    private static Logger logger = null;

    // datastructures used to handle the Blackboard
    private BlackboardNotificationHandler<BlackboardServerHandler> blackboardNotificationHandler;

    @Override
    public void init() {

	super.init();

	// The subscription watches only the LAST_REQUEST node of this service's blackboard, so only
	// new blackboard requests reach the listener.
	subscribe(ActionType.UPDATE, ResourceType.CSHARVESTERSERVICERESOURCETYPE, getServiceEPR().getParameter("serviceId"),
		"RESOURCE_PROFILE/BODY/BLACKBOARD/LAST_REQUEST", new NotificationListener() {

		    @Override
		    public void processNotification(Notification notification) {

			// The handler is called before the debug logging.
			blackboardNotificationHandler.notified(notification.getSubscriptionId(), notification.getTopic(), notification.getIsId(),
				notification.getMessage());

			logger.debug(notification.getSubscriptionId());
			logger.debug(notification.getTopic());
			logger.debug(notification.getIsId());
			logger.debug(notification.getMessage());
		    }
		});
    }

    public BlackboardNotificationHandler<BlackboardServerHandler> getBlackboardNotificationHandler() {

	return blackboardNotificationHandler;
    }

    public void setBlackboardNotificationHandler(BlackboardNotificationHandler<BlackboardServerHandler> blackboardNotificationHandler) {

	this.blackboardNotificationHandler = blackboardNotificationHandler;
    }
}
