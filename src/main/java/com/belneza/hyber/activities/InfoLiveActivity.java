/*
 * Shows the details of one capsule, named by the CAPSULE_TYPE and CAPSULE_ID intent extras, and
 * lets the user open its group chat, add people, or delete and leave it. onCreate binds and styles
 * the views, then getCapsuleInfo fetches the capsule through Rest_Client. Its success callback
 * stores the result in mItem, and setData pushes that into the views and member list. Adding
 * people comes back through onActivityResult, which for live capsules sets flag so the next fetch
 * rewrites the matching entry in the live list saved in MyPreferences. Deleting removes the
 * capsule from the saved live or delivered list and restarts MainActivity in a new task.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.CapsuleMemberAdapterWithSwipe;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.FullyInflatedListView;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.SemiCircleDrawable;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.DeliveredCapsule;
import com.belneza.hyber.web.pojo.PojoGetCapsuleInfo;
import com.belneza.hyber.web.pojo.PojoLiveDeliveredListItem;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InfoLiveActivity extends Activity implements View.OnClickListener {

	private TextView tvCreatedOn, tvOwnerName, tvPublishesOn, tvAddMore,
			tvNoOfPhotos, tvNoOfVideos, tvDeleteNExitCapsule, tvHeader, tvBack;
	private ImageView ivSemiCircle, ivInfo;
	private SimpleDraweeView ivOwnerPic, ivOwnerPicDeliveredCapsule;
	private ListView lvCapsuleMembers;
	private ConnectionDetector cd;
	private TransparentProgressDialog mProgressDialog;
	private MyPreferences mPrefs;
	/**
	 * Public and static, so it is shared by every instance and stays readable after this screen
	 * closes; each onCreate overwrites it from the intent.
	 */
	public static String capsuleId;
	/**
	 * Holds "" until a fetch succeeds, then holds the owner of the capsule that was fetched last.
	 */
	public static String ownerId = "";
	/**
	 * Expected to be "live" or "deliver". It must be present, because initialise calls equals on
	 * it. Any other value leaves the views as the layout defines them and skips the list update on
	 * delete.
	 */
	private String capsuleType;
	private SemiCircleDrawable mSemiCircleDrawable;

	private CapsuleMemberAdapterWithSwipe mAdapter;
	/**
	 * Stays null until the first successful fetch; the chat and add-people clicks do nothing while
	 * it is null.
	 */
	private PojoLiveDeliveredListItem mItem;
	private View linebtwOwnerNPublish;
	/**
	 * Set by onActivityResult for live capsules only; the next successful getCapsuleInfo reads it
	 * and clears it.
	 */
	private boolean flag;
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_live_capsule);
		capsuleType = getIntent().getStringExtra("CAPSULE_TYPE");
		capsuleId = getIntent().getStringExtra("CAPSULE_ID");

		initialise();
		setListener();

		// The dialog is shown before the request; getCapsuleInfo dismisses it on success, on
		// failure and when offline.
		mProgressDialog.show();
		getCapsuleInfo();

	}

	private void initialise() {
		tvCreatedOn = (TextView) findViewById(R.id.tvCreatedOn);
		tvOwnerName = (TextView) findViewById(R.id.tvOwnerName);
		tvPublishesOn = (TextView) findViewById(R.id.tvPublishesOn);
		tvAddMore = (TextView) findViewById(R.id.tvAddMore);
		tvNoOfPhotos = (TextView) findViewById(R.id.tvNoOfPhotos);
		tvNoOfVideos = (TextView) findViewById(R.id.tvNoOfVideos);
		tvDeleteNExitCapsule = (TextView) findViewById(R.id.tvDeleteNExitCapsule);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvBack = (TextView) findViewById(R.id.tvBack);
		flag = false;
		ivOwnerPic = (SimpleDraweeView) findViewById(R.id.ivOwnerPic);
		ivOwnerPicDeliveredCapsule = (SimpleDraweeView) findViewById(R.id.ivOwnerPicDeliveredCapsule);
		ivSemiCircle = (ImageView) findViewById(R.id.ivSemiCircle);
		ivInfo = (ImageView) findViewById(R.id.ivInfo);
		linebtwOwnerNPublish = findViewById(R.id.linebtwOwnerNPublish);
		lvCapsuleMembers = (FullyInflatedListView) findViewById(R.id.lvCapsuleMembers);

		cd = new ConnectionDetector(InfoLiveActivity.this);
		mProgressDialog = new TransparentProgressDialog(InfoLiveActivity.this);
		mPrefs = new MyPreferences(this);

		// The semicircle is drawn in the theme colour facing left and sits behind the live owner
		// picture.
		mSemiCircleDrawable = new SemiCircleDrawable(getResources().getColor(
				R.color.theme_color), SemiCircleDrawable.Direction.LEFT);
		ivSemiCircle.setBackgroundDrawable(mSemiCircleDrawable);

		// A live capsule puts the owner picture over the semicircle with a grey publish circle; a
		// delivered capsule uses the other picture view, shows the connecting line and uses a blue
		// circle.
		if (capsuleType.equals("live")) {
			ivOwnerPic.setVisibility(View.VISIBLE);
			ivSemiCircle.setVisibility(View.VISIBLE);
			linebtwOwnerNPublish.setVisibility(View.INVISIBLE);
			ivOwnerPicDeliveredCapsule.setVisibility(View.GONE);
			tvAddMore.setVisibility(View.VISIBLE);
			tvPublishesOn.setBackground(getResources().getDrawable(
					R.drawable.grey_circle));
		} else if (capsuleType.equals("deliver")) {
			ivOwnerPic.setVisibility(View.GONE);
			ivSemiCircle.setVisibility(View.GONE);
			linebtwOwnerNPublish.setVisibility(View.VISIBLE);
			ivOwnerPicDeliveredCapsule.setVisibility(View.VISIBLE);
			tvAddMore.setVisibility(View.VISIBLE);
			tvPublishesOn.setBackground(getResources().getDrawable(
					R.drawable.blue_circle));
		}
	}

	private void setListener() {
		tvAddMore.setOnClickListener(this);
		tvDeleteNExitCapsule.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		ivInfo.setOnClickListener(this);
	}

	/**
	 * Does nothing while mItem is null. A private capsule ("y") hides the info icon that opens the
	 * chat. The adapter is rebuilt from mItem's users on every call.
	 */
	private void setData() {
		if (mItem != null) {
			if (mItem.getIs_private().equals("y")) {
				ivInfo.setVisibility(View.INVISIBLE);
			} else {
				ivInfo.setVisibility(View.VISIBLE);
			}
			tvCreatedOn.setText(mItem.getCreate_date());
			tvPublishesOn.setText(mItem.getPublish_date());
			tvOwnerName.setText(mItem.getOwner_name());
			tvNoOfPhotos.setText(mItem.getPhoto_count());
			tvNoOfVideos.setText(mItem.getVideo_count());
			tvHeader.setText(mItem.getName());
			// An empty owner image leaves both picture views showing whatever they held before.
			if (!mItem.getOwner_image().equals("")) {
				ivOwnerPic.setImageURI(Uri.parse(mItem.getOwner_image()));
				ivOwnerPicDeliveredCapsule.setImageURI(Uri.parse(mItem
						.getOwner_image()));
			}

			mAdapter = new CapsuleMemberAdapterWithSwipe(this,
					mItem.getUsers());
			lvCapsuleMembers.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			// Leaves with no transition animation.
			super.onBackPressed();
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.ivInfo:
			// Nothing is known of the capsule until its info has loaded.
			if (mItem == null)
				break;
			Intent intent = new Intent(InfoLiveActivity.this,
					GroupChatActivity.class);
			intent.putExtra("GROUP_ID", capsuleId);
			intent.putExtra("GROUP_NAME", mItem.getName());
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		case R.id.tvAddMore:
			if (mItem == null)
				break;
			Intent i = new Intent(InfoLiveActivity.this,
					AddMorePeopleToCapsuleActivity.class);
			i.putExtra("album_id", capsuleId);
			i.putExtra("capsule_name", mItem.getName());
			// Whenever mItem is set, mAdapter has also been set, so this is reached with a
			// non-null adapter. When there are no members, the extra is left out entirely.
			if (mAdapter.getUsers().size() > 0) {
				i.putExtra("members_list",
						new Gson().toJson(mAdapter.getUsers()));

			}
			// Request code 100 is the one onActivityResult checks for.
			startActivityForResult(i, 100);
			overridePendingTransition(0, 0);
			break;
		case R.id.tvDeleteNExitCapsule:
			// removeCapsule dismisses this dialog on every path.
			mProgressDialog.show();
			removeCapsule();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 100 is handled. Its "data" extra is JSON for a
		// PojoLiveDeliveredListItem.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (capsuleType.equals("live"))
				flag = true;
			String json = data.getStringExtra("data");
			PojoLiveDeliveredListItem mData = new Gson().fromJson(json,
					PojoLiveDeliveredListItem.class);
			// If the JSON parses to null, nothing is shown or reloaded, but flag stays set until a
			// later successful fetch.
			if (mData != null) {
				mItem = mData;
				setData();
				// reloads the info, which with the flag set stores it in the saved live list
				getCapsuleInfo();
			}

		}
	}

	/**
	 * Sends the delete-and-exit request. Code "4" shows the login-expired dialog, "0" removes the
	 * capsule locally, and any other code shows the server's message.
	 */
	private void removeCapsule() {
		if (cd.isConnectingToInternet()) {
			Rest_Client.get().delete_n_exit_capsule(mPrefs.getAccessToken(),
					capsuleId, new Callback<PojoLogin>() {
						@Override
						public void success(final PojoLogin pojoLogin,
								final Response response) {
							try {
								if (pojoLogin.getResponse_code().equals("4")) {
									cd.loginExpiredDialog();
								} else if (pojoLogin.getResponse_code().equals(
										"0")) {
									if (capsuleType.equals("live")) {
										// Finds the first stored entry with this id. For example,
										// with ids [a, b, c] and capsuleId b, posToRemove is 1 and
										// the stored list becomes [a, c]. If no entry matches, the
										// list is stored unchanged.
										int posToRemove = -1;
										List<PojoLiveDeliveredListItem> list = mPrefs
												.returnLiveList();
										for (int i = 0; i < list.size(); i++) {
											if (list.get(i).getId()
													.equals(capsuleId)) {
												posToRemove = i;
												break;
											}
										}
										if (posToRemove != -1) {
											list.remove(posToRemove);
										}
										mPrefs.storeLiveList(list);
									} else if (capsuleType.equals("deliver")) {
										int posToRemove = -1;
										List<DeliveredCapsule> list = mPrefs
												.returnDeliveredList();
										for (int i = 0; i < list.size(); i++) {
											if (list.get(i).getCapsule_id()
													.equals(capsuleId)) {
												posToRemove = i;
												break;
											}
										}
										if (posToRemove != -1) {
											list.remove(posToRemove);
										}
										mPrefs.storeDeliveredList(list);
									}
									Intent intent = new Intent(
											InfoLiveActivity.this,
											MainActivity.class);
									// Clearing the task makes MainActivity the root, so Back
									// cannot return to the deleted capsule.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
									overridePendingTransition(0, 0);
								} else {
									Toast.makeText(InfoLiveActivity.this,
											pojoLogin.getResponse_message(), Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mProgressDialog.dismiss();
						}

						@Override
						public void failure(final RetrofitError error) {
							cd.showRetrofitErrorToast();
							mProgressDialog.dismiss();
						}
					});
		} else {
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}
	}

	private void getCapsuleInfo() {
		if (cd.isConnectingToInternet()) {
			Rest_Client.get().getCapsuleInfo(mPrefs.getAccessToken(),
					capsuleId, new Callback<PojoGetCapsuleInfo>() {

						@Override
						public void success(
								final PojoGetCapsuleInfo pojoGetCapsules,
								final Response response) {
							try {
								if (pojoGetCapsules.getResponse_code().equals(
										"0")) {
									mItem = pojoGetCapsules.getResponse_data();
									// ownerId is refreshed on every successful fetch.
									ownerId = mItem.getOwner();
									mAdapter = new CapsuleMemberAdapterWithSwipe(
											InfoLiveActivity.this,
											mItem.getUsers());
									lvCapsuleMembers.setAdapter(mAdapter);

									// Unlike the delete path, this replaces every stored entry
									// whose id matches, not just the first.
									if (flag) {
										List<PojoLiveDeliveredListItem> list = mPrefs
												.returnLiveList();
										for (int i = 0; i < list.size(); i++) {
											if (list.get(i).getId()
													.equals(capsuleId)) {
												list.set(i, mItem);
											}
										}
										mPrefs.storeLiveList(list);
										flag = false;
									}
									// setData builds the adapter again from the same users.
									setData();
								} else if (pojoGetCapsules.getResponse_code()
										.equals("4")) {
									cd.loginExpiredDialog();
								} else {
									Toast.makeText(
											InfoLiveActivity.this,
											pojoGetCapsules.getResponse_message(),
											Toast.LENGTH_SHORT).show();
								}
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
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}
	}
}
