/*
 * Binds notification rows to a swipe layout whose hidden buttons reply to friend invites or delete
 * a notification through the REST client, using the stored access token. fillValues fills each row
 * from the shared list and wires its buttons. Accept or reject calls replyToFriendRequest, and on
 * success that chains into deleteNotification. A successful delete removes the row from the list,
 * then rowsChanged rewrites the cached list and the unread badge, and the list is redrawn. One
 * progress dialog is shown on each tap and dismissed at the end of every request path, including
 * the offline one.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.NotificationModalClass;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.belneza.hyber.web.pojo.PojoNotificationList;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * List adapter for notification rows whose actions (accept, reject, delete) sit behind a swipe. It
 * shows the caller's list itself, so a row that it removes is gone from the caller's list too.
 */
public class NotificationListAdapterWithSwipe extends BaseSwipeAdapter {
    private Context mContext;
    private MyPreferences mPrefs;
    private ConnectionDetector cd;
    /**
     * One dialog shared by every row. Click handlers show it and the request callbacks dismiss it,
     * so a chained accept-then-delete keeps it up until the delete finishes.
     */
    private TransparentProgressDialog mProgressDialog;
    /**
     * Same list object as the caller's, or the one last given to refill. deleteNotification
     * removes from it directly.
     */
    private List<NotificationModalClass> mList;
    private LayoutInflater mInflater;

    /**
     * The list passed in is kept, not copied: the adapter and its caller share the rows.
     */
    public NotificationListAdapterWithSwipe(Context mContext, List<NotificationModalClass> mList) {
        this.mContext = mContext;
        cd = new ConnectionDetector(mContext);
        this.mProgressDialog = new TransparentProgressDialog(mContext);
        this.mPrefs = new MyPreferences(mContext);
        this.mInflater = LayoutInflater.from(mContext);
        this.mList = mList;
    }

