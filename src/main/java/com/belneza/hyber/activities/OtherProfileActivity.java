/*
 * Shows another user's profile, whose id arrives as the "friend_id" intent extra, and lets the
 * viewer send or accept a friend request. onCreate binds the views, wires the clicks, shows the
 * progress dialog and calls setData, which fetches the profile through Rest_Client and fills the
 * name, email, relationship label, avatar, blurred backdrop and friend list. The text of
 * tvFriendStatus doubles as relationship state: onClick reads it to choose between inviteFriend
 * and replyToFriendRequest, and both rewrite it on success. Each request path ends by dismissing
 * the shared mProgressDialog, directly or through setData, so callers must show it before starting
 * a request.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.OtherFriendListAdapter;
import com.belneza.hyber.utilities.extras.BlurRelativeLayout;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.FriendData;
import com.belneza.hyber.web.pojo.FriendProfile;
import com.belneza.hyber.web.pojo.PojoFriendProfile;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OtherProfileActivity extends Activity implements View.OnClickListener{

    private LinearLayout llSetting;
    private TextView tvName, tvBack, tvFriendStatus, tvFriendEmail, tvFriends;
    private ImageView ivFriendOption, ivProfileSetting, ivBlurImage;
    private BlurRelativeLayout rlBlurRelative;
    private SimpleDraweeView ivProfilePic;
    private ListView lvFriendList;
    private OtherFriendListAdapter mAdapter;
    /**
     * Backing list for the friend adapter; setData clears and refills it rather than replacing it,
     * so the same instance survives reloads.
     */
    private List<FriendData> mList = new ArrayList<>();

    /**
     * Id of the profile being viewed; setData, inviteFriend and replyToFriendRequest all send it
     * to the server.
     */
    private String friend_id;
    private MyPreferences mPrefs;
    private ConnectionDetector cd;
    private FriendProfile mFriendProfile;
    /**
     * Shown by whoever starts a request and dismissed by that request's callbacks or offline
     * branch.
     */
    private TransparentProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);
        friend_id = getIntent().getStringExtra("friend_id");
        initialise();
        setListener();
        // setData never shows the dialog itself; it only dismisses it, so it has to be shown here
        // first.
        mProgressDialog.show();
        setData();

    }

    /*
     *Initialise the views and variables;
     */
    private void initialise() {
        tvName = (TextView) findViewById(R.id.tvName);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvFriendStatus = (TextView) findViewById(R.id.tvFriendStatus);
        tvFriendEmail = (TextView) findViewById(R.id.tvFriendEmail);
        tvFriends = (TextView) findViewById(R.id.tvFriends);

        ivProfilePic = (SimpleDraweeView) findViewById(R.id.ivProfilePic);
        ivFriendOption = (ImageView) findViewById(R.id.ivFriendOption);
        ivProfileSetting = (ImageView) findViewById(R.id.ivProfileSetting);
        ivBlurImage = (ImageView) findViewById(R.id.ivBlurImage);

        lvFriendList = (ListView) findViewById(R.id.lvFriendList);
        llSetting = (LinearLayout) findViewById(R.id.llSetting);
        rlBlurRelative = (BlurRelativeLayout) findViewById(R.id.rlBlurRelative);
        rlBlurRelative.setBlurRadius(30);

        cd = new ConnectionDetector(this);
        mPrefs = new MyPreferences(this);
        mProgressDialog = new TransparentProgressDialog(this);
    }

    /**
     * Set onClick listener on view
     */
    private void setListener() {
        tvBack.setOnClickListener(this);
        ivFriendOption.setOnClickListener(this);
        ivProfileSetting.setOnClickListener(this);
    }

    /**
     * Loads the profile asynchronously and renders it in the success callback; also used as the
     * refresh step after a request is accepted.
     */
    private void setData() {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().view_user_profile(mPrefs.getAccessToken(), friend_id, new Callback<PojoFriendProfile>() {
                @Override
                public void success(PojoFriendProfile mFriendProfile, Response response) {
                    try {
                        // Response code "0" renders the profile, "4" opens the login-expired
                        // dialog, and any other code shows the server's message as a toast.
                        if (mFriendProfile.getResponse_code().equals("0")) {
                            tvName.setText(mFriendProfile.getProfile().getName());
                            tvFriendEmail.setText("@ " + mFriendProfile.getProfile().getEmail());
                            // Status "1" shows the friend label and enables both buttons, "2"
                            // shows "Request Sent" and disables both, "3" shows "Accept Request"
                            // with only the settings button enabled, and "0" shows the
                            // send-request label with only the settings button enabled; any other
                            // value leaves the views as they were.
                            if (mFriendProfile.getProfile().getStatus().equals("1")) {
                                ivProfileSetting.setImageResource(R.drawable.following_white);
                                tvFriendStatus.setText(getResources().getString(R.string.friend));
                                ivProfileSetting.setEnabled(true);
                                ivFriendOption.setEnabled(true);
                            }
                            else if (mFriendProfile.getProfile().getStatus().equals("2")) {
                                ivProfileSetting.setImageResource(R.drawable.follow_white);
                                tvFriendStatus.setText("Request Sent");
                                // Disabling the settings button here means onClick can never run
                                // with the "Request Sent" label, so no duplicate invite is sent.
                                ivProfileSetting.setEnabled(false);
                                ivFriendOption.setEnabled(false);
                            }
                            else if (mFriendProfile.getProfile().getStatus().equals("3")) {
                                ivProfileSetting.setImageResource(R.drawable.follow_white);
                                tvFriendStatus.setText("Accept Request");
                                ivProfileSetting.setEnabled(true);
                                ivFriendOption.setEnabled(false);
                            }
                            else if (mFriendProfile.getProfile().getStatus().equals("0")) {
                                ivProfileSetting.setImageResource(R.drawable.follow_white);
                                ivFriendOption.setEnabled(false);
                                tvFriendStatus.setText(getResources().getString(R.string.sendRequest));
                                ivProfileSetting.setEnabled(true);
                            }
                            // An empty URL skips both image loads, leaving the avatar and backdrop
                            // at their layout defaults.
                            if (!mFriendProfile.getProfile().getPicture_url().equals("")) {
                                ivProfilePic.setImageURI(Uri.parse(mFriendProfile.getProfile().getPicture_url()));
                                // For these URLs the screen width is appended as a query
                                // parameter, e.g. a 1080 px wide screen loads the URL followed by
                                // "&w=1080"; other URLs are loaded unchanged.
                                if (mFriendProfile.getProfile().getPicture_url().contains("timthumb")) {
                                    Picasso.with(OtherProfileActivity.this).load(
                                            mFriendProfile.getProfile().getPicture_url() + "&w=" + getScreenWidth())
                                            .into(ivBlurImage);
                                } else {
                                    Picasso.with(OtherProfileActivity.this).load(
                                            mFriendProfile.getProfile().getPicture_url())
                                            .into(ivBlurImage);
                                }

                            }
                            // Clearing first keeps a reload after accepting a request from
                            // doubling the list; a fresh adapter is then attached each time.
                            mList.clear();
                            mList.addAll(mFriendProfile.getResponse_data().getUsers());
                            mAdapter = new OtherFriendListAdapter(OtherProfileActivity.this, mList);
                            lvFriendList.setAdapter(mAdapter);

                        } else if (mFriendProfile.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(OtherProfileActivity.this, mFriendProfile.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception while rendering is only logged, so the dismiss below still
                        // runs and the spinner cannot stay on screen.
                        e.printStackTrace();
                    }
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    cd.showRetrofitErrorToast();
                    Log.e("OtherProfileFailure", error
                            .toString());
                    mProgressDialog.dismiss();
                }
            });
        } else {
            // Offline: no request is made, so the dialog has to be dismissed here.
            cd.showNoInternetDialog();
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                // Goes back through the superclass and suppresses the transition animation.
                super.onBackPressed();
                overridePendingTransition(0, 0);
                break;
            case R.id.ivFriendOption:
                // Dims the settings tab and highlights the friends tab before swapping which panel
                // is visible.
                ivProfileSetting.setAlpha(0.5f);
                ivFriendOption.setAlpha(1f);
                tvFriends.setAlpha(1f);
                tvFriendStatus.setAlpha(0.5f);
                llSetting.setVisibility(View.GONE);
                lvFriendList.setVisibility(View.VISIBLE);
                break;
            case R.id.ivProfileSetting:
                ivProfileSetting.setAlpha(1f);
                ivFriendOption.setAlpha(0.5f);
                tvFriends.setAlpha(0.5f);
                tvFriendStatus.setAlpha(1f);
                llSetting.setVisibility(View.VISIBLE);
                lvFriendList.setVisibility(View.GONE);
                // The action depends on the label set by setData or the request callbacks: the
                // send-request label invites, "Accept Request" accepts, and the friend label only
                // switches the panel.
                if (tvFriendStatus.getText().equals(getResources().getString(R.string.sendRequest))) {
                    mProgressDialog.show();
                    // Passes the literal "USERID" as the invite type along with the viewed
                    // profile's id.
                    inviteFriend("USERID", friend_id);
                }
                else if (tvFriendStatus.getText().equals("Accept Request")) {
                    mProgressDialog.show();
                    replyToFriendRequest();
                }
                break;
        }
    }

    /*
     * Invite select Friend to friends
    */

    private void inviteFriend(String type, String friend_id) {

        // Sends an invite with the given type and id; on success the views are set exactly as
        // setData sets them for status "2", and a non-cancelable confirmation dialog is shown.
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().invite_friends(mPrefs.getAccessToken(), friend_id, type, "n", new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin mPojoLogin, Response response) {
                    try {
                        if (mPojoLogin.getResponse_code().equals("0")) {
                            ivProfileSetting.setImageResource(R.drawable.follow_white);
                            tvFriendStatus.setText("Request Sent");
                            // Both buttons are disabled, as for status "2", so a second click
                            // cannot send the invite again.
                            ivProfileSetting.setEnabled(false);
                            ivFriendOption.setEnabled(false);
                            AlertDialog.Builder mbuilder = new AlertDialog.Builder(OtherProfileActivity.this);
                            mbuilder.setTitle("Friend Request");
                            mbuilder.setCancelable(false);
                            mbuilder.setMessage("Friend Request Sent");
                            // The dialog cannot be dismissed by back or by touching outside it, so
                            // this button is the only way to close it.
                            mbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            mbuilder.show();
                        } else if (mPojoLogin.getResponse_code().equals
                                ("4")) {
                            cd.loginExpiredDialog();
                        }

                        else {
                            Toast.makeText(OtherProfileActivity.this, mPojoLogin
                                    .getResponse_message(), Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after every success response, including after an exception is
                    // caught, so the spinner always goes away.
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

    /**
     * Accepts the pending request from the viewed user by sending "y"; on success the whole
     * profile is reloaded.
     */
    private void replyToFriendRequest() {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().acceptRequest
                    (mPrefs.getAccessToken(), friend_id, "y", new Callback<PojoLogin>() {
                        @Override
                        public void success(PojoLogin mPojoLogin, Response response) {
                            try {
                                if (mPojoLogin.getResponse_code().equals("0")) {
                                    Toast.makeText(OtherProfileActivity.this, "Friend Request Accepted", Toast.LENGTH_SHORT).show();
                                    tvFriendStatus.setText(getResources().getString(R.string.friend));
                                    // The progress dialog is left showing here on purpose:
                                    // setData's callbacks dismiss it once the reload finishes,
                                    // whereas every other branch dismisses it itself.
                                    setData();
                                } else if (mPojoLogin.getResponse_code().equals
                                        ("4")) {
                                    mProgressDialog.dismiss();
                                    cd.loginExpiredDialog();
                                } else {
                                    mProgressDialog.dismiss();
                                    Toast.makeText(OtherProfileActivity.this, mPojoLogin
                                            .getResponse_message(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Dismissed here as well, since an exception before setData runs
                                // would otherwise leave the spinner open.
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
     * Returns the default display's width in pixels, used to size the backdrop image request.
     */
    private int getScreenWidth(){

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        // Display.getSize exists from API 13 (HONEYCOMB_MR2) onward, and older releases fall back
        // to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }
        return width;

    }
}
