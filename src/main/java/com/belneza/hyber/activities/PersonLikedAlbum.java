/*
 * Lists the users who liked an album, identified by the "ALBUM_ID" and "REF_ID" intent extras.
 * onCreate binds the views, shows the progress dialog and calls getLikedUsers, which posts a
 * multipart form and either fills the list with the SideBar index attached or shows tvText when
 * the result is empty. Leaving by back finishes without animation, while tvCancel finishes with a
 * slide animation.
 */
package com.belneza.hyber.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.PersonLikedAlbumAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.phone.SideBar;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.FriendData;
import com.belneza.hyber.web.pojo.PojoGetUserLikedAlbum;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class PersonLikedAlbum extends ActionBarActivity implements View.OnClickListener {

    private ListView lvPersonList;
    private List<FriendData> mList = new ArrayList<>();
    private PersonLikedAlbumAdapter mAdapter;
    private TextView tvCancel, tvText;
    private SideBar indexBar;
    private RelativeLayout rlAddRecipientFromFriend;
    private MyPreferences mPrefs;
    private ConnectionDetector cd;
    private TransparentProgressDialog mProgressDialog;
    /**
     * Both default to empty strings, so the multipart parts are never built from null when the
     * extras or keys are missing.
     */
    private String albumId = "", refId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_liked_album);
        if (getIntent().getExtras() != null) {
            albumId = getIntent().getExtras().getString("ALBUM_ID", "");
            refId = getIntent().getExtras().getString("REF_ID", "");
        }
        initialise();
        setListener();
        // getLikedUsers only dismisses the dialog, so it is shown here before the request starts.
        mProgressDialog.show();
        getLikedUsers();

    }

    @Override
    public void onBackPressed() {
        // After the superclass handles back, finish is called explicitly and the exit animation is
        // turned off.
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }

    private void initialise() {

        lvPersonList = (ListView) findViewById(R.id.lvPersonList);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvText = (TextView) findViewById(R.id.tvText);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        rlAddRecipientFromFriend = (RelativeLayout) findViewById(R.id.rlAddRecipientFromFriend);

        mPrefs = new MyPreferences(this);
        cd = new ConnectionDetector(this);
        mProgressDialog = new TransparentProgressDialog(this);
    }

    private void setListener() {
        tvCancel.setOnClickListener(this);
    }

    /**
     * OnClick Event
     * Overrides:
     * onClick in interface View.OnClickListener
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                // Calls the superclass directly, bypassing this class's onBackPressed, so the
                // slide-out transition below is the one applied.
                super.onBackPressed();
                finish();
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                break;

            default:
                break;
        }
    }

    /**
     * get user liked an album
     */
    private void getLikedUsers() {

        // The form is built before the connectivity check, carrying the access token under "AUTH"
        // plus the "ref_id" and "album_id" parts.
        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
        data.addPart("ref_id", new TypedString(refId));
        data.addPart("album_id", new TypedString(albumId));
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getLikesUser(data, new Callback<PojoGetUserLikedAlbum>() {
                @Override
                public void success(PojoGetUserLikedAlbum mPojoGetUserLikedAlbum, Response response) {
                    try {
                        // Code "0" fills the list, "4" opens the login-expired dialog, and any
                        // other code toasts the server message.
                        if (mPojoGetUserLikedAlbum.getResponse_code().equals("0")) {
                            mList.clear();
                            mList.addAll(mPojoGetUserLikedAlbum.getResponse_data().getUsers());
                            // With no users, the list container and index bar are hidden and
                            // tvText is shown instead; otherwise a new adapter is attached and the
                            // index bar is bound to the list.
                            if (mList.size() == 0) {
                                rlAddRecipientFromFriend.setVisibility(View.GONE);
                                tvText.setVisibility(View.VISIBLE);
                                indexBar.setVisibility(View.GONE);
                            } else {
                                rlAddRecipientFromFriend.setVisibility(View.VISIBLE);
                                tvText.setVisibility(View.GONE);
                                mAdapter = new PersonLikedAlbumAdapter(PersonLikedAlbum.this, mList);
                                lvPersonList.setAdapter(mAdapter);
                                indexBar.setVisibility(View.VISIBLE);
                                indexBar.setListView(lvPersonList);
                            }
                        } else if (mPojoGetUserLikedAlbum.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(PersonLikedAlbum.this, mPojoGetUserLikedAlbum.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Exceptions are only logged, so the dismiss below still runs.
                        e.printStackTrace();
                    }
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    cd.showRetrofitErrorToast();
                    mProgressDialog.dismiss();
                    // On failure only the index bar is hidden; the list container and tvText keep
                    // their current visibility.
                    indexBar.setVisibility(View.GONE);
                }
            });
        } else {
            // Offline: no request is sent, so the index bar is hidden and the dialog dismissed
            // right away.
            indexBar.setVisibility(View.GONE);
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }
}
