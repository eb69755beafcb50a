/*
 * Backs a ListView of notifications. Each row shows an attachment image, a dot driven by the read
 * flag, a relative time, and the description with the owner's name coloured and bolded. The
 * constructor copies the items once, and getView binds them by position through a ViewHolder kept
 * in the recycled view's tag.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.web.pojo.PojoNotificationList;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom adapter class for showing Notification List
 */


public class NotificationListAdapter extends BaseAdapter
{

    private Context mContext;
    private LayoutInflater mInflater;
    private List<PojoNotificationList> mList = new ArrayList<>();



    public NotificationListAdapter(Context mContext, List<PojoNotificationList> mList)
    {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);

        this.mList.clear();
        // Copies the caller's elements, so later changes to that list do not reach the adapter.
        this.mList.addAll(mList);

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup)
    {
        ViewHolder holder = null;

        // Inflates and looks up the children only for new rows; recycled rows reuse the tagged
        // holder.
        if (view == null)
        {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.notification_single_row, viewGroup, false);

            holder.ivProfilePic = (SimpleDraweeView)view.findViewById(R.id.ivProfilePic);
            holder.ivBlueDot = (ImageView)view.findViewById(R.id.ivBlueDot);
            holder.tvNotificationMsg = (TextView)view.findViewById(R.id.tvNotificationMsg);
            holder.tvTime = (TextView)view.findViewById(R.id.tvTime);

            view.setTag(holder);
        }

        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // An empty attachment URL sets a null uri, so a recycled row drops an earlier picture.
        String url = mList.get(pos).getAttachment_url();
        holder.ivProfilePic.setImageURI(url.equals("") ? null : Uri.parse(url));

        // The dot shows for any read value other than the string "0" and is hidden for "0". Both
        // branches set visibility because recycled rows keep their last state.
        if(!mList.get(pos).getRead().equals("0"))
        {
            holder.ivBlueDot.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.ivBlueDot.setVisibility(View.GONE);
        }

        /*setting time*/
        holder.tvTime.setText(mList.get(pos).getDatetime()+" ago");

        /*Setting the notification msg with dynamic font color*/
        int startPos = mList.get(pos).getDescription().indexOf(mList.get(pos).getNotification_owner_name());
        // Only the first occurrence of the owner's name is found. For example, a five-character
        // name at index 0 gives a span from 0 to 5, with the end exclusive. endPos is computed
        // even when the name is absent but is used only after the check below.
        int endPos = startPos + mList.get(pos).getNotification_owner_name().length();
        Spannable wordtoSpan = new SpannableString(mList.get(pos).getDescription());
        // When the name is not in the description, the text is shown without styling.
        if(startPos != -1)
        {
            // Both spans cover the same range, so the name is shown in the theme colour and in
            // bold.
            wordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.theme_color)), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.tvNotificationMsg.setText(wordtoSpan);

        return view;
    }

    private class ViewHolder
    {
        SimpleDraweeView ivProfilePic;
        ImageView ivBlueDot;
        TextView tvNotificationMsg, tvTime;

    }
}
