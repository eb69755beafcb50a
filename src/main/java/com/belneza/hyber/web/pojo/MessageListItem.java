/*
 * One chat message as decoded from the server. Text fields default to "", so an absent key never
 * reads as null. Setters exist for the sender id, text, creation time and type, so code can build
 * or change an item locally. The message id and username have getters only, so only decoding fills
 * them.
 */
package com.belneza.hyber.web.pojo;

/**
 * One chat message: mid is the message id, id the sender's user id.
 */
public class MessageListItem {

    private String mid = "";
    private String id = "";
    private String username = "";
    private String message = "";
    private String created_on = "";
    private String type = "";

    public String getMid() {
        return mid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public void setType(String type) {
        this.type = type;
    }
}
