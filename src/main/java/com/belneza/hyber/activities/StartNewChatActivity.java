/*
 * Loads the user's friends with the stored access token, shows them in a searchable list with a
 * side index bar, and opens a chat with the chosen friend. onCreate shows a progress dialog, and
 * getFriendList closes it on every outcome. On response code "0", each friend is wrapped in an
 * unselected FriendListModalClass inside mList, and mList becomes the adapter's data. Typing in
 * the search box filters through that adapter. Done scans mList for a wrapper flagged as selected
 * and passes that friend's id and username to UserChatActivity.
 */
package com.belneza.hyber.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.StartNewChatAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.FriendListModalClass;
import com.belneza.hyber.utilities.phone.SideBar;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoGetUserFriends;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StartNewChatActivity extends ActionBarActivity implements View.OnClickListener {

    private MyPreferences mPrefs;
    private TextView tvCancel, tvDone;
    private ConnectionDetector cd;
    private EditText etSearch;
    private ListView lvRecipientList;
    private SideBar indexBar;
    /**
     * Shared with the adapter and read by the Done handler; it is cleared and refilled on each
     * successful load.
     */
    private List<FriendListModalClass> mList = new ArrayList<>();
    /**
     * Null until the friend list loads, which is why the text watcher checks it before filtering.
     */
    private StartNewChatAdapter chatAdapter;
    private TransparentProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_new_chat);

        initialise();
        setListener();

        // The dialog is shown before the request, and getFriendList's success, failure and offline
        // branches each dismiss it.
        mProgressDialog.show();

        /***** Getting Friend list of the user with access token supplied *****/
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

        /***** filtering out list on basis of text changed in search box *****/
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter exists only once the friend list has loaded
                if (chatAdapter != null) {
                    chatAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search icon is hidden while the box has text and comes back when the box is
                // emptied.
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

    /***** Getting list of friends of user *****/
    private void getFriendList() {
        if (cd.isConnectingToInternet()) {
            // Uses the token that sign-up or login saved in MyPreferences.
            Rest_Client.get().getUserFriends(mPrefs.getAccessToken(), new Callback<PojoGetUserFriends>() {
                @Override
                public void success(PojoGetUserFriends pojoGetUserFriends, Response response) {
                    {
                        try {
                            // Code "0" fills the list, code "4" shows the login-expired dialog,
                            // and any other code toasts the server's message.
                            if (pojoGetUserFriends.getResponse_code().equals("0")) {

                                /**** Clearing List of Friends ****/
                                mList.clear();

                                /**** Wrapping each friend with an unselected flag *****/
                                for (int i = 0; i < pojoGetUserFriends.getResponse_data().getFriends().size(); i++) {
                                    // Every friend starts unselected, so Done finds nothing until
                                    // a row's flag is changed.
                                    FriendListModalClass object = new FriendListModalClass();
                                    object.setSelected(false);
                                    object.setmItem(pojoGetUserFriends.getResponse_data().getFriends().get(i));
                                    mList.add(object);
                                }
                                chatAdapter = new StartNewChatAdapter(StartNewChatActivity.this, mList);
                                lvRecipientList.setAdapter(chatAdapter);

                                // The index bar is linked to the list and shown only when at least
                                // one friend was returned.
                                indexBar.setListView(lvRecipientList);

                                /**** handling contact list digit fast scroll on basis of items ******/
                                if (mList.size() > 0)
                                    indexBar.setVisibility(View.VISIBLE);
                                else
                                    indexBar.setVisibility(View.GONE);

                            } else if (pojoGetUserFriends.getResponse_code().equals("4")) {
                                /***** Login expired *****/
                                cd.loginExpiredDialog();
                            } else {
                                Toast.makeText(StartNewChatActivity.this, pojoGetUserFriends.getResponse_message(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // Placed after the try/catch, so the dialog closes even when reading the
                        // response throws.
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure or when offline, the index bar is hidden because no list was
                    // loaded.
                    Log.e("RetrofitError", error.toString());
                    cd.showRetrofitErrorToast();
                    mProgressDialog.dismiss();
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
            case R.id.tvDone:

                boolean status = false;

                // Only the first selected wrapper in mList order is used. The loop breaks and the
                // activity finishes, so any other selected friends are ignored.
                for (FriendListModalClass item : mList) {
                    if (item.isSelected()) {

                        /**** The message is to be sent for the item selected ****/
                        status = true;
                        Intent i = new Intent(StartNewChatActivity.this, UserChatActivity.class);
                        // UserChatActivity receives the friend's id and username under the
                        // FRIEND_ID and FRIEND_NAME keys.
                        i.putExtra("FRIEND_ID",item.getmItem().getId());
                        i.putExtra("FRIEND_NAME",item.getmItem().getUsername());
                        startActivity(i);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    }
                }

                /**** If none is selected from the list ****/
                if (!status)
                    Toast.makeText(StartNewChatActivity.this, "Please Select a friend", Toast.LENGTH_SHORT).show();
                break;

            case R.id.tvCancel:
                // Cancel goes back without opening a chat and turns off the transition animation.
                super.onBackPressed();
                finish();
                overridePendingTransition(0, 0);
                break;

        }
    }
}
