/*
 * Shows the members of the capsule opened in InfoLiveActivity as swipeable rows with name and
 * picture, and lets the capsule owner delete other members. fillValues decides whether delete is
 * visible by comparing the stored user id with the static ownerId and with each row's uid. Tapping
 * delete shows the progress dialog and calls removeMembers, which asks the server to drop that
 * member and removes the row locally when the server reports success. The dialog is dismissed on
 * every exit path of removeMembers.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.InfoLiveActivity;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoCapsuleUser;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adapter for Info Live Activity Member's list
 */

public class CapsuleMemberAdapterWithSwipe extends BaseSwipeAdapter {

    /**
     * The adapter's own copy of the members; removals change this list, and getUsers hands out
     * this same list.
     */
    private List<PojoCapsuleUser> mObject = new ArrayList<PojoCapsuleUser>();
    private Context mContext;
    private LayoutInflater mInflater;
    private TransparentProgressDialog mProgressDialog;
    private MyPreferences mPrefs;
    private ConnectionDetector cd;

    public CapsuleMemberAdapterWithSwipe(Context context, List<PojoCapsuleUser> object) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mObject.clear();
        mObject.addAll(object);
        mPrefs = new MyPreferences(context);
        mProgressDialog = new TransparentProgressDialog(context);
        cd = new ConnectionDetector(context);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup viewGroup) {

        return mInflater.inflate(R.layout.capsule_member_list_with_swipe, null);
    }

    @Override
    public void fillValues(final int position, View view) {
        ViewHolder holder = new ViewHolder();
        holder.swipe = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
        holder.tvName = (TextView) view.findViewById(R.id.tvName);
        holder.ivPic = (SimpleDraweeView) view.findViewById(R.id.ivPic);
        holder.tvDelete = (TextView) holder.swipe.findViewById(R.id.tvDelete);
        holder.tvName.setText(mObject.get(position).getUname());
        // A null uri shows the placeholder, so a reused row drops the previous member's picture.
        String url = mObject.get(position).getPicture_url();
        holder.ivPic.setImageURI(url.equals("") ? null : Uri.parse(url));
        // Delete is visible only when the signed-in user owns the capsule and the row is not their
        // own. If ownerId is "7" and the user is "7", every other member's row shows delete and
        // the user's own row hides it. A non-owner never sees delete.
        if (!mPrefs.getUserData().getId().equals(InfoLiveActivity.ownerId)) {
            holder.tvDelete.setVisibility(View.GONE);
        } else {
            if (mPrefs.getUserData().getId().equals(mObject.get(position).getUid())) {
                holder.tvDelete.setVisibility(View.GONE);
            } else {
                holder.tvDelete.setVisibility(View.VISIBLE);
            }
        }
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                // The position is captured at bind time; it stays correct because a successful
                // removal calls notifyDataSetChanged, which rebinds every row with fresh
                // listeners.
                removeMembers(position);
            }
        });
    }

    @Override
    public int getCount() {
        return mObject.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private class ViewHolder {
        SwipeLayout swipe;
        SimpleDraweeView ivPic;
        TextView tvName, tvDelete;
    }

    /**
     * Needs a network connection. Without one, it dismisses the dialog and shows the no-internet
     * dialog without calling the server. The request sends the access token, the static capsuleId
     * and the member's uid.
     */
    private void removeMembers(final int position) {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().deleteMembers(mPrefs.getAccessToken(), InfoLiveActivity.capsuleId, mObject.get(position).getUid(), new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojoLogin, Response response) {
                    try {
                        // Code "0" means success and removes the row. Code "4" opens the
                        // login-expired dialog. Any other code shows the server's message as a
                        // toast.
                        if (pojoLogin.getResponse_code().equals("0")) {
                            mObject.remove(position);
                            notifyDataSetChanged();
                        } else if (pojoLogin.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(mContext, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Exceptions while reading the response are only printed, so the dialog
                        // below is still dismissed.
                        e.printStackTrace();
                    }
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

    /**
     * Returns the adapter's own list rather than a copy, so callers see later removals.
     */
    public List<PojoCapsuleUser> getUsers() {
        return mObject;
    }
}
