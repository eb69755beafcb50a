/*
 * Wraps the list of PojoNotificationList entries under notifications; the list is null until
 * setNotifications stores one, and it is returned as stored.
 */
package com.belneza.hyber.web.pojo;

import java.util.List;

public class PojoNotificationResponseData {

    private List<PojoNotificationList> notifications;

    public List<PojoNotificationList> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<PojoNotificationList> notifications) {
        this.notifications = notifications;
    }
}
