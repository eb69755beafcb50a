/*
 * Lists the comments it was given, reusing row views through a ViewHolder so lookups by id happen
 * only when a row is first inflated. Each row shows the author's thumbnail, name, the comment text
 * and its creation time.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.web.pojo.Comment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments on a media item: the author's picture and name, the text and its time.
 */
public class CommentsAdapter extends BaseAdapter {
    private List<Comment> mList = new ArrayList<Comment>();
    private LayoutInflater mInflater;

    public CommentsAdapter(Context context, List<Comment> list) {
        mInflater = LayoutInflater.from(context);
        // A copy is taken, so comments added to the caller's list later appear only through a new
        // adapter.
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_comment, parent, false);
            holder = new ViewHolder();
            holder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.ivPic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Comment item = mList.get(position);
        // An empty thumbnail maps to a null uri, which clears the picture a reused row may still
        // show from another comment.
        holder.ivPic.setImageURI(item.getOwner_thumb().equals("") ? null : Uri.parse(item.getOwner_thumb()));
        holder.tvName.setText(item.getOwner_name());
        holder.tvComment.setText(item.getText());
        // The creation time is shown exactly as the server sent it, with no formatting.
        holder.tvTime.setText(item.getCreated_on());
        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView ivPic;
        TextView tvName;
        TextView tvComment;
        TextView tvTime;
    }
}
