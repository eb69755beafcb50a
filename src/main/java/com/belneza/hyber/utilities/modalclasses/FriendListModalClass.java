package com.belneza.hyber.utilities.modalclasses;

import com.belneza.hyber.web.pojo.PojoUserFriendList;

/**
 * Wraps one friend row with a selection flag so the list adapter can track checked state apart
 * from the server data.
 */
public class FriendListModalClass {

    // for storing user friend's data
    private PojoUserFriendList mItem;

    // for checking if the friend is selected for friend list
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public PojoUserFriendList getmItem() {
        return mItem;
    }

    public void setmItem(PojoUserFriendList mItem) {
        this.mItem = mItem;
    }
}
