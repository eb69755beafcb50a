package com.belneza.hyber.adapters;

import android.content.Context;

import com.belneza.hyber.web.pojo.MessageListItem;

import java.util.List;

/**
 * Capsule group chat: the one-to-one bubbles, with each other member's name above the message.
 */
public class GroupChatAdapter extends UserChatAdapter {

    public GroupChatAdapter(Context context, List<MessageListItem> list) {
        super(context, list);
        // This is set right after super(), before any row is bound. getView reads it on every
        // bind.
        showSender = true;
    }
}
