/*
 * Lets the user choose recipients for the media list held on the application object: either
 * existing live capsules or friends, switched by two radio buttons that swap two panels. On start
 * it loads capsules from the server, or from the cached live list when offline, into rows that
 * each carry a selection flag. Friends are fetched only the first time the friend tab opens with
 * an empty list. Done builds a multipart request from the shared media list plus the selected
 * album or member ids, stores it on the application object, and opens the delivery-time screen
 * with KEY "1" for capsules or "0" for friends, plus the selected names joined by commas.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.AddRecipientFromCapsuleListAdapter;
import com.belneza.hyber.adapters.AddRecipientFromFriendListInCapsule;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.utilities.modalclasses.FriendListModalClass;
import com.belneza.hyber.utilities.modalclasses.MediaFileWithCaptionClass;
import com.belneza.hyber.utilities.modalclasses.RecipientListModalClass;
import com.belneza.hyber.utilities.phone.SideBar;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoGetCapsules;
import com.belneza.hyber.web.pojo.PojoGetUserFriends;
import com.belneza.hyber.web.pojo.PojoLiveDeliveredListItem;
import com.belneza.hyber.web.pojo.PojoUserFriendList;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class AddRecipientActivity extends Activity implements View.OnClickListener {
    private TextView tvCancel, tvDone, tvNoData;
    private ListView lvCapsulesList, lvContactList;
    private RadioButton rbCapsule, rbFriend;
    private MyPreferences mPrefs;
    private RelativeLayout rlAddRecipientFromFriend;
    private ApplicationGlobal mGlobal;
    private SegmentedGroup category;
    /**
     * Rebuilt from scratch on each Done and handed to the application object, which carries it to
     * the next screen.
     */
    private MultipartTypedOutput multipartTypedOutput;
    private AddRecipientFromCapsuleListAdapter mAdapter;
    private AddRecipientFromFriendListInCapsule adapter;
    private LinearLayout llAddRecipientFromCapsule, llCreateNew;
    /**
     * Capsule rows with their selection flags; the capsule adapter reads this list, so row taps
     * and the Done handler see the same objects.
     */
    private ArrayList<RecipientListModalClass> list = new ArrayList<RecipientListModalClass>();
    /**
     * Friend rows plus a row for the current user when loaded online; selection flags live on
     * these objects and survive tab switches.
     */
    private List<FriendListModalClass> mFriendList = new ArrayList<FriendListModalClass>();

    private ConnectionDetector cd;
    private TransparentProgressDialog mProgressDialog;

    /**
     * Raw capsules from the server or the cache; setData copies them into the selectable rows.
     */
    private List<PojoLiveDeliveredListItem> mList = new ArrayList<PojoLiveDeliveredListItem>();
    /**
     * Replaced by the application object's list each time a multipart request is built.
     */
    private List<MediaFileWithCaptionClass> mediaFiles = new ArrayList<MediaFileWithCaptionClass>();
    private SideBar indexBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_recipient_activity);
        initialise();
        mProgressDialog.show();
        getCapsuleInfo();
        setListener();
    }


    /**
     * Must run before setListener and getCapsuleInfo, which rely on the views, cd, mPrefs and
     * mProgressDialog set here.
     */
    private void initialise() {
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvDone = (TextView) findViewById(R.id.tvDone);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        category = (SegmentedGroup) findViewById(R.id.category);
        category.setTintColor(getResources().getColor(R.color.white), getResources().getColor
                (R.color.theme_color));
        rbCapsule = (RadioButton) findViewById(R.id.rbCapsule);
        rbFriend = (RadioButton) findViewById(R.id.rbFriend);
        llCreateNew = (LinearLayout) findViewById(R.id.llCreateNew);
        llAddRecipientFromCapsule = (LinearLayout) findViewById(R.id.llAddRecipientFromCapsule);
        rlAddRecipientFromFriend = (RelativeLayout) findViewById(R.id.rlAddRecipientFromFriend);
        lvCapsulesList = (ListView) findViewById(R.id.lvCapsulesList);
        lvContactList = (ListView) findViewById(R.id.lvContactList);
        indexBar = (SideBar) findViewById(R.id.sideBar);


        cd = new ConnectionDetector(AddRecipientActivity.this);
        mPrefs = new MyPreferences(AddRecipientActivity.this);
        mProgressDialog = new TransparentProgressDialog(AddRecipientActivity.this);

        mGlobal = (ApplicationGlobal) getApplication();
    }

    private void setListener() {
        tvCancel.setOnClickListener(this);
        tvDone.setOnClickListener(this);
        rbCapsule.setOnClickListener(this);
        rbFriend.setOnClickListener(this);
        llCreateNew.setOnClickListener(this);
        // Each tap flips one capsule's flag, so several capsules can be selected at once;
        // notifyDataSetChanged redraws the rows with the new state.
        lvCapsulesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (list.get(position).isSelected()) {
                    list.get(position).setSelected(false);
                } else {
                    list.get(position).setSelected(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        lvContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Rebuilds every row from mList with its flag cleared, so any earlier selection is dropped.
     * For example, three cached capsules give three unselected rows and the list is shown; zero
     * capsules show the no-data label instead.
     */
    private void setData() {
        list.clear();
        for (int i = 0; i < mList.size(); i++) {
            RecipientListModalClass item = new RecipientListModalClass();
            item.setSelected(false);
            item.setItem(mList.get(i));
            list.add(item);
        }
        mAdapter = new AddRecipientFromCapsuleListAdapter(this, list);
        lvCapsulesList.setAdapter(mAdapter);
        if (mList.size() > 0) {
            tvNoData.setVisibility(View.GONE);
            lvCapsulesList.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
            lvCapsulesList.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                super.onBackPressed();
                finish();
                AddRecipientActivity.this.overridePendingTransition(0, 0);
                break;
            case R.id.tvDone:
                // Joins the names of the selected capsules; selecting "A" and then "B" gives
                // "A,B". If nothing is selected, only a toast is shown and the screen stays open.
                if (rbCapsule.isChecked()) {
                    boolean flag = false;
                    String capsule_name = "";
                    for (RecipientListModalClass item : list) {
                        if (item.isSelected()) {
                            flag = true;
                            if (capsule_name.equals(""))
                                capsule_name = item.getItem().getName();
                            else
                                capsule_name = capsule_name + "," + item.getItem().getName();
                        }
                    }
                    if (!flag)
                        Toast.makeText(AddRecipientActivity.this, "Please Select a Capsule", Toast
                                .LENGTH_SHORT).show();
                    else {
                        // The request is built before finish because it reads the selected rows of
                        // this activity and is stored on the application object for the
                        // delivery-time screen.
                        createMultiPartForCapsule();
                        Intent i = new Intent(AddRecipientActivity.this, SetCapsuleDeliveryTimeActivity.class);
                        i.putExtra("KEY", "1");
                        i.putExtra("CAPSULE_NAME", capsule_name);
                        startActivity(i);
                        finish();
                        AddRecipientActivity.this.overridePendingTransition(0, 0);
                    }
                } else if (rbFriend.isChecked()) {
                    // The first loop only checks whether any friend is selected, builds the
                    // request once and stops at the first match; the second loop then joins the
                    // names of all selected friends.
                    boolean flag = false;
                    String capsule_name = "";
                    for (FriendListModalClass item : mFriendList) {
                        if (item.isSelected()) {
                            flag = true;
                            createMultiPart();
                            break;
                        }
                    }
                    if (!flag)
                        Toast.makeText(AddRecipientActivity.this, "Please Select a friend", Toast
                                .LENGTH_SHORT).show();
                    else {
                        for (FriendListModalClass item : mFriendList) {
                            if (item.isSelected()) {
                                if (capsule_name.equals(""))
                                    capsule_name = item.getmItem().getName();
                                else
                                    capsule_name = capsule_name + "," + item.getmItem().getName();
                            }
                        }
                        Intent i = new Intent(AddRecipientActivity.this, SetCapsuleDeliveryTimeActivity.class);
                        i.putExtra("KEY", "0");
                        i.putExtra("CAPSULE_NAME", capsule_name);
                        startActivity(i);
                        finish();
                        AddRecipientActivity.this.overridePendingTransition(0, 0);
                        AddRecipientActivity.this.overridePendingTransition(0, 0);
                    }
                }
                break;
            case R.id.rbCapsule:
                llAddRecipientFromCapsule.setVisibility(View.VISIBLE);
                rlAddRecipientFromFriend.setVisibility(View.GONE);
                // Reusing the existing rows keeps their selection flags; only when no rows exist
                // does setData rebuild from mList, which may still be empty and then shows the
                // no-data label.
                if (list.size() > 0) {
                    mAdapter = new AddRecipientFromCapsuleListAdapter(this, list);
                    lvCapsulesList.setAdapter(mAdapter);
                } else
                    setData();
                break;
            case R.id.rbFriend:
                llAddRecipientFromCapsule.setVisibility(View.GONE);
                rlAddRecipientFromFriend.setVisibility(View.VISIBLE);
                // Once friends are loaded, reopening the tab reuses the same rows and their flags
                // without another request.
                if (mFriendList.size() > 0) {
                    adapter = new AddRecipientFromFriendListInCapsule(AddRecipientActivity.this, mFriendList);
                    lvContactList.setAdapter(adapter);
                    indexBar.setListView(lvContactList);
                    indexBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressDialog.show();
                    getFriendList();
                }
                break;
            case R.id.llCreateNew:
                // This activity is not finished here, so the user returns to it from the
                // person-adding screen.
                Intent newIntent = new Intent(AddRecipientActivity.this, AddPersonToCapsule.class);
                startActivity(newIntent);
                AddRecipientActivity.this.overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Online, response code "0" replaces mList with the live capsules, caches them in preferences
     * for the offline path, and rebuilds the rows; "4" shows the login-expired dialog; any other
     * code shows the server message. Offline, the cached live list is used, and the no-internet
     * dialog appears only when that cache is empty.
     */
    private void getCapsuleInfo() {

        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getCapsules(mPrefs.getAccessToken(), getTimeZone(), new Callback<PojoGetCapsules>() {
                @Override
                public void success(PojoGetCapsules pojoGetCapsules, Response response) {

                    // Any exception while reading the response is caught and printed so the
                    // dismiss below still runs.
                    try {
                        if (pojoGetCapsules.getResponse_code().equals("0")) {
                            mList.clear();
                            mList.addAll(pojoGetCapsules.getResponse_data().getLive());
                            if (mList.size() > 0) {
                                tvNoData.setVisibility(View.GONE);
                                lvCapsulesList.setVisibility(View.VISIBLE);
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                                lvCapsulesList.setVisibility(View.GONE);
                            }

                            mPrefs.storeLiveList(pojoGetCapsules.getResponse_data().getLive());
                            setData();

                        } else if (pojoGetCapsules.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else
                            Toast.makeText(AddRecipientActivity.this, pojoGetCapsules.getResponse_message(),
                                    Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressDialog.dismiss();
                    cd.showRetrofitErrorToast();
                }
            });

        } else {
            // The offline path dismisses the dialog at once because no request is made.
            mProgressDialog.dismiss();
            mList.clear();
            if (!mPrefs.returnLiveList().isEmpty()) {
                mList.addAll(mPrefs.returnLiveList());
            } else
                cd.showNoInternetDialog();
            setData();
        }
    }

    /* This method is used to get Friend List  */
    private void getFriendList() {
        if (cd.isConnectingToInternet()) {

            Rest_Client.get().getUserFriends(mPrefs.getAccessToken(), new Callback<PojoGetUserFriends>() {
                @Override
                public void success(PojoGetUserFriends pojoGetUserFriends, Response response) {
                    try {
                        if (pojoGetUserFriends.getResponse_code().equals("0")) {
                            mFriendList.clear();
                            for (int i = 0; i < pojoGetUserFriends.getResponse_data().getFriends().size(); i++) {
                                FriendListModalClass object = new FriendListModalClass();
                                object.setSelected(false);
                                object.setmItem(pojoGetUserFriends.getResponse_data().getFriends().get(i));
                                mFriendList.add(object);
                            }
                            // The current user is listed alongside the friends
                            FriendListModalClass object = new FriendListModalClass();
                            object.setSelected(false);
                            PojoUserFriendList userName = new PojoUserFriendList();
                            userName.setName(mPrefs.getUserData().getName());
                            userName.setUsername(mPrefs.getUserData().getUsername());
                            userName.setPicture_url(mPrefs.getUserData().getPicture_url());
                            userName.setId(mPrefs.getUserData().getId());
                            object.setmItem(userName);
                            mFriendList.add(object);
                            // compareToIgnoreCase is used so the index bar's alphabetical jumps
                            // line up with names regardless of capitalisation.
                            Collections.sort(mFriendList, new Comparator<FriendListModalClass>() {
                                @Override
                                public int compare(FriendListModalClass lhs, FriendListModalClass rhs) {
                                    return lhs.getmItem().getName().compareToIgnoreCase(rhs.getmItem().getName());
                                }
                            });
                            adapter = new AddRecipientFromFriendListInCapsule(AddRecipientActivity.this, mFriendList);
                            lvContactList.setAdapter(adapter);
                            // The side bar is attached to the list view after the adapter is set
                            // so it can scroll to the right rows.
                            indexBar.setListView(lvContactList);
                            if (mFriendList.size() > 0)
                                indexBar.setVisibility(View.VISIBLE);
                            else
                                indexBar.setVisibility(View.GONE);

                        } else if (pojoGetUserFriends.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else
                            Toast.makeText(AddRecipientActivity.this, pojoGetUserFriends.getResponse_message(),
                                    Toast.LENGTH_SHORT).show();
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
                }
            });

        } else {
            mProgressDialog.dismiss();
            mFriendList.clear();
            if (mPrefs.returnFriendList().size() > 0) {
                for (int i = 0; i < mPrefs.returnFriendList().size(); i++) {
                    FriendListModalClass object = new FriendListModalClass();
                    object.setSelected(false);
                    object.setmItem(mPrefs.returnFriendList().get(i));
                    mFriendList.add(object);
                }
                adapter = new AddRecipientFromFriendListInCapsule(AddRecipientActivity.this, mFriendList);
                lvContactList.setAdapter(adapter);
                indexBar.setListView(lvContactList);
            } else
                indexBar.setVisibility(View.GONE);
            cd.showNoInternetDialog();

        }


    }

    /**
     * Builds the private-capsule request: is_private "y", the user's own name as the capsule name,
     * and member_invites as the comma-joined ids of selected friends. It also marks the
     * application object as creating a private capsule before storing the request.
     */
    private void createMultiPart() {
        multipartTypedOutput = new MultipartTypedOutput();
        mediaFiles = mGlobal.getmFileList();
        multipartTypedOutput.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
        multipartTypedOutput.addPart("is_private", new TypedString("y"));
        multipartTypedOutput.addPart("is_monitored", new TypedString("no"));
        multipartTypedOutput.addPart("num_files", new TypedString("" + mediaFiles.size()));
        multipartTypedOutput.addPart("album_pin", new TypedString("1"));
        multipartTypedOutput.addPart("name", new TypedString(mPrefs.getUserData().getName()));
        mGlobal.setCreatePrivate(true);

        // Paths containing "Add" are skipped; j numbers only the uploaded parts
        for (int i = 0, j = 0; i < mediaFiles.size(); i++) {
            if (!mediaFiles.get(i).getFilePath().getAbsolutePath().contains("Add")) {
                // A path containing "VID" is treated as video and also sends its thumbnail;
                // everything else is sent as image/jpg with no thumbnail part.
                if (mediaFiles.get(i).getFilePath().toString().contains("VID")) {
                    multipartTypedOutput.addPart("media" + (j + 1), new TypedFile("video/mp4", mediaFiles.get(i).getFilePath()));
                    multipartTypedOutput.addPart("media" + (j + 1) + "_thumb", new TypedFile("image/jpg", mediaFiles.get(i).getVideoThumb()));

                } else
                    multipartTypedOutput.addPart("media" + (j + 1), new TypedFile("image/jpg", mediaFiles.get(i).getFilePath()));

                multipartTypedOutput.addPart("caption" + (j + 1), new TypedString(mediaFiles.get(i).getCaption()));
                j++;
            }
        }

        // Ids are joined in list order with no trailing comma; selecting ids 7 and 12 gives
        // "7,12". With no selection the part is an empty string.
        String commaSeparatedMembers = "";
        for (FriendListModalClass item : mFriendList) {
            if (item.isSelected()) {
                if (commaSeparatedMembers.equals(""))
                    commaSeparatedMembers = item.getmItem().getId();
                else
                    commaSeparatedMembers = commaSeparatedMembers + "," + item.getmItem().getId();
            }
        }
        multipartTypedOutput.addPart("member_invites", new TypedString(commaSeparatedMembers));
        mGlobal.setData(multipartTypedOutput);
    }

    /**
     * Builds the same media parts as createMultiPart, but with is_private "no", no name part, and
     * album_id holding the comma-joined ids of the selected capsules instead of member invites.
     */
    private void createMultiPartForCapsule() {
        multipartTypedOutput = new MultipartTypedOutput();
        mediaFiles = mGlobal.getmFileList();
        multipartTypedOutput.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
        multipartTypedOutput.addPart("is_private", new TypedString("no"));
        multipartTypedOutput.addPart("is_monitored", new TypedString("no"));
        multipartTypedOutput.addPart("num_files", new TypedString("" + mediaFiles.size()));
        multipartTypedOutput.addPart("album_pin", new TypedString("1"));

        for (int i = 0, j = 0; i < mediaFiles.size(); i++) {
            if (!mediaFiles.get(i).getFilePath().getAbsolutePath().contains("Add")) {
                if (mediaFiles.get(i).getFilePath().toString().contains("VID")) {
                    multipartTypedOutput.addPart("media" + (j + 1), new TypedFile("video/mp4", mediaFiles.get(i).getFilePath()));
                    multipartTypedOutput.addPart("media" + (j + 1) + "_thumb", new TypedFile("image/jpg", mediaFiles.get(i).getVideoThumb()));

                } else
                    multipartTypedOutput.addPart("media" + (j + 1), new TypedFile("image/jpg", mediaFiles.get(i).getFilePath()));

                multipartTypedOutput.addPart("caption" + (j + 1), new TypedString(mediaFiles.get(i).getCaption()));
                j++;
            }
        }
        String commaSeparatedAlbumIds = "";
        for (RecipientListModalClass item : list) {
            if (item.isSelected()) {
                if (commaSeparatedAlbumIds.equals(""))
                    commaSeparatedAlbumIds = item.getItem().getId();
                else
                    commaSeparatedAlbumIds = commaSeparatedAlbumIds + ',' + item.getItem().getId();
            }
        }
        multipartTypedOutput.addPart("album_id", new TypedString(commaSeparatedAlbumIds));

        mGlobal.setData(multipartTypedOutput);
    }

    /**
     * Returns the device's current UTC offset in seconds, including daylight saving at this
     * instant. For example, UTC+5:30 gives 19800000 ms / 1000 = "19800", and UTC-5 gives "-18000".
     */
    private String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
        return String.valueOf(offsetFromUtc);

    }


}
