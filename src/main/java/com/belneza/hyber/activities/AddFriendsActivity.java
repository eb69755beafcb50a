/*
 * Builds a screen where the user finds people to add as friends from two sources: the phone's
 * contacts and their Facebook friends. Contacts are read on a background thread. Then, on the UI
 * thread, the saved friend list is loaded and the contacts' phone numbers and emails are sent to
 * the server, which answers with the ones that are registered. Facebook friends arrive through
 * OnSuccess after login, and their ids are checked the same way. Each profile gets a status string
 * and is shown through AddFriendFromContactsAdapter in one of two ListViews, which a segmented
 * control switches between. The registered-id lists are fields that network callbacks fill and the
 * status methods read, so no one is marked registered until those responses arrive.
 */
package com.belneza.hyber.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.AddFriendFromContactsAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.phone.SideBar;
import com.belneza.hyber.utilities.phone.UserProfile;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoGetRegistered;
import com.belneza.hyber.web.pojo.PojoUserFriendList;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * This activity finds the list of the friends by fetching device contacts and Facebook friends that are already registered with the same
 * product as friends and checks whether that particular user is already added as his friend or not.
 */
public class AddFriendsActivity extends FacebookLoginActivity implements RadioGroup.OnCheckedChangeListener {

    /** Initialisation of variables. */
    private ListView lvFriendList, lvFacebookFriendList;
    /**
     * Index bar bound through setListView to whichever list is currently shown.
     */
    private SideBar sideBar;
    private RadioButton rbFacebookFriend, rbContactList;
    private SegmentedGroup category;
    private EditText etSearch;
    private TextView tvCancel, tvNoFriends, tvDone;

