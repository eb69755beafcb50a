/*
 * Holds a friend's id, name, picture url and friend status as strings, each "" until filled; the
 * status alone has a setter, which stores any value unchanged.
 */
package com.belneza.hyber.web.pojo;

/**
 * friend_status has the same values as FriendProfile.status.
 */
public class FriendData {

    private String id = "";
    private String name = "";
    private String picture_url = "";
    private String friend_status = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public String getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(String friend_status) {
        this.friend_status = friend_status;
    }
}
