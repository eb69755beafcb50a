/*
 * Read-only profile of another user as decoded from a server answer. Every field starts as an
 * empty string, so a key missing from the answer reads as "" rather than null.
 */
package com.belneza.hyber.web.pojo;

/**
 * status: "0" no link, "1" friend, "2" request sent, "3" request received.
 */
public class FriendProfile {

    private String name = "";
    private String email = "";
    private String status = "";
    private String picture_url = "";

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getPicture_url() {
        return picture_url;
    }
}
