/*
 * Carries an access token, a PojoUserData and a new_user value; the two String fields start empty
 * rather than null, while user_data stays null until setUser_data runs.
 */
package com.belneza.hyber.web.pojo;

public class PojoResponseData {
    private String access_token="";
    private PojoUserData user_data;
    private String new_user="";

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public PojoUserData getUser_data() {
        return user_data;
    }

    public void setUser_data(PojoUserData user_data) {
        this.user_data = user_data;
    }

    public String getNew_user() {
        return new_user;
    }

    public void setNew_user(String new_user) {
        this.new_user = new_user;
    }
}
