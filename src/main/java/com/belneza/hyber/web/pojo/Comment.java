/*
 * Holds one comment's author name, author thumbnail, text and creation time as strings, each ""
 * until filled, with getters only.
 */
package com.belneza.hyber.web.pojo;

/**
 * One comment on a sling.
 */
public class Comment {

    private String owner_name = "";
    private String owner_thumb = "";
    private String text = "";
    private String created_on = "";

    public String getOwner_name() {
        return owner_name;
    }

    public String getOwner_thumb() {
        return owner_thumb;
    }

    public String getText() {
        return text;
    }

    public String getCreated_on() {
        return created_on;
    }
}
