/*
 * Shows the user's notifications in a pull-to-refresh list, backed by a copy cached in preferences
 * and refreshed from the server through Retrofit callbacks. onCreateView wires the views and
 * listeners, then getNotifications fetches the list and stores it in the cache. It also rebuilds
 * mList with four local tutorial rows appended and updates the unread badge on MainActivity.
 * onResume redraws from the cache, and refetches when the static flag was set by markNotification.
 * Row taps either open a screen chosen by the notification type or, in edit mode, toggle
 * selection; the Edit, Cancel and Delete labels enter and leave edit mode, which turns off
 * pull-to-refresh and stops fetches and the cache from rebuilding the list.
 */
package com.belneza.hyber.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.CommentFromNotification;
import com.belneza.hyber.activities.DeliveredCapsuleActivity;
import com.belneza.hyber.activities.InfoLiveActivity;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.activities.OtherProfileActivity;
import com.belneza.hyber.activities.PreviewActivity;
import com.belneza.hyber.adapters.NotificationListAdapterWithSwipe;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.utilities.modalclasses.NotificationModalClass;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoGetNotifications;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.belneza.hyber.web.pojo.PojoNotificationList;
import com.daimajia.swipe.SwipeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own item-click and view-click listener. mList is the one row list handed to the
 * adapter; every rebuild clears and refills it in place, so the adapter keeps working on the same
 * list object.
 */
