package com.belneza.hyber.web.pojo;

import java.util.List;

/**
 * messages sits at the top level (no response_data), oldest first.
 */
public class PojoGetUserMessage {

    private String response_code;
    private String response_message;
    /**
     * Null, not an empty list, when the messages key is missing; index 0 holds the oldest message.
     */
    private List<MessageListItem> messages;

    public String getResponse_code() {
        return response_code;
    }

    public String getResponse_message() {
        return response_message;
    }

    public List<MessageListItem> getMessages() {
        return messages;
    }
}
