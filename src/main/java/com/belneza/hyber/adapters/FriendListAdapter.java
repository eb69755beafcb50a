/*
 * Shows friends as rows with a name and avatar, binding from a private copy of the list passed to
 * the constructor. The copy is made once and no method here changes it, so showing different data
 * takes a new adapter.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.web.pojo.PojoUserFriendList;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Filled by copying the constructor's list, so later changes to the caller's list are not seen
     * by the adapter.
     */
    private List<PojoUserFriendList> mPojoUserFriendLists = new ArrayList<PojoUserFriendList>();
    public FriendListAdapter(Context context, List<PojoUserFriendList> mList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        mPojoUserFriendLists.clear();
        mPojoUserFriendLists.addAll(mList);
    }

    @Override
    public int getCount() {
        return mPojoUserFriendLists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled, with its views kept in a ViewHolder tag;
        // each call rebinds the name and avatar for the given position.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.friend_item, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.ivPic);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(mPojoUserFriendLists.get(position).getName());

        // An empty picture URL sets a null uri, which clears the image the recycled row last
        // showed; the status icon is never set.
        String url = mPojoUserFriendLists.get(position).getPicture_url();
        holder.ivPic.setImageURI(url.equals("") ? null : Uri.parse(url));

        return convertView;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        SimpleDraweeView ivPic;
        ImageView ivStatus;
        TextView tvName;
    }
}
