/*
 * Shows a list of time-zone id strings as plain one-line rows, in the order given, and lets a
 * letter side bar jump to the first id starting with that letter. The list is copied at
 * construction, so later changes to the caller's list are not shown.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The time-zone ids of SelectTimezoneActivity, one per row in the given order.
 */
public class AddRecipientFromFriendAdapter extends BaseAdapter implements SectionIndexer {
    private ArrayList<String> mList = new ArrayList<String>();
    private LayoutInflater mInflater;

    public AddRecipientFromFriendAdapter(Context context, ArrayList<String> list) {
        mInflater = LayoutInflater.from(context);
        mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1's root view is a TextView, which makes the cast below valid for new
        // and reused rows alike.
        if (convertView == null)
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView).setText(mList.get(position));
        return convertView;
    }

    /**
     * The SideBar passes the letter's character code: '#' gives the top, a letter the first id
     * starting with it, or -1 when there is none.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section == '#')
            return 0;
        for (int i = 0; i < mList.size(); i++) {
            // The id is upper-cased before comparing, e.g. section 'A' (65) finds the first id
            // such as "America/New_York"; '#' and unmatched letters are handled above and below.
            if (mList.get(i).toUpperCase().startsWith(String.valueOf((char) section)))
                return i;
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
