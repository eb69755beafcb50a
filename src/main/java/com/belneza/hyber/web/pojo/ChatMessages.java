/*
 * Holds two lists of MessageListItem, one under group_messages and one under user_messages, each
 * read and replaced whole through its getter and setter; neither list is created here, so both
 * start null.
 */
package com.belneza.hyber.web.pojo;

import java.util.List;

public class ChatMessages {

    List<MessageListItem> group_messages;

    List<MessageListItem> user_messages;

    public List<MessageListItem> getGroup_messages() {
        return group_messages;
    }

    public void setGroup_messages(List<MessageListItem> group_messages) {
        this.group_messages = group_messages;
    }

    public List<MessageListItem> getUser_messages() {
        return user_messages;
    }

    public void setUser_messages(List<MessageListItem> user_messages) {
        this.user_messages = user_messages;
    }
}
