/*
 * Shows the user's friends, plus the user themself, as a selectable, name-sorted list so capsule
 * members can be chosen. getFriendList fills allFriends from the server when online, or from the
 * list held in MyPreferences when offline. It wraps each record in a FriendListModalClass in
 * mList, which the adapter, the search filter, the side index bar and the Done handler all share.
 * On Done, createMultiPart builds a multipart request from the media files and selected member ids
 * held in ApplicationGlobal and stores it back there. The screen then either opens the
 * delivery-time screen or, when launched with CALLING_ACTIVITY 1, returns a result to its caller.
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
import com.belneza.hyber.web.pojo.PojoGetUserFriends;
import com.belneza.hyber.web.pojo.PojoUserFriendList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Lets the user pick one or more friends as capsule members.
 */
public class AddPersonToCapsule extends Activity implements View.OnClickListener {
	private TextView tvCancel, tvDone;
	private ListView lvRecipientList;
	private SideBar indexBar;
	private EditText etSearch;
	/**
	 * One entry per record in allFriends, in the same sorted order, carrying the selected flag
	 * that the Done handler and createMultiPart read.
	 */
	private List<FriendListModalClass> mList = new ArrayList<>();
    /**
     * Friend records as received or read from preferences, with an extra record for the current
     * user appended before sorting.
     */
    private List<PojoUserFriendList> allFriends=new ArrayList<>();
	private AddMultipleRecipientFromFriendAdapter mAdapter;
	/**
	 * Replaced with a new instance on every createMultiPart call, so parts never accumulate across
	 * calls.
	 */
	private MultipartTypedOutput multipartTypedOutput;
	private MyPreferences mPrefs;
	private ApplicationGlobal mGlobal;
	private TransparentProgressDialog mProgressDialog;
	private ConnectionDetector cd;
	private List<MediaFileWithCaptionClass> mediaFiles = new ArrayList<>();
	/**
	 * Set from the CALLING_ACTIVITY extra. A value of 1 preselects the ids held in
	 * mGlobal.getAddedFriend and makes Done return a result instead of starting
	 * SetCapsuleDeliveryTimeActivity.
	 */
	private int key=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_person_to_capsule);
		if (getIntent().getExtras() != null && !getIntent().getExtras().equals("")) {
			// A missing extra yields 0, which selects the path that starts
			// SetCapsuleDeliveryTimeActivity.
			key = getIntent().getIntExtra("CALLING_ACTIVITY", 0);
		}

		initialise();
		setListener();
		// The dialog is shown before loading starts; the success, failure and offline paths of
		// getFriendList each dismiss it.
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
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// mAdapter stays null until the friend list arrives; typing before then filters
				// nothing.
				if (mAdapter != null)
					mAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The search icon is shown only while the field is empty and is removed as soon as
				// any text is typed.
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

	/**
	 * Builds mList and the adapter from one of two sources. Online, the server response is saved
	 * to preferences and used. Offline, the list in preferences is used, followed by the
	 * no-internet dialog. Both paths run the same append, sort and preselect steps.
	 */
	private void getFriendList() {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getUserFriends(mPrefs.getAccessToken(), new Callback<PojoGetUserFriends>() {
                @Override
                public void success(PojoGetUserFriends pojoGetUserFriends, Response response) {
                    try {
                        // Code "0" is handled as success; "4" opens the login-expired dialog; any
                        // other code shows the server's message as a toast.
                        if (pojoGetUserFriends.getResponse_code().equals("0")) {
                            mPrefs.storeFriendList(pojoGetUserFriends.getResponse_data().getFriends());
                            mList.clear();
                            allFriends.clear();
                            allFriends.addAll(pojoGetUserFriends.getResponse_data().getFriends());
                            // The current user is added as an ordinary entry built from the stored
                            // user data, so they appear in the list and can be selected like a
                            // friend.
                            final PojoUserFriendList userName = new PojoUserFriendList();
                            userName.setName(mPrefs.getUserData().getName());
                            userName.setUsername(mPrefs.getUserData().getUsername());
                            userName.setPicture_url(mPrefs.getUserData().getPicture_url());
                            userName.setId(mPrefs.getUserData().getId());
                            allFriends.add(userName);
                            // The sort is a case-insensitive comparison by name, so "alice" sorts
                            // before "Bob".
                            Collections.sort(allFriends, new Comparator<PojoUserFriendList>() {
                                @Override
                                public int compare(PojoUserFriendList lhs, PojoUserFriendList rhs) {
                                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                                }
                            });
                            boolean isExist;
                            List<String> friendList = new ArrayList<>();
                            // Ids are preselected only when key is 1; otherwise friendList stays
                            // empty and every row starts unselected.
                            if (key == 1) {
                                friendList = mGlobal.getAddedFriend();
                            }
                            // Each record's id is compared against every id in friendList. For
                            // example, with friendList ["7"], only the record whose id is "7"
                            // starts selected.
                            for (int i = 0; i < allFriends.size(); i++) {
                                isExist = false;
                                for (String item : friendList) {
                                    if (item.equals(allFriends.get(i).getId())) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                FriendListModalClass object = new FriendListModalClass();
                                // The row starts selected and is cleared again when its id was not
                                // found, leaving the same result as setSelected(isExist).
                                object.setSelected(true);
                                object.setmItem(allFriends.get(i));
                                if (!isExist) {
                                    object.setSelected(false);
                                }
                                mList.add(object);
                            }
                            // The adapter is created only after mList is complete; until then the
                            // search watcher's null check makes typing filter nothing.
                            mAdapter = new AddMultipleRecipientFromFriendAdapter(AddPersonToCapsule.this, mList);
                            lvRecipientList.setAdapter(mAdapter);
                            indexBar.setListView(lvRecipientList);
                            if (mList.size() > 0) {
                                indexBar.setVisibility(View.VISIBLE);
                            } else {
                                indexBar.setVisibility(View.GONE);
                            }
                        } else if(pojoGetUserFriends.getResponse_code().equals("4")){
                            cd.loginExpiredDialog();
                        }
                        else {
                            Toast.makeText(AddPersonToCapsule.this, pojoGetUserFriends.getResponse_message(), Toast.LENGTH_SHORT).show();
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
                    // On a network failure the index bar is hidden and no adapter is set, so the
                    // list stays empty.
                    indexBar.setVisibility(View.GONE);
                }
            });
        } else {
            // The offline path dismisses the dialog first, because no asynchronous callback will
            // do it later.
            mProgressDialog.dismiss();
            mList.clear();
            allFriends.clear();
            allFriends.addAll(mPrefs.returnFriendList());

            final PojoUserFriendList userName = new PojoUserFriendList();
            userName.setName(mPrefs.getUserData().getName());
            userName.setUsername(mPrefs.getUserData().getUsername());
            userName.setPicture_url(mPrefs.getUserData().getPicture_url());
            userName.setId(mPrefs.getUserData().getId());
            allFriends.add(userName);
            Collections.sort(allFriends, new Comparator<PojoUserFriendList>() {
                @Override
                public int compare(PojoUserFriendList lhs, PojoUserFriendList rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
            boolean isExist;
            List<String> friendList = new ArrayList<>();
            if (key == 1) {
                friendList = mGlobal.getAddedFriend();
            }
            for (int i = 0; i < allFriends.size(); i++) {
                isExist = false;
                for (String item : friendList) {
                    if (item.equals(allFriends.get(i).getId())) {
                        isExist = true;
                        break;
                    }
                }
                FriendListModalClass object = new FriendListModalClass();
                object.setSelected(true);
                object.setmItem(allFriends.get(i));
                if (!isExist) {
                    object.setSelected(false);
                }
                mList.add(object);
            }
            mAdapter = new AddMultipleRecipientFromFriendAdapter(this, mList);
            lvRecipientList.setAdapter(mAdapter);
            indexBar.setListView(lvRecipientList);
            if (mList.size() > 0) {
                indexBar.setVisibility(View.VISIBLE);
            } else {
                indexBar.setVisibility(View.GONE);
            }
            // The no-internet dialog appears only after the list from preferences has been shown.
            cd.showNoInternetDialog();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvCancel:
				// Cancel closes the screen without touching mGlobal, so an earlier selection
				// stored there is kept.
				super.onBackPressed();
                finish();
                overridePendingTransition(0, 0);
                break;

			case R.id.tvDone:
				// The loop stops at the first selected row. createMultiPart therefore runs once,
				// and only when at least one row is selected.
				boolean flag = false;
				for (FriendListModalClass item : mList) {
					if (item.isSelected()) {
						flag = true;
						createMultiPart();
						break;
					}
				}
				if (flag) {
					if (key != 1) {
						String commaSeparatedMembers = "";
						for (FriendListModalClass item : mList) {
							if (item.isSelected()) {
								// Selected display names are joined in list order, so selecting
								// Ann and Ben gives "Ann,Ben".
								if (commaSeparatedMembers.equals("")) {
									commaSeparatedMembers = item.getmItem().getName();
								} else {
									commaSeparatedMembers = commaSeparatedMembers + "," + item.getmItem().getName();
								}
							}
						}

						Intent i = new Intent(this, SetCapsuleDeliveryTimeActivity.class);
						i.putExtra("KEY", "2");
						i.putExtra("CAPSULE_NAME", commaSeparatedMembers);
						// FLAG_ACTIVITY_CLEAR_TOP means that if SetCapsuleDeliveryTimeActivity is
						// already in the task, the activities above it are cleared.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                        overridePendingTransition(0, 0);
					} else {
						createMultiPart();
						String commaSeparatedMembers = "";
						// Names are built from the ids that createMultiPart has just stored in
						// mGlobal. Each id is looked up in allFriends, so the names follow the
						// order of the selected ids.
						List<String> friendList = mGlobal.getAddedFriend();
						for (String item : friendList) {
							for (PojoUserFriendList friend : allFriends) {
								if (friend.getId().equals(item)) {
									if (commaSeparatedMembers.equals("")) {
										commaSeparatedMembers = friend.getName();
									} else {
										commaSeparatedMembers = commaSeparatedMembers + "," + friend.getName();
									}
								}
							}
						}

						// The caller receives the joined member names under CAPSULE_NAME; the
						// member ids stay in mGlobal.getAddedFriend.
						Intent intent = new Intent();
						intent.putExtra("KEY", "2");
						intent.putExtra("CAPSULE_NAME", commaSeparatedMembers);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(0, 0);
					}
				} else {
					// Done with nothing selected leaves the screen open and stores nothing in
					// mGlobal.
					Toast.makeText(this, "Please Select a friend", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Assembles the upload request from the media list in mGlobal and the selected rows of mList.
	 * It then writes both the request and the selected ids back to mGlobal for later screens.
	 */
	private void createMultiPart() {
		multipartTypedOutput = new MultipartTypedOutput();
		mediaFiles = mGlobal.getmFileList();
		multipartTypedOutput.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));

		multipartTypedOutput.addPart("is_private", new TypedString("no"));
		multipartTypedOutput.addPart("is_monitored", new TypedString("no"));
		// num_files is the size of the whole media list, counted before any entry is skipped
		// below.
		multipartTypedOutput.addPart("num_files", new TypedString("" + mediaFiles.size()));
		multipartTypedOutput.addPart("album_pin", new TypedString("1"));

		mGlobal.setCreatePrivate(false);

		for (int i = 0; i < mediaFiles.size(); i++) {
			// Entries whose path contains "Add" are skipped, but part numbers still come from the
			// list index. For example, the list [Add entry, photo] yields only media2 and
			// caption2.
			if (!mediaFiles.get(i).getFilePath().getAbsolutePath().contains("Add")) {
				// A path containing "VID" is sent as video/mp4 together with a separate thumbnail
				// part; every other file is sent as image/jpg.
				if (mediaFiles.get(i).getFilePath().toString().contains("VID")) {
					multipartTypedOutput.addPart("media" + (i + 1),
							new TypedFile("video/mp4", mediaFiles.get(i).getFilePath()));
					multipartTypedOutput.addPart("media" + (i + 1) + "_thumb",
							new TypedFile("image/jpg", mediaFiles.get(i).getVideoThumb()));
				} else {
					multipartTypedOutput.addPart("media" + (i + 1),
							new TypedFile("image/jpg", mediaFiles.get(i).getFilePath()));
				}
				multipartTypedOutput.addPart("caption" + (i + 1), new TypedString(mediaFiles.get(i).getCaption()));
			}
		}
		// Selected ids are collected in mList order and also joined with commas, so ids 12 and 40
		// give member_invites "12,40".
		List<String> friendList = new ArrayList<>();
		String commaSeparatedMembers = "";
		for (FriendListModalClass item : mList) {
			if (item.isSelected()) {
				friendList.add(item.getmItem().getId());
				if (commaSeparatedMembers.equals("")) {
					commaSeparatedMembers = item.getmItem().getId();
				} else {
					commaSeparatedMembers = commaSeparatedMembers + "," + item.getmItem().getId();
				}
			}
		}
		multipartTypedOutput.addPart("member_invites", new TypedString(commaSeparatedMembers));
		// The stored ids are what key 1 later uses to preselect rows and to build the returned
		// names.
		mGlobal.setAddedFriend(friendList);
		mGlobal.setData(multipartTypedOutput);
	}
}
