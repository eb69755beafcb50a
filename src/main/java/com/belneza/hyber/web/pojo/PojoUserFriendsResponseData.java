/*
 * Wraps a list of PojoUserFriendList under friends; it stays null until setFriends assigns a list.
 */
package com.belneza.hyber.web.pojo;

import java.util.List;

public class PojoUserFriendsResponseData {
    private List<PojoUserFriendList> friends;

    public List<PojoUserFriendList> getFriends() {
        return friends;
    }

    public void setFriends(List<PojoUserFriendList> friends) {
        this.friends = friends;
    }
}
