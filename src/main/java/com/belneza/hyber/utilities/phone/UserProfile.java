/*
 * Plain bean of six strings, each with a getter and a setter that stores the value unchanged, with
 * no checks.
 */
package com.belneza.hyber.utilities.phone;

/**
 * A contact or Facebook friend shown on the add-friends screen. Status is "0" already a friend,
 * "1" registered, "2" not registered; every field starts as "".
 */
public class UserProfile {

    /**
     * The setters do not turn null into "", so a field reads "" only until someone sets null; code
     * that compares these fields with "" depends on callers never passing null.
     */
    private String userId = "", userEmailId = "", userName = "", userPhone = "", userPic = "", status = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserEmailId() {
        return userEmailId;
    }

    public void setUserEmailId(String userEmailId) {
        this.userEmailId = userEmailId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
