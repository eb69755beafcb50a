/*
 * Limits the friend picker to a single selection by overriding the base adapter's toggle, which
 * clears every friend in mListFilter before flipping the tapped one.
 */
package com.belneza.hyber.adapters;

import android.content.Context;

import com.belneza.hyber.utilities.modalclasses.FriendListModalClass;

import java.util.List;

/**
 * Friend picker of StartNewChatActivity: one friend at a time is selected.
 */
public class StartNewChatAdapter extends AddMultipleRecipientFromFriendAdapter {

    public StartNewChatAdapter(Context context, List<FriendListModalClass> list) {
        super(context, list);
    }

    @Override
    protected void toggle(FriendListModalClass item) {
        // Read before the loop, since the loop also clears item. With A selected, tapping B
        // selects only B, and tapping A again leaves nobody selected.
        boolean selected = item.isSelected();
        for (FriendListModalClass friend : mListFilter)
            friend.setSelected(false);
        item.setSelected(!selected);
    }
}
