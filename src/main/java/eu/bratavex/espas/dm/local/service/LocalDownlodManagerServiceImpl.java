/*
 * Starts the local download manager service and passes its blackboard notifications on to a
 * handler. After the parent's init, init subscribes to UPDATE actions on the local download
 * manager resource type. The subscription uses this service's serviceId endpoint parameter and the
 * RESOURCE_PROFILE/BODY/BLACKBOARD/LAST_REQUEST path. Each notification goes to the handler first,
 * and then its fields are logged at debug level.
 */
package eu.bratavex.espas.dm.local.service;

import eu.bratavex.api.functionality.LocalDownloadManagerService;
import eu.bratavex.domain.ActionType;
import eu.bratavex.domain.ResourceType;
import eu.bratavex.domain.enabling.Notification;
import eu.bratavex.enabling.tools.blackboard.BlackboardNotificationHandler;
import eu.bratavex.enabling.tools.blackboard.BlackboardServerHandler;

import gr.zaltelin.di.driver.app.DriverServiceImpl;
import gr.zaltelin.di.driver.enabling.issn.NotificationListener;

import org.apache.log4j.Logger;

public class LocalDownlodManagerServiceImpl extends DriverServiceImpl implements LocalDownloadManagerService  {

	private BlackboardNotificationHandler<BlackboardServerHandler> blackboardNotificationHandler = null;
	private Logger logger = Logger.getLogger(this.getClass()); 
	
	
	@Override
	public void init() {

		super.init();

		this
				.subscribe(
						ActionType.UPDATE,
						ResourceType.LOCALDOWNLOADMANAGERSERVICERESOURCETYPE,
						getServiceEPR().getParameter("serviceId"),
						"RESOURCE_PROFILE/BODY/BLACKBOARD/LAST_REQUEST",
						new NotificationListener() {
							@Override
							public void processNotification(Notification notification) {
								// The handler field is read when a notification arrives, not at
								// subscribe time. It must be set through the setter before the
								// first notification; if it is still null, this call throws before
								// anything is logged.
								LocalDownlodManagerServiceImpl.this.blackboardNotificationHandler.notified(notification
										.getSubscriptionId(), notification
										.getTopic(), notification.getIsId(),
										notification.getMessage());
								
								logger.debug(notification.getSubscriptionId());
								logger.debug(notification.getTopic());
								logger.debug(notification.getIsId());
								logger.debug(notification.getMessage());
							}
						});

	}

	
	public BlackboardNotificationHandler<BlackboardServerHandler> getBlackboardNotificationHandler() {
		return this.blackboardNotificationHandler;
	}

	public void setBlackboardNotificationHandler(
			BlackboardNotificationHandler<BlackboardServerHandler> blackboardNotificationHandler) {
		this.blackboardNotificationHandler = blackboardNotificationHandler;
	}

}
