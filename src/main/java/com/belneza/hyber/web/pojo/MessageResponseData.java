/*
 * Nests one ChatMessages object under the field messages, null until setMessages assigns it.
 */
package com.belneza.hyber.web.pojo;

public class MessageResponseData {

    private ChatMessages messages;

    public ChatMessages getMessages() {
        return messages;
    }

    public void setMessages(ChatMessages messages) {
        this.messages = messages;
    }
}
