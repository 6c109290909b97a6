/*
 * Stand-in for the maker's framework interface gr.zaltelin.di.driver.enabling.issn.NotificationListener
 * (no registry serves it): receives the notifications of a subscription (DriverServiceImpl.subscribe).
 */
package gr.zaltelin.di.driver.enabling.issn;

import eu.bratavex.domain.enabling.Notification;

public interface NotificationListener {

    void processNotification(Notification notification);
}
