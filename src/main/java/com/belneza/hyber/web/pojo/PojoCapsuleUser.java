/*
 * One member of a capsule's user list: id, name and picture address, each an empty string until
 * decoding fills it.
 */
package com.belneza.hyber.web.pojo;

public class PojoCapsuleUser {

    private String uid = "";
    private String uname = "";
    private String picture_url = "";

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getPicture_url() {
        return picture_url;
    }
}