public class NotificationFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView lvNotificationList;
	private TextView tvNoData, tvEdit, tvDelete, tvCancel;
	private View mRootView;
	/**
	 * Server notifications in cache order, followed by the tutorial rows.
	 */
	private List<NotificationModalClass> mList = new ArrayList<NotificationModalClass>();
	private ConnectionDetector cd;
	private MyPreferences mPrefs;
	/**
	 * Static, so it outlives this instance: markNotification sets it after a row is marked read,
	 * and the next onResume clears it and refetches. initialise resets it to false.
	 */
	public static boolean flag;
	private NotificationListAdapterWithSwipe adapter;
	private String currentDateandTime;
	private TransparentProgressDialog mProgressDialog;
	/**
	 * True from onCreateView or onResume until onPause; getNotifications does nothing while it is
	 * false.
	 */
	private boolean isNotification;
	public static ApplicationGlobal mGlobal;
	/**
	 * While true, fetched or cached data does not replace mList, so the user's selections survive;
	 * pull-to-refresh is also disabled.
	 */
	private boolean editMode;
	private RelativeLayout rlCreateCapsuleTut, rlPhotoTut;
	/**
	 * Unread count from the last successful fetch, shown on the MainActivity badge.
	 */
	private int count = 0;

	public NotificationFragment() {
	}

	/**
	 * initialise must run before setListener, because it assigns the views the listeners are set
	 * on. The blocking progress dialog is shown only when nothing is cached; otherwise onResume
	 * shows the cached rows while the fetch runs.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.notification_fragment, container, false);
		initialise();
		setListener();
		isNotification = true;
		editMode = false;
		if (mPrefs.returnNotificationList().isEmpty()) {
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		getNotifications();
		return mRootView;
	}

	private void setListener() {
		lvNotificationList.setOnItemClickListener(this);
		tvEdit.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		tvCancel.setOnClickListener(this);

	}

	private void initialise() {
		flag = false;
		lvNotificationList = (PullToRefreshListView) mRootView.findViewById(R.id.lvNotification);
		lvNotificationList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		tvNoData = (TextView) mRootView.findViewById(R.id.tvNoData);
		tvEdit = (TextView) mRootView.findViewById(R.id.tvEdit);
		tvCancel = (TextView) mRootView.findViewById(R.id.tvCancel);
		tvDelete = (TextView) mRootView.findViewById(R.id.tvDelete);
		cd = new ConnectionDetector(getActivity());
		mPrefs = new MyPreferences(getActivity());
		mGlobal = (ApplicationGlobal) getActivity().getApplication();
		// The timestamp is taken once here, with the default locale and time zone, and is sent
		// unchanged with every later fetch, pull-to-refresh included, until the view is created
		// again.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateobj = new Date();
		currentDateandTime = formatter.format(dateobj);
		mProgressDialog = new TransparentProgressDialog(getActivity());
		// Pulling down refetches; getNotifications ends the refresh animation once a response
		// arrives or when no connection is found.
		lvNotificationList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getNotifications();
			}
		});
	}

	/**
	 * Fetches only when online and isNotification is true. Response code "0" means success, "4" an
	 * expired login, and any other code shows the server message as a toast.
	 */
	private void getNotifications() {
		if (cd.isConnectingToInternet()) {
			if (isNotification) {
				Rest_Client.get().getUserNotifications(mPrefs.getAccessToken(), currentDateandTime, new Callback<PojoGetNotifications>() {
					@Override
					public void success(PojoGetNotifications pojoGetNotifications, Response response) {
						try {
							if (pojoGetNotifications.getResponse_code().equals("0")) {
								// The cache is updated even in edit mode, so setData can show the
								// new data once edit mode ends; only the on-screen list waits.
								mPrefs.storeNotificationList(pojoGetNotifications.getResponse_data().getNotifications());
								if (!editMode) {


									// Each server item is wrapped in a fresh row model, and the
									// tutorial rows are appended after them.
									List<NotificationModalClass> list = new ArrayList<NotificationModalClass>();
									for (int i = 0; i < pojoGetNotifications.getResponse_data().getNotifications().size(); i++) {
										NotificationModalClass item = new NotificationModalClass();
										item.setNotifics(pojoGetNotifications.getResponse_data().getNotifications().get(i));
										list.add(item);
									}
									mList.clear();
									mList.addAll(list);
									addExtraRows();
									lvNotificationList.onRefreshComplete();
									tvNoData.setVisibility(View.GONE);
									lvNotificationList.setVisibility(View.VISIBLE);
									// The first successful fetch creates the adapter; later
									// fetches refill it with the same mList.
									if (adapter == null) {
										adapter = new NotificationListAdapterWithSwipe(getActivity(), mList);
										lvNotificationList.setAdapter(adapter);
									} else {
										adapter.refill(mList);
									}

									// Only server items are counted, so tutorial rows never affect
									// the badge. For example, read values "0", "1", "0" give count
									// 2 and the badge shows "2"; when every item is read the badge
									// is hidden.
									count = 0;
									for (int i = 0; i < pojoGetNotifications.getResponse_data().getNotifications().size(); i++) {
										if (pojoGetNotifications.getResponse_data().getNotifications().get(i).getRead().equals("0")) {
											count++;
										}
									}
									if (count == 0) {
										MainActivity.tvNotificsCount.setVisibility(View.GONE);
									} else if (count > 0) {
										MainActivity.tvNotificsCount.setVisibility(View.VISIBLE);
										MainActivity.tvNotificsCount.setText(count + "");
									}
								}
							} else if (pojoGetNotifications.getResponse_code().equals("4")) {
								cd.loginExpiredDialog();
							} else {
								Toast.makeText(getActivity(), pojoGetNotifications.getResponse_message(), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached after success, error codes and caught exceptions alike, so the
						// dialog and refresh indicator end once a response arrives.
						mProgressDialog.dismiss();
						lvNotificationList.onRefreshComplete();

					}

					@Override
					public void failure(RetrofitError error) {
						mProgressDialog.dismiss();
						lvNotificationList.onRefreshComplete();
						cd.showRetrofitErrorToast();
					}
				});
			}
		} else {
			// Offline: the indicator and dialog stop at once and the user is asked to connect.
			lvNotificationList.onRefreshComplete();
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}
	}

	/**
	 * In normal mode an unread row is first marked read on the server, then the notification type
	 * picks what to open; TUT3 and unknown types open nothing. In edit mode the tap only toggles
	 * selection of server rows.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent i;
		SwipeLayout swipe;
		// the list has a pull-to-refresh header row
		int position = pos - 1;
		if (!editMode) {

			// markNotification is asynchronous, so the navigation below starts before the server
			// confirms the read.
			if (mList.get(position).getNotifics().getRead().equals("0")) {
				markNotification(mList.get(position).getNotifics().getId(), position);
			}

			if (mList.get(position).getNotifics().getType().equals("ALBUM_INVITE")) {
				i = new Intent(getActivity(), InfoLiveActivity.class);
				i.putExtra("CAPSULE_TYPE", "live");
				i.putExtra("SELECTED_CAPSULE_POSITION", -1);
				i.putExtra("CAPSULE_ID", mList.get(position).getNotifics().getRef_id());
				getActivity().startActivity(i);
			} else if (mList.get(position).getNotifics().getType().equals("FRIEND_INVITE")) {
				// Friend invites start no activity; the tap opens the swipe layout of the tapped
				// row view instead.
				swipe = (SwipeLayout) view.findViewById(adapter.getSwipeLayoutResourceId(position));
				swipe.open();
			} else if (mList.get(position).getNotifics().getType().equals("FRIEND_REQUEST_ACCEPT")) {
				i = new Intent(getActivity(), OtherProfileActivity.class);
				i.putExtra("friend_id", mList.get(position).getNotifics().getNotification_owner_id());
				getActivity().startActivity(i);
			} else if (mList.get(position).getNotifics().getType().equals("ALBUM_DELIVERED")) {
				// The delivered capsule is passed both as the ALBUM_ID extra and through the
				// application object, along with its name, and the saved capsule status is set
				// before the screen opens without a transition.
				i = new Intent(getActivity(), DeliveredCapsuleActivity.class);
				i.putExtra("ALBUM_ID", mList.get(position).getNotifics().getRef_id());
				mPrefs.saveCapsuleStatus(true);
				mGlobal.setDeliveredCapsuleName(mList.get(position).getNotifics().getAlbum_name());
				mGlobal.setDeliveredCapsuleId(mList.get(position).getNotifics().getRef_id());
				startActivity(i);
				getActivity().overridePendingTransition(0, 0);
			} else if (mList.get(position).getNotifics().getType().equals("COMMENT")) {
				// COMMENT and SLING_LIKE are handled identically: the album and reference ids go
				// through the application object rather than as intent extras.
				i = new Intent(getActivity(), CommentFromNotification.class);
				mGlobal.setCommentedAlbumId(mList.get(position).getNotifics().getA_id());
				mGlobal.setCommentedRefId(mList.get(position).getNotifics().getRef_id());
				startActivity(i);
				getActivity().overridePendingTransition(0, 0);
			} else if (mList.get(position).getNotifics().getType().equals("SLING_LIKE")) {
				i = new Intent(getActivity(), CommentFromNotification.class);
				mGlobal.setCommentedAlbumId(mList.get(position).getNotifics().getA_id());
				mGlobal.setCommentedRefId(mList.get(position).getNotifics().getRef_id());
				startActivity(i);
				getActivity().overridePendingTransition(0, 0);
			} else if (mList.get(position).getNotifics().getType().equals("TUT0")) {
				i = new Intent(getActivity(), PreviewActivity.class);
				i.putExtra("VIDEO_TUT", "y");
				startActivity(i);
				getActivity().overridePendingTransition(0, 0);
			} else if (mList.get(position).getNotifics().getType().equals("TUT1")) {
				// Sets the tutorial state in the application object before asking MainActivity to
				// switch to fragment 1; the cast needs MainActivity as the host activity.
				mGlobal.setCapsuleCreated(true);
				mGlobal.setIsTut("y");
				((MainActivity) getActivity()).selectFragment(1);
			} else if (mList.get(position).getNotifics().getType().equals("TUT2")) {
				mGlobal.setIsTut("y");
				((MainActivity) getActivity()).cameraTutorial();
			}
		} else {
			// Tutorial rows can never be selected, so they are never sent for deletion; the
			// adapter is refilled either way to redraw the row.
			if (!mList.get(position).getNotifics().getType().equals("TUT0")
					&& !mList.get(position).getNotifics().getType().equals("TUT1")
					&& !mList.get(position).getNotifics().getType().equals("TUT2")
					&& !mList.get(position).getNotifics().getType().equals("TUT3")) {
				mList.get(position).setSelected(!mList.get(position).isSelected());
			}
			adapter.refill(mList);

		}
	}

	/**
	 * Marks one notification read on the server. On success the static flag makes the next
	 * onResume refetch, and the row gets read "1" so it redraws as read at once. The row is found
	 * by the position captured at tap time.
	 */
	public void markNotification(String notifId, final int position) {
		if (cd.isConnectingToInternet()) {
			Rest_Client.get().markNotification(mPrefs.getAccessToken(), notifId, new Callback<PojoLogin>() {
				@Override
				public void success(PojoLogin pojoLogin, Response response) {
					try {
						if (pojoLogin.getResponse_code().equals("0")) {
							flag = true;
							mList.get(position).getNotifics().setRead("1");
							adapter.rowsChanged();
						} else if (pojoLogin.getResponse_code().equals("4")) {
							cd.loginExpiredDialog();
						} else {
							Toast.makeText(getActivity(), pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The dialog is dismissed on each path, although a tap alone does not show it.
					mProgressDialog.dismiss();
				}

				@Override
				public void failure(RetrofitError error) {
					cd.showRetrofitErrorToast();
					Log.e("NotificationFailure", error.toString());
					mProgressDialog.dismiss();
				}
			});
		} else {
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops later fetches, pull-to-refresh included, until the fragment resumes.
		isNotification = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isNotification = true;
		// Redraws from the cache with a new adapter on every resume, then refetches only if a row
		// was marked read since the flag was last cleared.
		setData();
		if (flag) {
			flag = false;
			getNotifications();
		}
	}

	/**
	 * Starts a thread whose only work is posting setData back to the UI thread, so setData itself
	 * still runs on the main thread.
	 */
	private void runInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setData();
					}
				});
			}
		}).start();
	}

	/**
	 * Rebuilds mList from the preferences cache with every row unselected, adds the tutorial rows
	 * and attaches a new adapter. Skipped in edit mode to keep the user's selections. With an
	 * empty cache the list holds just the four tutorial rows.
	 */
	private void setData() {
		if (!editMode) {
			List<NotificationModalClass> list = new ArrayList<NotificationModalClass>();
			for (int i = 0; i < mPrefs.returnNotificationList().size(); i++) {
				NotificationModalClass item = new NotificationModalClass();
				item.setNotifics(mPrefs.returnNotificationList().get(i));
				item.setSelected(false);
				list.add(item);
			}
			mList.clear();
			mList.addAll(list);
			addExtraRows();
			tvNoData.setVisibility(View.GONE);
			lvNotificationList.setVisibility(View.VISIBLE);
			adapter = new NotificationListAdapterWithSwipe(getActivity(), mList);
			lvNotificationList.setAdapter(adapter);
		}
	}

	// appends the four local tutorial rows after the server notifications
	private void addExtraRows() {

		// Every tutorial row has read "1", an empty date and thumbnail, and its text from string
		// resources; its type, TUT0 to TUT3, is what onItemClick and edit mode test for.
		for (int i = 0; i < 4; i++) {
			NotificationModalClass object = new NotificationModalClass();
			PojoNotificationList item = new PojoNotificationList();
			if (i == 0) {
				item.setRead("1");
				item.setType("TUT0");
				item.setDatetime("");
				item.setNotification_owner_thumb_url("");
				item.setDescription(getActivity().getResources().getString(R.string.watchCapsuleTut));
			} else if (i == 1) {
				item.setRead("1");
				item.setType("TUT1");
				item.setDatetime("");
				item.setNotification_owner_thumb_url("");
				item.setDescription(getActivity().getResources().getString(R.string.createCapsuleTut));
			} else if (i == 2) {
				item.setRead("1");
				item.setType("TUT2");
				item.setDatetime("");
				item.setNotification_owner_thumb_url("");
				item.setDescription(getActivity().getResources().getString(R.string.photoTut));
			} else if (i == 3) {
				item.setRead("1");
				item.setType("TUT3");
				item.setDatetime("");
				item.setNotification_owner_thumb_url("");
				item.setDescription(getActivity().getResources().getString(R.string.welcomeText));
			}
			object.setNotifics(item);
			object.setSelected(false);
			mList.add(object);
		}
	}

	/**
	 * Edit preselects rows, Cancel clears selections, and Delete sends the selected ids. Edit and
	 * Cancel also swap which labels are visible and turn pull-to-refresh off and back on.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvEdit:
				tvEdit.setVisibility(View.GONE);
				tvCancel.setVisibility(View.VISIBLE);
				tvDelete.setVisibility(View.VISIBLE);
				editMode = true;
				lvNotificationList.setMode(PullToRefreshBase.Mode.DISABLED);
				List<NotificationModalClass> list = new ArrayList<NotificationModalClass>();
				// Entering edit mode selects every row whose id is not "0" and whose type is not a
				// tutorial, so pressing Delete at once sends all of their ids.
				for (NotificationModalClass item : mList) {
					if (!item.getNotifics().getId().equals("0")) {
						if (!item.getNotifics().getType().equals("TUT0") && !item.getNotifics().getType().equals("TUT1") && !item.getNotifics().getType().equals("TUT2") && !item.getNotifics().getType().equals("TUT3")) {
							item.setSelected(true);
						}
					}
					list.add(item);
				}
				mList.clear();
				mList.addAll(list);
				adapter.refill(mList);
				break;
			case R.id.tvCancel:
				tvEdit.setVisibility(View.VISIBLE);
				tvCancel.setVisibility(View.GONE);
				tvDelete.setVisibility(View.GONE);
				editMode = false;
				lvNotificationList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// The same row objects are kept; only their selection is cleared before the
				// adapter is refilled.
				List<NotificationModalClass> templist = new ArrayList<NotificationModalClass>();
				for (NotificationModalClass item : mList) {
					item.setSelected(false);
					templist.add(item);
				}
				mList.clear();
				mList.addAll(templist);
				adapter.refill(mList);
				break;
			case R.id.tvDelete:
				// Builds the id list in mList order; for example, selected ids 12 and 15 become
				// "12,15". An empty result means nothing was selected, so no request is made.
				String commaSepratedId = "";
				List<NotificationModalClass> removelist = new ArrayList<NotificationModalClass>();
				for (NotificationModalClass item : mList) {
					if (item.isSelected()) {
						removelist.add(item);
						if (commaSepratedId.equals("")) {
							commaSepratedId = item.getNotifics().getId();
						} else {
							commaSepratedId += "," + item.getNotifics().getId();
						}
					}
				}
				if (commaSepratedId.equals("")) {
					Toast.makeText(getActivity(), "No notification selected", Toast.LENGTH_SHORT).show();
				} else {
					mProgressDialog.show();
					deleteNotification(commaSepratedId, removelist);
				}
				break;

		}
	}

	/**
	 * Deletes the comma-separated ids on the server. Only on success are the collected rows
	 * removed from mList and edit mode left, as Cancel does; on error codes or failure the rows
	 * and edit mode stay as they were.
	 */
	private void deleteNotification(String notifId, final List<NotificationModalClass> removelist) {
		if (cd.isConnectingToInternet()) {
			Rest_Client.get().deleteNotification(mPrefs.getAccessToken(), notifId, new Callback<PojoLogin>() {
				@Override
				public void success(PojoLogin pojoLogin, Response response) {
					try {
						if (pojoLogin.getResponse_code().equals("0")) {
							mList.removeAll(removelist);
							// The cache and the badge follow the remaining rows; tutorial rows always
							// have read "1" and so never add to it.
							adapter.rowsChanged();
							tvEdit.setVisibility(View.VISIBLE);
							tvCancel.setVisibility(View.GONE);
							tvDelete.setVisibility(View.GONE);
							editMode = false;
							lvNotificationList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							List<NotificationModalClass> templist = new ArrayList<NotificationModalClass>();
							for (NotificationModalClass item : mList) {
								item.setSelected(false);
								templist.add(item);
							}
							mList.clear();
							mList.addAll(templist);
							adapter.refill(mList);
						} else if (pojoLogin.getResponse_code().equals("4")) {
							cd.loginExpiredDialog();
						} else {
							Toast.makeText(getActivity(), pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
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

}
