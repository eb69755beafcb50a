/*
 * One friend entry: id, names, picture, e-mail, phone and third-party id, all defaulting to "".
 * Setters exist only for id, name, username and picture, the values code can fill when it builds
 * an entry itself. E-mail, phone and third-party id have getters only, so deserialization alone
 * sets them.
 */
package com.belneza.hyber.web.pojo;

/**
 * One friend of the signed-in user; the app also builds one for the user itself.
 */
public class PojoUserFriendList {

    private String id = "";
    private String name = "";
    private String username = "";
    private String picture_url = "";
    private String email = "";
    private String phone = "";
    /**
     * Keeps the id from another sign-in provider as text; it reads "" for a friend whose answer
     * carries none.
     */
    private String third_party_id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getThird_party_id() {
        return third_party_id;
    }
}
