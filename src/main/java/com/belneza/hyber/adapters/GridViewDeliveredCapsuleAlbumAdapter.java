/*
 * Shows a delivered capsule's slings as grid cells, working from a copy of the list taken in the
 * constructor. GridView asks getView for each cell. Each inflated cell keeps its image and play
 * views in a ViewHolder stored as the view's tag, so a recycled cell skips the lookups. Every call
 * rebinds both views from the sling at that position.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belneza.hyber.R;
import com.belneza.hyber.web.pojo.Sling;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a delivered capsule's photos and videos; a video cell carries a play sign. Positions are
 * indexes into the given list.
 */
public class GridViewDeliveredCapsuleAlbumAdapter extends BaseAdapter {
    private List<Sling> mList = new ArrayList<Sling>();
    private LayoutInflater mInflater;

    public GridViewDeliveredCapsuleAlbumAdapter(Context context, List<Sling> list) {
        mInflater = LayoutInflater.from(context);
        // Nothing here changes mList after construction, so later changes to the caller's list
        // never reach the grid; a new adapter is needed to show them.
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
        ViewHolder holder;
        // A null convertView means GridView has no recycled cell to reuse, so a new one is
        // inflated and its holder attached.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_album_grid, parent, false);
            holder = new ViewHolder();
            holder.iv = (SimpleDraweeView) convertView.findViewById(R.id.iv);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Photos and videos both show their thumbnail url here, not the full media url.
        holder.iv.setImageURI(Uri.parse(mList.get(position).getMedia_thumb()));
        // Visibility is set both ways on every bind, because a recycled cell still holds the
        // previous sling's setting; "VIDEO" must match exactly, case included.
        holder.ivPlay.setVisibility(mList.get(position).getMedia_type().equals("VIDEO") ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; one instance lives in each inflated cell's
     * tag.
     */
    private static class ViewHolder {
        SimpleDraweeView iv;
        ImageView ivPlay;
    }
}
