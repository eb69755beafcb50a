/*
 * The signed-in user's id, display name, username and picture address, readable only through
 * getters. AppRun.signIn builds one with Gson from the user_data object that register.php returns.
 */
package com.belneza.hyber.web.pojo;

/**
 * The signed-in user, kept in MyPreferences as JSON.
 */
public class PojoUserData {

    private String id = "";
    private String name = "";
    private String username = "";
    private String picture_url = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPicture_url() {
        return picture_url;
    }
}
