/*
 * Shows a friend list with each person's name, picture and relationship icon, where tapping the
 * icon acts on the status string. From status "0" it sends a friend request and moves the row to
 * "2". Status "2" only shows an alert. Status "3" asks for confirmation, then accepts the request
 * and moves the row to "1". The adapter copies the list but keeps the same FriendData objects, so
 * setStatus changes them for the caller too. A progress dialog covers the invite request and is
 * dismissed on each of its outcomes.
 */
package com.belneza.hyber.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.FriendData;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OtherFriendListAdapter extends BaseAdapter {
    private Context context;
    /**
     * A private copy of the caller's list. Adding or removing rows in the caller's list does not
     * affect it, but the row objects are shared.
     */
    private List<FriendData> mFriendLists = new ArrayList<FriendData>();
    private LayoutInflater mInflater;
    private ConnectionDetector cd;
    private MyPreferences mPrefs;
    private TransparentProgressDialog mProgressDialog;

    public OtherFriendListAdapter(Context context, List<FriendData> mFriendLists) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.mFriendLists.clear();
        this.mFriendLists.addAll(mFriendLists);
        cd = new ConnectionDetector(context);
        mPrefs = new MyPreferences(context);
        mProgressDialog = new TransparentProgressDialog(context);
    }

    @Override
    public int getCount() {
        return mFriendLists.size();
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
        // A reused view gives back its holder from the tag, so views are looked up once per
        // inflated row.
        ViewHolder holder = null;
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
        holder.tvName.setText(mFriendLists.get(position).getName());

        // An empty URL sets a null uri, which clears the previous image of a reused view. A null
        // URL would throw.
        String url = mFriendLists.get(position).getPicture_url();
        holder.ivPic.setImageURI(url.equals("") ? null : Uri.parse(url));

        // "1" shows the following icon, and "0", "2" and "3" show the follow icon. Any other value
        // leaves whatever icon the reused view last had.
        if (mFriendLists.get(position).getFriend_status().equals("1"))
            holder.ivStatus.setImageResource(R.drawable.following_big);
        else if (mFriendLists.get(position).getFriend_status().equals("2"))
            holder.ivStatus.setImageResource(R.drawable.follow_big);
        else if (mFriendLists.get(position).getFriend_status().equals("3"))
            holder.ivStatus.setImageResource(R.drawable.follow_big);
        else if (mFriendLists.get(position).getFriend_status().equals("0"))
            holder.ivStatus.setImageResource(R.drawable.follow_big);

        // The listener is replaced on each bind, so it always uses this row's current position.
        // Status "1" and unknown values do nothing when tapped.
        holder.ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFriendLists.get(position).getFriend_status().equals("0")) {
                    mProgressDialog.show();
                    // Only this branch shows the progress dialog, and inviteFriend's callbacks
                    // dismiss it.
                    inviteFriend("USERID", mFriendLists.get(position).getId());
                } else if (mFriendLists.get(position).getFriend_status().equals("2"))
                    showAlert("You have already sent the friend request");
                else if (mFriendLists.get(position).getFriend_status().equals("3"))
                    showAlertOfAcceptRequest(mFriendLists.get(position).getId());
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        SimpleDraweeView ivPic;
        ImageView ivStatus;
    }

    /**
     * sends a friend request
     *
     * @param type
     * @param friend_id
     */
    private void inviteFriend(String type, String friend_id) {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().invite_friends(mPrefs.getAccessToken(), friend_id, type, "n",
                    new Callback<PojoLogin>() {
                        @Override
                        public void success(PojoLogin s, Response response) {
                            try {
                                // "0" means success, "4" means an expired login, and any other
                                // code shows the server's message.
                                if (s.getResponse_code().equals("0")) {
                                    showAlert("Friend Request Sent");
                                    // Marks the row "2", so a second tap shows the already-sent
                                    // alert instead of inviting again.
                                    setStatus(friend_id, "2");
                                } else if (s.getResponse_code().equals("4"))
                                    cd.loginExpiredDialog();
                                else
                                    Toast.makeText(context, s.getResponse_message(), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Closes the dialog after any success outcome, including a caught
                            // exception.
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mProgressDialog.dismiss();
                            cd.showRetrofitErrorToast();
                        }
                    });
        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }

    }

    /** Gives the friend's row the status that the server has just taken, and redraws the rows. */
    private void setStatus(String friend_id, String status) {
        // Updates every row with a matching id, or none when there is no match, then redraws
        // either way.
        for (FriendData item : mFriendLists)
            if (item.getId().equals(friend_id))
                item.setFriend_status(status);
        notifyDataSetChanged();
    }

    /**
     * shows the alert
     *
     * @param message
     */
    private void showAlert(String message) {
        // The dialog is not cancelable, so only Ok closes it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Friend Request");
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * gives the accept request alert
     *
     * @param friend_id
     */
    private void showAlertOfAcceptRequest(final String friend_id) {
        // Ok sends the acceptance, and Cancel only closes the dialog, leaving the status at "3".
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Friend Request");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Accept the friend request");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                replyToFriendRequest(friend_id);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * gives the acceptance to friend request
     *
     * @param friend_id
     */
    private void replyToFriendRequest(final String friend_id) {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().
                    acceptRequest(mPrefs.getAccessToken(), friend_id, "y", new Callback<PojoLogin>() {
                        @Override
                        public void success(PojoLogin pojoLogin, Response response) {
                            try {

                                if (pojoLogin.getResponse_code().equals("0")) {
                                    Toast.makeText(context, "Friend Request Accepted", Toast.LENGTH_SHORT).show();
                                    // Marks the row "1", so it shows the following icon and later
                                    // taps do nothing.
                                    setStatus(friend_id, "1");
                                } else if (pojoLogin.getResponse_code().equals("4")) {
                                    cd.loginExpiredDialog();
                                    mProgressDialog.dismiss();
                                } else {
                                    Toast.makeText(context, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                                    mProgressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mProgressDialog.dismiss();
                            }
                            // Runs after any success outcome, including the paths that already
                            // dismissed the dialog.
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
