package com.belneza.hyber.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.web.pojo.MessageListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat bubbles: the user's own messages on the right, the other side's on the left. The list is
 * copied, because the activity hands its own list to refill.
 */
public class UserChatAdapter extends BaseAdapter {
    private List<MessageListItem> mList = new ArrayList<MessageListItem>();
    private Context mContext;
    private LayoutInflater mInflater;
    private String userId;
    /**
     * Group chat shows the sender's name on the other members' messages.
     */
    protected boolean showSender;

    public UserChatAdapter(Context context, List<MessageListItem> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The user id is read once, when the adapter is built. A later change of user needs a new
        // adapter.
        userId = new MyPreferences(context).getUserData().getId();
        mList.addAll(list);
    }

    /**
     * The given list is copied, so the caller may go on changing its own. The notify call redraws
     * the rows.
     */
    public void refill(List<MessageListItem> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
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
        // Every row reports id 0, so ids cannot tell messages apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_chat, parent, false);
            holder = new ViewHolder();
            holder.llBubble = (LinearLayout) convertView.findViewById(R.id.llBubble);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageListItem item = mList.get(position);
        // The id is the sender's user id. The one-to-one chat's local echo of a sent message has
        // none, and it is the user's own too.
        boolean isOwn = item.getId().equals("") || item.getId().equals(userId);
        ((LinearLayout) convertView).setGravity(isOwn ? Gravity.RIGHT : Gravity.LEFT);
        // Side, colour and name visibility are set on every bind, since a recycled row keeps the
        // previous message's values.
        holder.llBubble.setBackgroundColor(mContext.getResources().getColor(isOwn ? R.color.chat_own : R.color.chat_other));
        holder.tvName.setVisibility(showSender && !isOwn ? View.VISIBLE : View.GONE);
        // The name is set even when hidden, so a row that later shows it has no stale text.
        holder.tvName.setText(item.getUsername());
        holder.tvMessage.setText(item.getMessage());
        holder.tvTime.setText(item.getCreated_on());
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout llBubble;
        TextView tvName;
        TextView tvMessage;
        TextView tvTime;
    }
}