    /**
     * Used for the connectivity check before each request and for the no-internet, login-expired
     * and error messages.
     */
    private ConnectionDetector cd;
    /**
     * One dialog shared by the contacts and Facebook flows; each flow shows it and whichever
     * callback ends that flow dismisses it.
     */
    private TransparentProgressDialog mProgressDialog;
    /**
     * Reassigned as a whole by the background thread, then read on the UI thread once that thread
     * has finished.
     */
    private ArrayList<UserProfile> userProfileList = new ArrayList<>();
    /**
     * Cleared and refilled in OnSuccess; after findStatusOfFbFriends it holds only existing
     * friends and registered users.
     */
    private ArrayList<UserProfile> fbFriendList = new ArrayList<>();
    /**
     * Registered phone numbers returned by the server; only appended to in this class.
     */
    private List<String> registeredPhones = new ArrayList<>();
    private List<String> registeredEmails = new ArrayList<>();
    /**
     * Registered Facebook ids returned by the server; compared against UserProfile ids taken from
     * the Graph response.
     */
    private List<String> registeredFbIds = new ArrayList<>();
    private MyPreferences mPrefs;
    /**
     * Both adapters stay null until their first load completes, and onCheckedChanged uses null to
     * mean "not loaded yet".
     */
    private AddFriendFromContactsAdapter mContactListAdapter, mFacebookListAdapter;
    /**
     * Friends saved in preferences; contacts are matched against them by email or phone, Facebook
     * friends by third-party id.
     */
    private List<PojoUserFriendList> mUserFriendLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);

        // Must run first, because the dialog and the listeners set up below all use the fields it
        // assigns.
        initialise();

        /** Showing the loading dialog. **/
        mProgressDialog.show();

        // The contacts tab starts loading at once. The dialog shown above stays up until an
        // email-check callback or an error path dismisses it.
        runInBackground(); // running thread in background for fetching contact list from phone.

        // Cancel and Done behave the same: back navigation with the transition animation turned
        // off, then finish.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(0, 0);
                finish();
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(0, 0);
                finish();
            }
        });

        category.setOnCheckedChangeListener(this);

        /** Text changed listener for filtering the list according to the text entered in the search box. **/
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the contacts adapter is filtered, so typing does not narrow the Facebook
                // list.
                mContactListAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the search icon while text is present and restores it when the box is
                // empty.
                if (s.toString().length() > 0) {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
                }
            }
        });


    }

    /**
     * initialising the variables.
     */
    private void initialise() {

        category = (SegmentedGroup) findViewById(R.id.category);
        lvFriendList = (ListView) findViewById(R.id.lvFriendList);
        lvFacebookFriendList = (ListView) findViewById(R.id.lvFacebookFriendList);
        sideBar = (SideBar) findViewById(R.id.sideBar);

        // Unselected segments are tinted white and the checked one in the theme colour.
        category.setTintColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvNoFriends = (TextView) findViewById(R.id.tvNoFriends);
        tvDone = (TextView) findViewById(R.id.tvDone);
        rbFacebookFriend = (RadioButton) findViewById(R.id.rbFacebookFriend);
        rbContactList = (RadioButton) findViewById(R.id.rbContactList);
        cd = new ConnectionDetector(this);
        mPrefs = new MyPreferences(this);
        mProgressDialog = new TransparentProgressDialog(this);
    }

    /**
     * On change of radio button listener which sets visibility of listviews in accordance to the
     * radio button checked.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getCheckedRadioButtonId()) {

            // Showing contacts also rebinds the index bar; contacts are read again only if no
            // adapter has been built yet.
            case R.id.rbContactList:
                lvFriendList.setVisibility(View.VISIBLE);
                lvFacebookFriendList.setVisibility(View.GONE);
                sideBar.setListView(lvFriendList);
                sideBar.setVisibility(View.VISIBLE);
                if (mContactListAdapter == null) {
                    mProgressDialog.show();
                    runInBackground();
                }
                break;

            // For Facebook, the first visit needs a connection. With no current access token it
            // starts login, whose loginSuccess also calls getFriends; otherwise it fetches friends
            // straight away.
            case R.id.rbFacebookFriend:
                lvFriendList.setVisibility(View.GONE);
                lvFacebookFriendList.setVisibility(View.VISIBLE);
                sideBar.setListView(lvFacebookFriendList);
                if (mFacebookListAdapter == null) {
                    if (cd.isConnectingToInternet()) {
                        mProgressDialog.show();
                        if (AccessToken.getCurrentAccessToken() == null) {
                            performLogin();
                        } else {
                            getFriends();
                        }

                    } else {
                        cd.showNoInternetDialog();
                    }
                } else {
                    // A list already loaded but left empty by OnSuccess or by removing
                    // unregistered friends shows the no-friends label instead.
                    if (fbFriendList.size() == 0) {
                        tvNoFriends.setVisibility(View.VISIBLE);
                        lvFacebookFriendList.setVisibility(View.GONE);
                        sideBar.setVisibility(View.GONE);

                    } else {
                        sideBar.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * This function is used to fetch the contacts from the phone.
     *
     * @return arraylist of profiles.
     */
    private ArrayList<UserProfile> InitContactListViewData() {
        // Contacts are sorted by upper-cased display name, so the list comes out alphabetical
        // regardless of case.
        ArrayList<UserProfile> contactList = new ArrayList<>();
        Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");

        // Phone and email are reset for each contact, so values never carry over from the previous
        // row.
        while (phones.moveToNext()) {
            String email = "";
            String phoneNumber = "";
            UserProfile item = new UserProfile();
            String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
            String image_uri = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

            // Contacts without a phone number are skipped and never reach the list.
            if (Integer.parseInt(phones.getString(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                if (Integer.parseInt(phones.getString(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    // When a contact has several numbers, only the last row read is kept.
                    while (pCur.moveToNext()) {
                        phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    pCur.close();
                }


                // Spaces are stripped before the length check, so "98765 43210" counts as ten
                // characters.
                phoneNumber = phoneNumber.replace(" ", "");
                // Only the last 10 characters are kept, so "+919876543210" becomes "9876543210". A
                // number of fewer than 10 characters is skipped with continue, so that contact
                // never enters the list.
                if (phoneNumber.length() >= 10) {
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                } else {
                    continue;
                }

                String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));


                // Emails are looked up by the same contact id as the phone rows.
                Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (emailCur.moveToNext()) {
                    String emailId = emailCur.getString(
                            emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    // Only the last email row survives, and a contact with no email keeps "".
                    email = emailId;

                }
                emailCur.close();
                // The user id here is the contact's row id, not a server id.
                item.setUserId(id);
                item.setUserEmailId(email);
                item.setUserName(name);
                item.setUserPhone(phoneNumber);
                item.setUserPic(image_uri);


                contactList.add(item);
            }
        }
        phones.close();

        return contactList;
    }

    /**
     * Sends every contact's number under type PHONE with the saved auth token. The server answers
     * with a comma-separated list of registered numbers. Code "0" means success and "4" an expired
     * login. On success this path does not dismiss the dialog; the email request's callback does.
     */
    private void getRegisteredPhone() {
        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));

        data.addPart("type", new TypedString("PHONE"));
        // Joins the numbers without a leading comma: "9876543210" and "9123456789" give
        // "9876543210,9123456789".
        String commaSeparatedPhoneNumbers = "";
        for (UserProfile object : userProfileList) {
            if (commaSeparatedPhoneNumbers.equals("")) {
                commaSeparatedPhoneNumbers = object.getUserPhone();
            } else {
                commaSeparatedPhoneNumbers += "," + object.getUserPhone();
            }
        }

        data.addPart("ids", new TypedString(commaSeparatedPhoneNumbers));
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getRegisteredUser(data, new Callback<PojoGetRegistered>() {
                @Override
                public void success(PojoGetRegistered pojoGetRegistered, Response response) {
                    try {
                        if (pojoGetRegistered.getResponse_code().equals("0")) {
                            String[] stringArray = pojoGetRegistered.getResponse_data().split(",");
                            for (int i = 0; i < stringArray.length; i++) {
                                registeredPhones.add(stringArray[i]);
                            }
                            // Statuses are recomputed as soon as the phone matches arrive, without
                            // waiting for the emails.
                            findStatusOfUser();
                        } else if (pojoGetRegistered.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(AddFriendsActivity.this, pojoGetRegistered.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed response, such as a null code, lands here and still closes
                        // the dialog.
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressDialog.dismiss();
                    cd.showRetrofitErrorToast();
                }
            });
        } else {
            // Offline: close the dialog and tell the user instead of sending.
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }


    /**
     * Same request as getRegisteredPhone, but with type EMAIL. Contacts without an email keep ""
     * and are left out of the ids.
     */
    private void getRegisteredEmails() {
        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));

        data.addPart("type", new TypedString("EMAIL"));
        String commaSeparatedEmailIds = "";
        for (UserProfile object : userProfileList) {
            if (!object.getUserEmailId().equals("")) {
                if (commaSeparatedEmailIds.equals("")) {
                    commaSeparatedEmailIds = object.getUserEmailId();
                } else {
                    commaSeparatedEmailIds += "," + object.getUserEmailId();
                }
            }
        }

        data.addPart("ids", new TypedString(commaSeparatedEmailIds));
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getRegisteredUser(data, new Callback<PojoGetRegistered>() {
                @Override
                public void success(PojoGetRegistered pojoGetRegistered, Response response) {
                    try {
                        if (pojoGetRegistered.getResponse_code().equals("0")) {
                            // An empty response would split into one empty entry, so it is skipped
                            // and the list gets no "" value.
                            if (!pojoGetRegistered.getResponse_data().equals("")) {
                                String[] stringArray = pojoGetRegistered.getResponse_data().split(",");
                                for (int i = 0; i < stringArray.length; i++) {
                                    registeredEmails.add(stringArray[i]);
                                }
                            }

                            findStatusOfUser();
                        } else if (pojoGetRegistered.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(AddFriendsActivity.this, pojoGetRegistered.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after any success result, including an error code or an exception, so
                    // the dialog always closes once this response is handled.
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
     * Same request again with type FB, sending the Graph ids of fbFriendList; its result feeds
     * findStatusOfFbFriends instead of the contacts.
     */
    private void getRegisteredFbIds() {
        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));

        data.addPart("type", new TypedString("FB"));
        String commaSeparatedFbIds = "";
        for (UserProfile object : fbFriendList) {
            if (!object.getUserId().equals("")) {
                if (commaSeparatedFbIds.equals("")) {
                    commaSeparatedFbIds = object.getUserId();
                } else {
                    commaSeparatedFbIds += "," + object.getUserId();
                }
            }
        }

        data.addPart("ids", new TypedString(commaSeparatedFbIds));
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getRegisteredUser(data, new Callback<PojoGetRegistered>() {
                @Override
                public void success(PojoGetRegistered pojoGetRegistered, Response response) {
                    try {
                        if (pojoGetRegistered.getResponse_code().equals("0")) {
                            if (!pojoGetRegistered.getResponse_data().equals("")) {
                                String[] stringArray = pojoGetRegistered.getResponse_data().split(",");
                                for (int i = 0; i < stringArray.length; i++) {
                                    registeredFbIds.add(stringArray[i]);
                                }
                            }

                            // The Facebook adapter is built only here, after the registered ids
                            // are known.
                            findStatusOfFbFriends();
                        } else if (pojoGetRegistered.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(AddFriendsActivity.this, pojoGetRegistered.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Closes the dialog that OnSuccess showed before this request.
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
     * Loads the saved list of your friends from the preferences.
     */
    private void getFriendList() {
        // If nothing is saved, the previous list is kept, which is empty the first time.
        if (mPrefs.returnFriendList() != null) {
            mUserFriendLists.clear();
            mUserFriendLists.addAll(mPrefs.returnFriendList());
        }
    }

    /**
     * The nested loop in this function checks whether the registered contact is already added to your friend list. Based on it the user
     * status is set in three different categories namely.
     * status = "0" : If that particular user is already in your friend list.
     * status = "1" : If that particular user is registered with the product.
     * status = "2" : If that particular user is not registered with the product.
     */
    private void findStatusOfUser() {
        // A match against the friend list on either email or phone wins. Otherwise a phone or
        // email found in the registered lists gives "1". For example, a contact whose phone is
        // registered but whose email is not still gets "1".
        for (UserProfile item : userProfileList) {
            boolean foundInFriendList = false;
            for (PojoUserFriendList friend : mUserFriendLists) {
                if (friend.getEmail().equals(item.getUserEmailId()) || friend.getPhone().equals(item.getUserPhone())) {
                    foundInFriendList = true;
                    item.setStatus("0");
                    break;
                }
            }

            if (!foundInFriendList) {
                if (!registeredPhones.contains(item.getUserPhone())) {
                    if (!registeredEmails.contains(item.getUserEmailId())) {
                        item.setStatus("2");
                    } else {
                        item.setStatus("1");
                    }
                } else {
                    item.setStatus("1");
                }
            }
        }

        // The first pass creates the adapter and binds the index bar; later passes share the same
        // list object and only refresh.
        if (mContactListAdapter == null) {
            mContactListAdapter = new AddFriendFromContactsAdapter(this, userProfileList);
            lvFriendList.setAdapter(mContactListAdapter);
            sideBar.setListView(lvFriendList);
        } else {
            mContactListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Facebook friends are matched only by id, against the saved friends' third-party ids and the
     * registered Facebook ids.
     */
    private void findStatusOfFbFriends() {
        List<UserProfile> removeFriends = new ArrayList<>();
        for (UserProfile item : fbFriendList) {
            boolean foundInFriendList = false;
            for (PojoUserFriendList friend : mUserFriendLists) {
                if (friend.getThird_party_id().equals(item.getUserId())) {
                    foundInFriendList = true;
                    item.setStatus("0");
                    break;
                }
            }

            if (!foundInFriendList) {
                if (registeredFbIds.contains(item.getUserId())) {
                    item.setStatus("1");
                } else {
                    item.setStatus("2");
                    // Entries are collected and removed after the loop, because removing from
                    // fbFriendList inside the for-each would throw
                    // ConcurrentModificationException.
                    removeFriends.add(item);
                }
            }
        }
        // Facebook friends that are not registered are not shown.
        if (removeFriends.size() > 0) {
            fbFriendList.removeAll(removeFriends);
        }

        // A new adapter is built on every call, unlike the contacts list, which reuses its
        // adapter.
        mFacebookListAdapter = new AddFriendFromContactsAdapter(this, fbFriendList);
        lvFacebookFriendList.setAdapter(mFacebookListAdapter);
    }

    /**
     * Running the {@link #InitContactListViewData} in background so as to make sure that the UI continues to work effectively. This method fills
     * {@link #userProfileList} with the contacts stored on the phone, used later on.
     */
    private void runInBackground() {
        // The contacts query runs off the UI thread; all list and view work is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If reading fails, userProfileList keeps its previous value, which is empty
                    // on the first load.
                    userProfileList = InitContactListViewData();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the UI steps run and the adapter is created even when reading
                    // contacts throws.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The saved friends are loaded first because findStatusOfUser matches
                            // against them.
                            getFriendList();
                            getRegisteredPhone();
                            getRegisteredEmails();
                            // Runs straight away with whatever registered lists exist so far,
                            // building the adapter so contacts appear before the server answers.
                            // Each success callback then runs it again with fuller data.
                            findStatusOfUser();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_friends;
    }

    @Override
    public void loginSuccess(LoginResult loginResult) {
        // After a successful Facebook login, go straight on to fetching the friend list.
        getFriends();
    }

    @Override
    public void OnSuccess(JSONArray jsonArray, GraphResponse response) {
        // Cleared first so a repeated fetch does not duplicate entries.
        fbFriendList.clear();
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                UserProfile profile = new UserProfile();
                try {
                    // An entry missing "id" or "name" throws JSONException and is skipped; the
                    // rest are still read.
                    JSONObject object = jsonArray.getJSONObject(i);
                    profile.setUserId(object.getString("id"));
                    profile.setUserName(object.getString("name"));
                    // The picture URL is built from the Facebook id alone, so no extra Graph call
                    // is needed per friend.
                    String profilePic = "https://graph.facebook.com/" + object.getString("id") + "/picture?type=large";
                    profile.setUserPic(profilePic);
                    fbFriendList.add(profile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // With friends, the dialog stays up while their ids are checked. With none, an adapter is
        // still created so that a later tab switch takes the already-loaded branch and shows the
        // label without fetching again.
        if (fbFriendList.size() > 0) {
            mProgressDialog.show();
            getRegisteredFbIds();
        } else {
            mProgressDialog.dismiss();
            mFacebookListAdapter = new AddFriendFromContactsAdapter(this, fbFriendList);
            tvNoFriends.setVisibility(View.VISIBLE);
            lvFacebookFriendList.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void OnSuccess(JSONObject jsonObject, GraphResponse response) {

    }

    @Override
    public void loginCancelled() {
        // A cancelled login only closes the dialog; the Facebook list stays unloaded, so the next
        // visit to the tab tries again.
        mProgressDialog.dismiss();
    }

    @Override
    public void loginError(FacebookException e) {
        // A login error closes the dialog and shows the same generic error toast used for network
        // failures.
        mProgressDialog.dismiss();
        cd.showRetrofitErrorToast();
    }
}
