/*
 * Runs a group chat screen that loads messages once, keeps polling for new ones and pages in older
 * ones on pull-to-refresh. onCreate reads GROUP_ID and GROUP_NAME, shows the progress dialog and
 * calls getInitialMessages. That call starts HandlePolling, which posts FetchMessages every two
 * seconds through a single Handler. Each fetch reschedules itself and appends messages newer than
 * lastMessageId. getEarlierMessages sends the oldest loaded mid and prepends what comes back.
 * Sending first adds a local item through addSendMessage, then posts it through sendMessage. All
 * callbacks share mList, mAdapter and lastMessageId, and isChatActivity together with
 * pollingHandler ends the loop.
 */
package com.belneza.hyber.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.GroupChatAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.MessageListItem;
import com.belneza.hyber.web.pojo.PojoGetUserMessage;
import com.belneza.hyber.web.pojo.PojoLogin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class GroupChatActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Static, so every instance shares it and it is readable from outside; each onCreate with
	 * extras overwrites it.
	 */
	public static String groupId = "";
	private MyPreferences mPrefs;
	private TextView tvBack, tvHeader, tvSend;
	/**
	 * lastMessageId starts at "0". It is sent as "id" so the server returns messages after it, and
	 * it advances to the newest mid on each load.
	 */
	private String groupName = "", lastMessageId = "0";
	private EditText etComment;
	private AlertDialog myAlertDialog;
	private ListView lvChat;
	private GroupChatAdapter mAdapter;
	private ConnectionDetector cd;
	private List<MessageListItem> mList = new ArrayList<MessageListItem>();
	/**
	 * Holds the typed text between onClick and sendMessage; cleared only when the server answers
	 * code "0".
	 */
	private String message = "";
	/**
	 * Gates both the polling runnable and the handling of fetch results; set false on tvBack and
	 * onDestroy.
	 */
	private boolean isChatActivity;
	private TransparentProgressDialog mProgressDialog;
	private SwipeRefreshLayout swipe;
	/**
	 * One handler for all polling: HandlePolling empties its queue before posting, so at most one
	 * poll is pending.
	 */
	private Handler pollingHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat);

		if (getIntent().getExtras() != null) {
			groupId = getIntent().getStringExtra("GROUP_ID");
			groupName = getIntent().getStringExtra("GROUP_NAME");
		}
		initialise();
		setListener();
		// Every path of getInitialMessages dismisses this dialog, including the offline path.
		mProgressDialog.show();
		getInitialMessages();
	}

	private void initialise() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvSend = (TextView) findViewById(R.id.tvSend);
		lvChat = (ListView) findViewById(R.id.lvChat);
		etComment = (EditText) findViewById(R.id.etComment);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);

		/* to load more data */
		swipe.setEnabled(true);
		swipe.setColorScheme(android.R.color.holo_red_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While refreshing is true, the polling runnable defers FetchMessages instead of
				// running it.
				swipe.setRefreshing(true);
				getEarlierMessages();
			}
		});
		tvHeader.setText(groupName);
		isChatActivity = true;
		mPrefs = new MyPreferences(this);
		cd = new ConnectionDetector(this);
		mProgressDialog = new TransparentProgressDialog(this);
		myAlertDialog = showNoInternetDialog();

		lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The pull gesture is allowed only at the very top: item 0 first and its top at
				// pixel 0. Scrolled down by one row, firstVisibleItem is 1, so the gesture is
				// disabled and cannot clash with scrolling.
				boolean enable = false;
				if (lvChat != null && lvChat.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = firstVisibleItem == 0;
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = lvChat.getChildAt(0)
							.getTop() == 0;
					// enabling or disabling the refresh layout
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				swipe.setEnabled(enable);
			}
		});

	}

	private void setListener() {
		tvBack.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			super.onBackPressed();
			// Clearing the flag makes the next polling run stop rescheduling.
			isChatActivity = false;
			finish();
			overridePendingTransition(0, 0);

			break;

		case R.id.tvSend:
			// Input that is empty after trimming is ignored.
			if (!etComment.getText().toString().trim().equals("")) {
				// addSendMessage reads etComment, so it must run before the field is cleared;
				// message is captured before setText("") for the same reason.
				addSendMessage();
				message = etComment.getText().toString();
				etComment.setText("");
				sendMessage();
			}
			break;
		default:
			break;
		}
	}

	private void getInitialMessages() {
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		// getOffset gives milliseconds, including daylight saving, for the current instant;
		// dividing by 1000 gives seconds. For example, UTC+5:30 gives 19800000 / 1000 = 19800,
		// sent as "zone".
		int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;

		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH",
				new TypedString(mPrefs.getAccessToken()));
		data.addPart("friend_id", new TypedString(groupId));
		data.addPart("id",
				new TypedString(lastMessageId));
		data.addPart("zone",
				new TypedString(String.valueOf(offsetFromUtc)));
		if (cd.isConnectingToInternet())
			Rest_Client.get().getGroupMessages(data,
					new Callback<PojoGetUserMessage>() {

						@Override
						public void success(PojoGetUserMessage pojoGetUserMessage,
								Response response) {
							try {
								// Code "0" is success, "4" shows the login-expired dialog, and any
								// other code shows the server's message.
								if (pojoGetUserMessage.getResponse_code().equals("0")) {
									if (pojoGetUserMessage.getMessages().size() == 0) {
										// An empty first load sets lastMessageId to "1"; otherwise
										// polling continues from the mid of the last message
										// returned.
										lastMessageId = "1";
									} else {
										lastMessageId = pojoGetUserMessage.getMessages()
												.get(pojoGetUserMessage
														.getMessages().size() - 1).getMid();
									}
									mList.clear();
									mList.addAll(pojoGetUserMessage.getMessages());
									mAdapter = new GroupChatAdapter(GroupChatActivity.this,
											mList);
									lvChat.setAdapter(mAdapter);
									lvChat.setSelection(mList.size() - 1);
									// Polling starts after the first load; after an error or
									// without a connection it starts too, and polling from id
									// "0" loads the first batch once the server answers.
									HandlePolling();
								} else if (pojoGetUserMessage.getResponse_code().equals("4"))
									cd.loginExpiredDialog();
								else {
									Toast.makeText(GroupChatActivity.this,
											pojoGetUserMessage.getResponse_message(),
											Toast.LENGTH_SHORT).show();
									HandlePolling();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							mProgressDialog.dismiss();
						}

						@Override
						public void failure(RetrofitError error) {
							// Even after a failure, polling starts so the screen keeps trying.
							cd.showRetrofitErrorToast();
							mProgressDialog.dismiss();
							HandlePolling();
						}
					});
		else {
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
			HandlePolling();
		}

	}

	private void getEarlierMessages() {
		if (mList.isEmpty()) {
			// nothing loaded yet, so there is no oldest message to page from
			swipe.setRefreshing(false);
			return;
		}
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;

		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH",
				new TypedString(mPrefs.getAccessToken()));
		data.addPart("friend_id", new TypedString(groupId));
		// The mid of the oldest loaded message is sent, so the server returns messages before it.
		data.addPart("id", new TypedString(mList.get(0)
				.getMid()));
		data.addPart("zone",
				new TypedString(String.valueOf(offsetFromUtc)));
		if (cd.isConnectingToInternet())
			Rest_Client.get().getEarlierMessages(data,
					new Callback<PojoGetUserMessage>() {

						@Override
						public void success(PojoGetUserMessage pojoGetUserMessage,
								Response response) {
							try {
								if (pojoGetUserMessage.getResponse_code().equals("0")) {
									List<MessageListItem> previousMessagesList = new ArrayList<MessageListItem>();

									if (pojoGetUserMessage.getMessages().size() > 0) {
										// Older messages go first, then the existing ones: mList
										// [m5, m6] with a response of [m3, m4] becomes [m3, m4,
										// m5, m6]. The selection of index 1 then keeps the view at
										// the join.
										previousMessagesList.addAll(pojoGetUserMessage
												.getMessages());
										for (MessageListItem item : mList) {
											previousMessagesList.add(item);
										}

										mList.clear();
										mList.addAll(previousMessagesList);
										mAdapter.refill(mList);
										lvChat.setSelection(pojoGetUserMessage.getMessages()
												.size() - 1);
										swipe.setRefreshing(false);
									} else {
										swipe.setRefreshing(false);
										// This disable lasts only until the next scroll event,
										// because onScroll sets the enabled state again.
										swipe.setEnabled(false); // no data to
										// be loaded
									}
									// Each successful earlier-page load moves the pending poll
									// on; the loop stays one.
									HandlePolling();
								} else if (pojoGetUserMessage.getResponse_code().equals("4"))
									cd.loginExpiredDialog();
								else
									Toast.makeText(GroupChatActivity.this,
											pojoGetUserMessage.getResponse_message(),
											Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Clears the spinner on every success path, including code "4", other
							// codes and a caught exception.
							swipe.setRefreshing(false);
							mProgressDialog.dismiss();
						}

						@Override
						public void failure(RetrofitError error) {
							cd.showRetrofitErrorToast();
							swipe.setRefreshing(false);
							mProgressDialog.dismiss();
						}
					});
		else {
			mProgressDialog.dismiss();
			swipe.setRefreshing(false);
			cd.showNoInternetDialog();
		}

	}

	private void FetchMessages() {
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;

		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH",
				new TypedString(mPrefs.getAccessToken()));
		data.addPart("friend_id", new TypedString(groupId));
		data.addPart("id",
				new TypedString(lastMessageId));
		data.addPart("zone",
				new TypedString(String.valueOf(offsetFromUtc)));
		if (cd.isConnectingToInternet())
			Rest_Client.get().getGroupMessages(data,
					new Callback<PojoGetUserMessage>() {

						@Override
						public void success(PojoGetUserMessage pojoGetUserMessage,
								Response response) {
							try {
								// Results that arrive after leaving the screen are dropped without
								// touching mList.
								if (isChatActivity) {
									if (pojoGetUserMessage.getResponse_code().equals("0")) {
										if (pojoGetUserMessage.getMessages().size() > 0) {
											// Moving to the newest mid makes the next poll ask
											// only for messages after it.
											lastMessageId = pojoGetUserMessage.getMessages()
													.get(pojoGetUserMessage
															.getMessages().size() - 1)
													.getMid();
											for (MessageListItem item : pojoGetUserMessage
													.getMessages()) {
												mList.add(item);
											}
											// mAdapter is still null if the initial load failed or
											// ran offline, so the first poll with data creates it.
											if (mAdapter == null) {
												mAdapter = new GroupChatAdapter(GroupChatActivity.this, mList);
												lvChat.setAdapter(mAdapter);
											}
											mAdapter.refill(mList);
											lvChat.setSelection(mList.size() - 1);
										}

									} else if (pojoGetUserMessage.getResponse_code().equals("4"))
										cd.loginExpiredDialog();
									else
										Toast.makeText(GroupChatActivity.this,
												pojoGetUserMessage.getResponse_message(),
												Toast.LENGTH_SHORT).show();

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Each outcome schedules the next poll; the loop ends only in the
							// runnable, once isChatActivity is false.
							HandlePolling();
							mProgressDialog.dismiss();
						}

						@Override
						public void failure(RetrofitError error) {
							cd.showRetrofitErrorToast();
							HandlePolling();
							mProgressDialog.dismiss();
						}
					});
		else {
			mProgressDialog.dismiss();
			HandlePolling();
			// Reuses the dialog built in initialise and shows it only when it is not already
			// showing, so polls every two seconds while offline do not stack dialogs.
			if (myAlertDialog != null && !myAlertDialog.isShowing())
				myAlertDialog.show();
		}

	}

	/**
	 * Schedules the next poll for new messages in two seconds, in place of any poll still pending.
	 */
	private void HandlePolling() {
		// A null token removes every pending callback and message on this handler.
		pollingHandler.removeCallbacksAndMessages(null);
		pollingHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Put off during an earlier-messages refresh so both calls do not change mList at
				// once; after leaving the screen the loop ends here.
				if (isChatActivity && !swipe.isRefreshing())
					FetchMessages();
				else if (isChatActivity)
					HandlePolling();
			}
		}, 2 * 1000);
	}

	private void sendMessage() {
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH",
				new TypedString(mPrefs.getAccessToken()));
		data.addPart("friend_id", new TypedString(groupId));
		data.addPart("message", new TypedString(message));
		data.addPart("type", new TypedString("1"));
		data.addPart("who", new TypedString("2"));
		// The sender's username comes from the stored user data.
		data.addPart("username", new TypedString(mPrefs
				.getUserData().getUsername()));
		data.addPart("zone",
				new TypedString(String.valueOf(offsetFromUtc)));

		if (cd.isConnectingToInternet())
			Rest_Client.get().sendMessage(data, new Callback<PojoLogin>() {

				@Override
				public void success(PojoLogin pojoLogin, Response response) {
					try {
						if (pojoLogin.getResponse_code().equals("0")) {
							// The local item added by addSendMessage stays in the list whatever
							// the outcome.
							message = "";
						} else if (pojoLogin.getResponse_code().equals("4"))
							cd.loginExpiredDialog();
						else
							Toast.makeText(GroupChatActivity.this, pojoLogin.getResponse_message(),
									Toast.LENGTH_SHORT).show();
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
		else {
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}
	}

	/**
	 * Shows the typed message in the list right away, before the server confirms it.
	 */
	private void addSendMessage() {
		Calendar c = Calendar.getInstance();
		Long tsLong = System.currentTimeMillis();
		// Formats the current time in the device time zone as month-day-year with a 24-hour clock.
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(
				"MM-dd-yyyy HH:mm:ss");
		String date = df.format(tsLong);
		MessageListItem message = new MessageListItem();
		message.setMessage(etComment.getText().toString());
		message.setCreated_on(date);
		message.setType("1");
		// Marks the item with the current user's id and type "1" before the server has answered.
		message.setId(mPrefs.getUserData().getId());
		mList.add(message);
		// The adapter is created here when the user sends before any messages have loaded.
		if (mAdapter == null) {
			mAdapter = new GroupChatAdapter(GroupChatActivity.this, mList);
			lvChat.setAdapter(mAdapter);
			lvChat.setSelection(mList.size() - 1);
		} else {
			mAdapter.refill(mList);
			lvChat.setSelection(mList.size() - 1);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only sets the flag again; no poll is scheduled here.
		isChatActivity = true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving by the Back key ends polling as tvBack does.
		isChatActivity = false;
		// Drops any pending poll so no callback runs against the destroyed screen.
		pollingHandler.removeCallbacksAndMessages(null);
	}

	public AlertDialog showNoInternetDialog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Hyber Offline");
		alertDialog.setCancelable(false);
		alertDialog.setMessage("Please check your internet connection.");
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Returns null when there is no application context; FetchMessages checks for null before
		// showing it.
		return getApplicationContext() != null ? alertDialog.create() : null;

	}
}
