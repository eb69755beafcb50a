package com.belneza.hyber.utilities.modalclasses;

import com.belneza.hyber.web.pojo.PojoLiveDeliveredListItem;

/**
 * Wraps one capsule row with a selection flag for the recipient screen.
 */
public class RecipientListModalClass {

    /**
     * The item stays null until setItem is called. The selection starts as false.
     */
    private PojoLiveDeliveredListItem item;
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public PojoLiveDeliveredListItem getItem() {
        return item;
    }

    public void setItem(PojoLiveDeliveredListItem item) {
        this.item = item;
    }
}
