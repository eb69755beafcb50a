package com.belneza.hyber.adapters;

import android.content.Context;

import com.belneza.hyber.utilities.modalclasses.FriendListModalClass;

import java.util.List;

/**
 * The friend tab of AddRecipientActivity: the same multi-select rows, toggled by a tap.
 */
public class AddRecipientFromFriendListInCapsule extends AddMultipleRecipientFromFriendAdapter {

    public AddRecipientFromFriendListInCapsule(Context context, List<FriendListModalClass> list) {
        // All behaviour comes from the parent, including the tap toggle.
        super(context, list);
    }
}
