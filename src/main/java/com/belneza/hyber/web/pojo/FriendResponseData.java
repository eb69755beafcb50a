/*
 * Wraps a list of FriendData under the field users, which stays null until setUsers runs.
 */
package com.belneza.hyber.web.pojo;

import java.util.List;

public class FriendResponseData {

    private List<FriendData> users;

    public List<FriendData> getUsers() {
        return users;
    }

    public void setUsers(List<FriendData> users) {
        this.users = users;
    }
}
