/*
 * Lets the user pick friends who are not yet members of a capsule and sends them to the server as
 * new members. onCreate reads the album id, capsule name and a JSON member list from the intent,
 * then fetches the user's friends. Friends whose id matches a current member's uid are dropped,
 * and the rest are shown as unselected rows that the search box filters. Tapping Done posts the
 * ids of the selected rows as one multipart request. On success the activity returns the updated
 * capsule as JSON to its caller and finishes.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.AddMultipleRecipientFromFriendAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.utilities.modalclasses.FriendListModalClass;
import com.belneza.hyber.utilities.modalclasses.MediaFileWithCaptionClass;
import com.belneza.hyber.utilities.phone.SideBar;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoAddPeopleToCapsule;
import com.belneza.hyber.web.pojo.PojoCapsuleUser;
import com.belneza.hyber.web.pojo.PojoGetUserFriends;
import com.belneza.hyber.web.pojo.PojoUserFriendList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class AddMorePeopleToCapsuleActivity extends Activity implements View.OnClickListener {
    private TextView tvCancel, tvDone;
    private EditText etSearch;
    private ListView lvRecipientList;
    private SideBar indexBar;
    private ConnectionDetector cd;
    /**
     * Candidate friends, rebuilt on each successful friend fetch; onClick and createMultiPart read
     * each entry's selected flag from here.
     */
    private List<FriendListModalClass> mList = new ArrayList<>();
    private List<MediaFileWithCaptionClass> mediaFiles = new ArrayList<>();
    private AddMultipleRecipientFromFriendAdapter mAdapter;
    private MyPreferences mPrefs;
    private TransparentProgressDialog mProgressDialog;
    private MultipartTypedOutput multipartTypedOutput;
    /**
     * These start empty, so without intent extras the request sends empty album_id and name parts.
     */
    private String albumId = "", capsuleName = "";
    private ApplicationGlobal mGlobal;
    /**
     * Current capsule members, used only to leave out friends who already belong to the capsule.
     */
    private List<PojoCapsuleUser> mUserList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_person_to_capsule);
        if (getIntent().getExtras() != null && !getIntent().getExtras().equals("")) {
            albumId = getIntent().getStringExtra("album_id");
            capsuleName = getIntent().getStringExtra("capsule_name");
            String json1 = getIntent().getStringExtra("members_list");
            // Gson returns null for a missing or null JSON string, and the check below swaps in an
            // empty list so the membership loop in getFriendList can still iterate.
            mUserList = new Gson().fromJson(json1, new TypeToken<ArrayList<PojoCapsuleUser>>() {
            }.getType());

            if (mUserList == null || mUserList.size() == 0) {
                mUserList = new ArrayList<>();
            }
        }
        initialise();
        setListener();
        // The dialog is shown before the request, and every path in getFriendList dismisses it:
        // success, failure and no connection.
        mProgressDialog.show();
        getFriendList();
    }

    private void initialise() {
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvDone = (TextView) findViewById(R.id.tvDone);
        etSearch = (EditText) findViewById(R.id.etSearch);
        lvRecipientList = (ListView) findViewById(R.id.lvRecipientList);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        cd = new ConnectionDetector(this);
        mPrefs = new MyPreferences(this);
        mProgressDialog = new TransparentProgressDialog(this);
        mGlobal = (ApplicationGlobal) getApplication();

        // mAdapter stays null until the friend list arrives, so typing before then filters
        // nothing.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search icon shows only while the field is empty and is removed as soon as
                // text is entered.
                if (s.toString().length() > 0) {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
                }
            }
        });
    }

    private void setListener() {
        tvCancel.setOnClickListener(this);
        tvDone.setOnClickListener(this);
    }

    private void getFriendList() {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getUserFriends(mPrefs.getAccessToken(), new Callback<PojoGetUserFriends>() {
                @Override
                public void success(PojoGetUserFriends pojoGetUserFriends, Response response) {
                    try {
                        // Code "0" means success and "4" means an expired login; any other code
                        // shows the server's message.
                        if (pojoGetUserFriends.getResponse_code().equals("0")) {
                            mList.clear();
                            // Each friend is checked against every member, for example members
                            // with uids "7" and "9" and friends with ids "7" and "12" leave only
                            // friend "12" in mList.
                            for (int i = 0; i < pojoGetUserFriends.getResponse_data().getFriends().size(); i++) {

                                boolean isFound = false;
                                for (PojoCapsuleUser item : mUserList) {
                                    if (item.getUid().equals(pojoGetUserFriends.getResponse_data().getFriends().get(i).getId())) {
                                        isFound = true;
                                        break;
                                    }
                                }

                                if (!isFound) {
                                    FriendListModalClass object = new FriendListModalClass();
                                    object.setSelected(false);
                                    object.setmItem(pojoGetUserFriends.getResponse_data().getFriends().get(i));
                                    mList.add(object);
                                }
                            }
                            // A new adapter is built for each successful fetch, and the side index
                            // bar is attached to the list so it can move through the rows.
                            mAdapter = new AddMultipleRecipientFromFriendAdapter(AddMorePeopleToCapsuleActivity.this, mList);
                            lvRecipientList.setAdapter(mAdapter);
                            indexBar.setListView(lvRecipientList);
                            // With no candidates left, such as when every friend is already a
                            // member, the index bar is hidden.
                            if (mList.size() > 0) {
                                indexBar.setVisibility(View.VISIBLE);
                            } else {
                                indexBar.setVisibility(View.GONE);
                            }

                        } else if (pojoGetUserFriends.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(AddMorePeopleToCapsuleActivity.this, pojoGetUserFriends.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("RetrofitError", error.toString());
                    cd.showRetrofitErrorToast();
                    mProgressDialog.dismiss();
                    // After a network or server error the list stays empty, so the index bar is
                    // hidden.
                    indexBar.setVisibility(View.GONE);
                }
            });
        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
            indexBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvCancel:
                // Cancel leaves without calling setResult, so the caller gets the default
                // cancelled result.
                super.onBackPressed();
                break;

            case R.id.tvDone:
                // The loop only checks whether any row is selected, and it breaks on the first
                // one, so each tap sends at most one request.
                boolean isAdded = false;
                for (FriendListModalClass obj : mList) {
                    if (obj.isSelected()) {
                        isAdded = true;
                        mProgressDialog.show();
                        createMultiPart();
                        break;
                    }
                }
                // With nothing selected, no request is sent and the progress dialog is never
                // shown.
                if (!isAdded) {
                    Toast.makeText(this, "Please Select a friend", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * create the multipart data object to made the API call
     */
    private void createMultiPart() {
        if (cd.isConnectingToInternet()) {
            multipartTypedOutput = new MultipartTypedOutput();
            multipartTypedOutput.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
            multipartTypedOutput.addPart("album_id", new TypedString(albumId));
            multipartTypedOutput.addPart("name", new TypedString(capsuleName));
            // Selected ids are joined by commas in list order, for example selected ids "3" and
            // "8" give "3,8".
            String invites = "";

            for (FriendListModalClass object : mList) {
                if (object.isSelected()) {
                    if (invites.equals("")) {
                        invites = object.getmItem().getId();
                    } else {
                        invites = invites + "," + object.getmItem().getId();
                    }
                }
            }

            multipartTypedOutput.addPart("member_invites", new TypedString(invites));
            // The access token goes in as the "AUTH" part of the multipart body here, whereas
            // getFriendList passes it as a separate argument.
            Rest_Client.get().add_people_to_album(multipartTypedOutput, new Callback<PojoAddPeopleToCapsule>() {
                @Override
                public void success(PojoAddPeopleToCapsule pojoLogin, Response response) {
                    try {
                        if (pojoLogin.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else if (pojoLogin.getResponse_code().equals("0")) {
                            Intent data1 = new Intent();
                            data1.putExtra("data", new Gson().toJson(pojoLogin.getCapsule()));
                            setResult(RESULT_OK, data1);
                            finish();
                        } else {
                            // For any other code the screen stays open with the selection intact,
                            // so the user can tap Done again.
                            Toast.makeText(AddMorePeopleToCapsuleActivity.this, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request leaves the activity open, and the dialog is dismissed so
                    // the user can retry.
                    cd.showRetrofitErrorToast();
                    mProgressDialog.dismiss();
                }
            });
        } else {
            // Without a connection no request is built, and the dialog that onClick showed is
            // dismissed.
            cd.showNoInternetDialog();
            mProgressDialog.dismiss();
        }
    }
}