    /**
     * Every row finds its swipe layout by this same id inside its own inflated view.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup viewGroup) {
        // Only inflates the row. All data binding and click wiring happen in fillValues.
        View vi = mInflater.inflate(R.layout.fragment_notification_with_swipe, null);

        SwipeLayout swipeLayout = (SwipeLayout) vi.findViewById(getSwipeLayoutResourceId(position));

        return vi;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // A new holder is built on every bind rather than cached in a tag. The swipe is closed
        // before rebinding, so a reused view never shows the previous row's buttons open.
        final ViewHolder viewHolder = new ViewHolder();

        ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).close();
        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));

        // The listeners capture the position as it was at bind time. They read the row again from
        // mList when tapped.
        swipeLayout.findViewById(R.id.tvAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                // "y" accepts the invite named by the row's ref_id. Reject sends "n" for the same
                // id.
                replyToFriendRequest(mList.get(position).getNotifics().getRef_id(), "y", position);
            }
        });

        swipeLayout.findViewById(R.id.tvReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                replyToFriendRequest(mList.get(position).getNotifics().getRef_id(), "n", position);
            }
        });

        // Delete sends the notification's own id, not its ref_id.
        swipeLayout.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                deleteNotification(mList.get(position).getNotifics().getId(), position);
            }
        });

        viewHolder.ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
        viewHolder.ivProfilePic = (SimpleDraweeView) convertView.findViewById(R.id.ivProfilePic);
        viewHolder.ivBlueDot = (ImageView) convertView.findViewById(R.id.ivBlueDot);
        viewHolder.tvNotificationMsg = (TextView) convertView.findViewById(R.id.tvNotificationMsg);
        viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        viewHolder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
        viewHolder.llSwipeLayout = (LinearLayout) convertView.findViewById(R.id.llSwipeLayout);

        //loads the notification owner's profile picture
        if (!mList.get(position).getNotifics().getNotification_owner_thumb_url().equals("")) {
            viewHolder.ivProfilePic.setImageURI(Uri.parse(mList.get(position).getNotifics().getNotification_owner_thumb_url()));
        } else
            viewHolder.ivProfilePic.setImageResource(R.drawable.placeholder_user_blue);

        //selected icon
        if (mList.get(position).isSelected()) {
            viewHolder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSelected.setVisibility(View.GONE);
        }

        // Rows with ref_id "0" lose the unread dot once the capsule-read preference is set. Every
        // other row shows the dot only while read is "0". For example, ref_id "5" with read "0"
        // shows it, and with read "1" hides it.
        if (mList.get(position).getNotifics().getRef_id().equals("0") && mPrefs.isCapsuleRead()) {
            viewHolder.ivBlueDot.setVisibility(View.GONE);
        } else {
            if (mList.get(position).getNotifics().getRead().equals("0")) {
                viewHolder.ivBlueDot.setVisibility(View.VISIBLE);
            } else
                viewHolder.ivBlueDot.setVisibility(View.GONE);
        }

        // Friend invites get accept and reject, and every other type gets delete only. The
        // tutorial check that follows can still hide all three buttons.
        if (mList.get(position).getNotifics().getType().equals("FRIEND_INVITE")) {
            ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).findViewById(R.id.tvAccept).setVisibility(View.VISIBLE);
            ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).findViewById(R.id.tvReject).setVisibility(View.VISIBLE);
            ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).findViewById(R.id.tvDelete).setVisibility(View.GONE);
        } else {
            ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).findViewById(R.id.tvAccept).setVisibility(View.GONE);
            ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).findViewById(R.id.tvReject).setVisibility(View.GONE);
            ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).findViewById(R.id.tvDelete).setVisibility(View.VISIBLE);
        }

        /********** Hide Swipe Buttons For Tutorial Notifications *********/
        if (mList.get(position).getNotifics().getId().equals("0") || mList.get(position).getNotifics().getType().equals("TUT0") || mList.get(position).getNotifics().getType().equals("TUT1") || mList.get(position).getNotifics().getType().equals("TUT2") || mList.get(position).getNotifics().getType().equals("TUT3")) {
            ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).findViewById(R.id.tvAccept).setVisibility(View.GONE);
            ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).findViewById(R.id.tvReject).setVisibility(View.GONE);
            ((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position))).findViewById(R.id.tvDelete).setVisibility(View.GONE);
        }


        // The time text is set on every path, so a reused view never keeps an older row's time.
        if (!mList.get(position).getNotifics().getDatetime().equals("")) {
            viewHolder.tvTime.setText(mList.get(position).getNotifics().getDatetime());
        } else
            viewHolder.tvTime.setText(" ");

        // Finds the first occurrence of the owner's name in the description. For "Sam liked your
        // album" and owner "Sam", the range is 0 to 3, and those characters become bold and
        // theme-coloured.
        int startIndex = mList.get(position).getNotifics().getDescription().
                indexOf(mList.get(position).getNotifics().getNotification_owner_name());

        int endIndex = startIndex + mList.get(position).getNotifics().getNotification_owner_name().length();
        Spannable wordtoSpan = new SpannableString(mList.get(position).getNotifics().getDescription());

        // When the name is absent, indexOf gives -1 and endIndex is meaningless, so no span is
        // applied and the plain text is shown.
        if (startIndex != -1) {
            wordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.theme_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.tvNotificationMsg.setText(wordtoSpan);
    }

    /**
     * Shows the given list and redraws it.
     */
    public void refill(final List<NotificationModalClass> mList) {
        // Replaces the list reference, so later deletions remove rows from this new list, not the
        // old one.
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * After a row changes or goes: saves the rows, without the tutorial rows, as the cached
     * notification list, and shows the number of unread rows on the badge (none hides it).
     */
    public void rowsChanged() {
        // Tutorial rows (types starting with "TUT") are left out of the cache but still counted
        // when unread. For example, an unread TUT0, an unread invite and a read invite store two
        // rows and show a badge of 2.
        List<PojoNotificationList> rows = new ArrayList<PojoNotificationList>();
        int count = 0;
        for (NotificationModalClass item : mList) {
            if (!item.getNotifics().getType().startsWith("TUT")) {
                rows.add(item.getNotifics());
            }
            if (item.getNotifics().getRead().equals("0")) {
                count++;
            }
        }
        mPrefs.storeNotificationList(rows);
        // Writes to a static view on MainActivity, which must already be set when a row changes.
        MainActivity.tvNotificsCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        MainActivity.tvNotificsCount.setText(count + "");
    }

    @Override
    public int getCount() {
        // Row count follows the shared list, so removals show up after notifyDataSetChanged.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; it gives null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Groups the views found during one bind; it is not stored on the view.
     */
    private class ViewHolder {
        TextView tvNotificationMsg, tvTime, tvAccept, tvReject, tvDelete;
        ImageView ivBlueDot, ivSelected;
        SimpleDraweeView ivProfilePic;
        RelativeLayout rlContainer;
        LinearLayout llSwipeLayout;
    }

    /**
     * gives the acceptance to friend request
     *
     * @param invite_id
     */
    private void replyToFriendRequest(final String invite_id, final String accept, final int position) {
        // Offline, no request is sent. The dialog the tap showed is dismissed and the no-internet
        // dialog is shown.
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().
                    friend_request_response(mPrefs.getAccessToken(), invite_id, accept, new Callback<PojoLogin>() {
                        @Override
                        public void success(PojoLogin pojoLogin, Response response) {
                            try {
                                // "0" means success, "4" means an expired login, and any other
                                // code shows the server's message. Only the success path leaves
                                // the dialog up, for the chained delete.
                                if (pojoLogin.getResponse_code().equals("0")) {

                                    if (accept.equals("y"))
                                        Toast.makeText(mContext, "Success!", Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(mContext, "Friend Request Rejected", Toast.LENGTH_SHORT).show();

                                    // Deletes the notification at the same position with its own
                                    // id, and that delete's callback dismisses the dialog.
                                    deleteNotification(mList.get(position).getNotifics().getId(), position);

                                } else if (pojoLogin.getResponse_code().equals("4")) {
                                    cd.loginExpiredDialog();
                                    mProgressDialog.dismiss();
                                } else {
                                    Toast.makeText(mContext, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                                    mProgressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                // Any exception while reading the response, such as a null field,
                                // still closes the dialog.
                                e.printStackTrace();
                                mProgressDialog.dismiss();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            cd.showRetrofitErrorToast();
                            mProgressDialog.dismiss();
                        }
                    });
        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }

    /**
     * deletes the notifications
     *
     * @param notifId
     * @param position
     */

    private void deleteNotification(final String notifId, final int position) {

        // Same offline handling and response codes as the reply request.
        if (cd.isConnectingToInternet()) {

            Rest_Client.get().deleteNotification(mPrefs.getAccessToken(), notifId,
                    new Callback<PojoLogin>() {
                        @Override
                        public void success(PojoLogin pojoLogin, Response response) {

                            try {
                                if (pojoLogin.getResponse_code().equals("0")) {
                                    // Removing by index from the shared list also shrinks the
                                    // caller's list.
                                    mList.remove(position);
                                    // The cache and badge are rewritten from the list after the
                                    // removal, then the rows are redrawn.
                                    rowsChanged();
                                    notifyDataSetChanged();
                                } else if (pojoLogin.getResponse_code().equals("4")) {
                                    cd.loginExpiredDialog();
                                } else {
                                    Toast.makeText(mContext, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after every success outcome, including a caught exception, so
                            // the dialog always closes.
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            cd.showRetrofitErrorToast();
                            mProgressDialog.dismiss();
                        }
                    });
        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }

    }

}
