/*
 * Wraps one PojoNotificationList entry with a selection flag that starts false, so a list can
 * track which notifications the user has picked.
 */
package com.belneza.hyber.utilities.modalclasses;

import com.belneza.hyber.web.pojo.PojoNotificationList;

public class NotificationModalClass {

    private PojoNotificationList notifics;

    private boolean isSelected;

    public PojoNotificationList getNotifics() {
        return notifics;
    }

    public void setNotifics(PojoNotificationList notifics) {
        this.notifics = notifics;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
