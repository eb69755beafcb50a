/*
 * A searchable friend list where a tap toggles a row's selection tick. mList holds the rows
 * currently shown and mListFilter the full set; the filter searches mListFilter and replaces mList
 * with the matches. Selection lives on the FriendListModalClass objects themselves, so it survives
 * filtering. getPositionForSection lets a letter side bar jump to the first name starting with
 * that letter in the shown rows.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.modalclasses.FriendListModalClass;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend picker. A tap on a row toggles its FriendListModalClass.isSelected, which the callers read
 * back from their own list: the rows are the callers' own instances, also after filtering.
 */
public class AddMultipleRecipientFromFriendAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    /**
     * Every row given to the constructor; the filter always searches this list.
     */
    protected List<FriendListModalClass> mListFilter = new ArrayList<FriendListModalClass>();
    /**
     * Starts as a copy of the given list and is swapped for the filter's result list, so positions
     * always refer to the rows currently shown.
     */
    private List<FriendListModalClass> mList = new ArrayList<FriendListModalClass>();
    private LayoutInflater mInflater;

    public AddMultipleRecipientFromFriendAdapter(Context context, List<FriendListModalClass> list) {
        mInflater = LayoutInflater.from(context);
        // Both lists hold the caller's instances, but later additions or removals in the caller's
        // list are not seen here.
        mList.addAll(list);
        mListFilter.addAll(list);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_select_friend, parent, false);
            holder = new ViewHolder();
            holder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.ivPic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.ivTick = (ImageView) convertView.findViewById(R.id.ivTick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener below can capture it; the listener is set again on each bind
        // because recycled rows would otherwise toggle their previous friend.
        final FriendListModalClass item = mList.get(position);
        holder.tvName.setText(item.getmItem().getName());
        // A null uri shows the placeholder, so a reused row drops the previous friend's picture.
        String url = item.getmItem().getPicture_url();
        holder.ivPic.setImageURI(url.equals("") ? null : Uri.parse(url));
        // INVISIBLE rather than GONE keeps the tick's space in the row whether or not it is shown.
        holder.ivTick.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
                // Redraws the rows so the changed tick appears; the list itself is unchanged.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Protected so a subclass can change what a tap does; AddRecipientFromFriendListInCapsule
     * keeps this behaviour.
     */
    protected void toggle(FriendListModalClass item) {
        item.setSelected(!item.isSelected());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test: "an" matches both "Anna" and
                // "Dan"; an empty search matches every row and so restores the full list.
                String key = constraint.toString().toLowerCase();
                List<FriendListModalClass> result = new ArrayList<FriendListModalClass>();
                for (FriendListModalClass item : mListFilter) {
                    if (item.getmItem().getName().toLowerCase().contains(key))
                        result.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list with the new result list; mListFilter is untouched, so a
                // later, wider search can bring rows back.
                mList = (List<FriendListModalClass>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The SideBar passes the letter's character code: '#' gives the top, a letter the first name
     * starting with it, or -1 when there is none.
     */
    @Override
    public int getPositionForSection(int section) {
        // '#' is character code 35, the side bar's entry for the top of the list.
        if (section == '#')
            return 0;
        for (int i = 0; i < mList.size(); i++) {
            // The name is upper-cased before the test, so section 'B' (66) matches "bob"; only
            // upper-case section codes can match. The search runs over the filtered rows only.
            if (mList.get(i).getmItem().getName().toUpperCase().startsWith(String.valueOf((char) section)))
                return i;
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section objects are provided; only getPositionForSection is used by the side bar.
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    private static class ViewHolder {
        SimpleDraweeView ivPic;
        TextView tvName;
        ImageView ivTick;
    }
}
