/*
 * Backs a swipeable friend list with alphabetical section headers and an unfriend action that is
 * revealed by swiping. The swipe library calls generateView to inflate a row and fillValues to
 * bind it. fillValues closes the row's SwipeLayout, wires the unfriend button, shows a letter
 * header only where the first letter changes from the previous friend, and loads the avatar. The
 * unfriend button shows the progress dialog and calls unFriend, which on success removes that
 * friend and redraws, while refill swaps in a whole new list. getPositionForSection scans for the
 * first friend whose name starts with a given character.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.belneza.hyber.web.pojo.PojoUserFriendList;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendListAdapterWithSwipe extends BaseSwipeAdapter implements SectionIndexer {
    private TransparentProgressDialog mProgressDialog;
    private Context context;
    private LayoutInflater mInflater;
    private List<PojoUserFriendList> mFriendLists = new ArrayList<PojoUserFriendList>();
    private ConnectionDetector cd;
    private MyPreferences mPrefs;
    /**
     * String.matches tests the whole string, so this pattern accepts exactly one ASCII letter; it
     * is applied to one-character uppercased prefixes.
     */
    private String strRegExpr = "[a-zA-Z]";
    public FriendListAdapterWithSwipe(Context context, List<PojoUserFriendList> mList){
        this.context = context;
        cd = new ConnectionDetector(context);
        mProgressDialog = new TransparentProgressDialog(context);
        mPrefs = new MyPreferences(context);
        mInflater = LayoutInflater.from(context);

        mFriendLists.clear();
        mFriendLists.addAll(mList);
    }
    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Id of the SwipeLayout inside each row layout; it is the same for every position.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, final ViewGroup viewGroup) {

        View v = mInflater.inflate(R.layout.friend_list_item_with_swipe, null);

        final SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
        return v;
    }

    /**
     * Closing the SwipeLayout first keeps a recycled row from appearing already swiped open. The
     * click listener captures the position at bind time and passes that friend's id to unFriend.
     */
    @Override
    public void fillValues(final int position, View convertView) {
        ((SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position))).close();
        ((SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position))).findViewById(R.id.tvUnfriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                unFriend(position, mFriendLists.get(position).getId());
            }
        });
        TextView tvSection = (TextView) convertView.findViewById(R.id.tvSection);
        // Names must be non-empty: charAt(0) on an empty name throws
        // StringIndexOutOfBoundsException.
        String aFirstChar = mFriendLists.get(position).getName();
        char CurrentFirstChar = aFirstChar.toUpperCase().charAt(0);
        //Setting section header
        if (position == 0) {
            tvSection.setVisibility(View.VISIBLE);
            tvSection.setText(aFirstChar.substring(0, 1).toUpperCase());
        } else {
            if (aFirstChar.substring(0, 1).toUpperCase().matches(strRegExpr)) {
                String bFirstChar = mFriendLists.get(position - 1).getName();
                char PreviousFirstChar = bFirstChar.toUpperCase().charAt(0);
                if (CurrentFirstChar != PreviousFirstChar) {
                    tvSection.setVisibility(View.VISIBLE);
                    tvSection.setText(aFirstChar.substring(0, 1).toUpperCase());
                } else {
                    tvSection.setVisibility(View.GONE);
                }
            } else
                tvSection.setVisibility(View.GONE);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        SimpleDraweeView ivPic = (SimpleDraweeView) convertView.findViewById(R.id.ivPic);
        ImageView ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);

        tvName.setText(mFriendLists.get(position).getName());
        // An empty URL shows the blue user placeholder instead of loading a remote image.
        if (!mFriendLists.get(position).getPicture_url().equals("")) {
            ivPic.setImageURI(Uri.parse(mFriendLists.get(position).getPicture_url()));
        }else{
            ivPic.setImageResource(R.drawable.placeholder_user_blue);
        }


    }
    /**
     * Replaces the contents with the given list's entries and redraws every row.
     */
    public void refill(List<PojoUserFriendList> mList){
        mFriendLists.clear();
        mFriendLists.addAll(mList);
        notifyDataSetChanged();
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

    /**
     * Adds a bold 20sp black label to the given header and sets the header's background to
     * section_bg. The label is the uppercased first letter for names starting with an ASCII
     * letter, or "#" otherwise, so "émile" and "9lives" both get "#".
     */
    private void setSection(LinearLayout header, String label) {
        TextView text = new TextView(context);
        header.setBackgroundColor(context.getResources().getColor(R.color.section_bg));

        text.setTextColor(Color.BLACK);
        if (label.substring(0, 1).toUpperCase().matches(strRegExpr))
            text.setText(label.substring(0, 1).toUpperCase());
        else
            text.setText("#");

        text.setTextSize(20);
        text.setTypeface(null, Typeface.BOLD);
        text.setPadding(5, 0, 0, 0);
        text.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(text);
    }

    /**
     * Compares the section as a character code. '#' (35) maps to position 0; otherwise the method
     * returns the first index whose uppercased first character equals the section, or -1 if there
     * is none. With "Anna", "Bob", asking for 'B' (66) returns 1, while 'b' returns -1.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section == '#')
            return 0;

        for (int i = 0; i < mFriendLists.size(); i++) {
            String l = mFriendLists.get(i).getName();
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
    /**
     * Sends the access token and friend id. On code "0" it removes the entry at the position
     * captured when the row was bound and redraws; on "4" it opens the expired-login dialog;
     * otherwise it shows the server's message. The dialog is closed after every success branch, on
     * failure and when offline.
     */
    private void unFriend(final int position, final String friend_id) {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().unFriend(mPrefs.getAccessToken(), friend_id, new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojoLogin, Response response) {
                    try {
                        if (pojoLogin.getResponse_code().equals("0")) {
                            mFriendLists.remove(position);
                            notifyDataSetChanged();
                        } else if (pojoLogin.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(context, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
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
    private class ViewHolder {
        ImageView ivPic;
        ImageView ivStatus;
        TextView tvName;
        TextView tvUnfriend;
    }
}
