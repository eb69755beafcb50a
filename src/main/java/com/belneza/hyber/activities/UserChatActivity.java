/*
 * Shows a chat with one friend: it loads the conversation from the server, then polls every 2000
 * ms for newer messages, puts older ones in front on pull-to-refresh and posts typed messages. All
 * three loaders post a token, the friend id, a message id and the time zone offset in seconds.
 * They differ in the id: the initial and polling loads send lastMessageId, and the earlier-page
 * load sends the oldest loaded mid. mList is the one list the adapter shows; each load changes it
 * and then binds or refills the adapter. The initial load's callback starts the poll chain in most
 * outcomes, and the chain runs while isChatActivity stays true.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.UserChatAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.MessageListItem;
import com.belneza.hyber.web.pojo.PojoGetUserMessage;
import com.belneza.hyber.web.pojo.PojoLogin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class UserChatActivity extends Activity implements View.OnClickListener {

	private TextView tvBack, tvHeader, tvSend;
	private ImageView ivInfo;
	private ListView lvChat;
	private EditText etComment;
	private UserChatAdapter mAdapter;

	/**
	 * lastMessageId is the id the polling request sends. It is "0" before the first load, then the
	 * mid of the newest message received, or "1" when the initial load returns none.
	 */
	private String friendName = "", lastMessageId = "0";
	/**
	 * Static, so the id is shared by every instance of this class and keeps whatever an onCreate
	 * with extras stored last.
	 */
	public static String friendId = "";
	private List<MessageListItem> mList = new ArrayList<MessageListItem>();

	private ConnectionDetector cd;
	private MyPreferences mPrefs;
	private TransparentProgressDialog mProgressDialog;
	private Handler pollingHandler;
	private AlertDialog myAlert;
	/**
	 * Gates both poll ticks and FetchMessages' handling of responses; set false on tvBack and in
	 * onDestroy.
	 */
	private boolean isChatActivity;
	private SwipeRefreshLayout swipe;
	/**
	 * Text of the message being sent, held from the send click until a success reply empties it.
	 */
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_chat);

		if (getIntent().getExtras() != null) {
			friendId = getIntent().getStringExtra("FRIEND_ID");
			friendName = getIntent().getStringExtra("FRIEND_NAME");
		}

		initialise();
		setListener();

		// The dialog stays up until getInitialMessages' callback or offline branch dismisses it.
		mProgressDialog.show();
		getInitialMessages();
	}

	private void initialise() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvSend = (TextView) findViewById(R.id.tvSend);
		ivInfo = (ImageView) findViewById(R.id.ivInfo);
		lvChat = (ListView) findViewById(R.id.lvChat);
		etComment = (EditText) findViewById(R.id.etComment);

		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipe.setEnabled(true);

		swipe.setColorScheme(android.R.color.holo_red_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);

		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipe.setRefreshing(true);
				getEarlierMessages();
			}
		});

		tvHeader.setText(friendName);
		isChatActivity = true;
		mPrefs = new MyPreferences(this);
		cd = new ConnectionDetector(this);
		mProgressDialog = new TransparentProgressDialog(this);
		pollingHandler = new Handler();
		// myAlert is built once here and reused by FetchMessages, so it must exist before the
		// first poll tick.
		myAlert = showNoInternetDialog();

		lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Swipe is enabled only while the list sits at its very top, so pulling down
				// elsewhere scrolls the list instead of loading earlier messages; a list with no
				// children leaves it disabled.
				boolean enable = false;
				if (lvChat != null && lvChat.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = firstVisibleItem == 0;
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = lvChat.getChildAt(0).getTop() == 0;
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

		ivInfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvBack:
			super.onBackPressed();
			// Clearing the flag makes any pending poll tick do nothing.
			isChatActivity = false;
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.tvSend:
			// addSendMessage reads etComment, so it must run before the field is cleared. The text
			// is copied into message first because sendMessage reads only that field.
			if (!etComment.getText().toString().trim().equals("")) {
				addSendMessage();
				message = etComment.getText().toString();
				etComment.setText("");
				sendMessage();
			}
			break;
		}
	}

	/**
	 * Loads the first page with lastMessageId and replaces the whole of mList with it.
	 */
	private void getInitialMessages() {
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		// TimeZone.getOffset gives milliseconds, including daylight saving at this instant;
		// dividing by 1000 sends seconds, e.g. UTC+05:30 gives 19800000 / 1000 = 19800.
		int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
		data.addPart("friend_id", new TypedString(friendId));
		data.addPart("id", new TypedString(lastMessageId));
		data.addPart("zone", new TypedString(String.valueOf(offsetFromUtc)));

		if (cd.isConnectingToInternet())
			Rest_Client.get().getUserMessages(data, new Callback<PojoGetUserMessage>() {

				@Override
				public void success(PojoGetUserMessage pojoGetUserMessage, Response response) {

					try {
						if (pojoGetUserMessage.getResponse_code().equals("0")) {

							// An empty first page sets "1" rather than keeping "0", so later polls
							// send id 1.
							if (pojoGetUserMessage.getMessages().size() == 0) {
								lastMessageId = "1";
							} else {
								lastMessageId = pojoGetUserMessage.getMessages().get(pojoGetUserMessage.getMessages().size() - 1).getMid();
							}

							mList.clear();
							mList.addAll(pojoGetUserMessage.getMessages());
							mAdapter = new UserChatAdapter(UserChatActivity.this, mList);
							lvChat.setAdapter(mAdapter);
							// Selecting the last index scrolls to the newest message.
							lvChat.setSelection(mList.size() - 1);

							HandlePolling();

						} else if (pojoGetUserMessage.getResponse_code().equals("4")) {
							// No HandlePolling here, and no tick is pending yet, so an expired
							// login ends polling before it starts.
							cd.loginExpiredDialog();
						} else {
							Toast.makeText(UserChatActivity.this, pojoGetUserMessage.getResponse_message(), Toast.LENGTH_SHORT).show();
							// polling from id "0" loads the first batch once the server answers
							HandlePolling();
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
					// A failed first load still starts polling, whose first round with messages
					// can fill the list.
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
		// nothing loaded yet, so there is no oldest message to page back from
		if (mList.isEmpty()) {
			swipe.setRefreshing(false);
			return;
		}

		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;

		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
		data.addPart("friend_id", new TypedString(friendId));
		// Pages back from the oldest loaded message, which is mList's first element.
		data.addPart("id", new TypedString(mList.get(0).getMid()));
		data.addPart("zone", new TypedString(String.valueOf(offsetFromUtc)));

		if (cd.isConnectingToInternet())
			Rest_Client.get().getEarlierMessages(data, new Callback<PojoGetUserMessage>() {

				@Override
				public void success(PojoGetUserMessage pojoGetUserMessage, Response response) {

					try {
						if (pojoGetUserMessage.getResponse_code().equals("0")) {

							List<MessageListItem> previousMessagesList = new ArrayList<MessageListItem>();

							if (pojoGetUserMessage.getMessages().size() > 0) {
								// Earlier batch first, then the current items, so the new page
								// goes in front.
								previousMessagesList.addAll(pojoGetUserMessage.getMessages());

								for (MessageListItem item : mList)
									previousMessagesList.add(item);

								mList.clear();
								mList.addAll(previousMessagesList);
								mAdapter.refill(mList);
								// Keeps the reader near where they were: with 10 loaded and 5
								// fetched, the list has 15 items and index 4 is selected. That is
								// the newest of the earlier batch, just above the old first
								// message.
								lvChat.setSelection(pojoGetUserMessage.getMessages().size() - 1);
								swipe.setRefreshing(false);
							} else {
								swipe.setRefreshing(false);
								// No older messages, so pull-to-refresh is switched off, though
								// the scroll listener sets it again on its next onScroll call.
								swipe.setEnabled(false);
							}

							// Polling kept waiting while the swipe was refreshing; this moves its
							// pending tick on, so one poll chain goes on.
							HandlePolling();

						} else if (pojoGetUserMessage.getResponse_code().equals("4")) {
							cd.loginExpiredDialog();
						} else {
							Toast.makeText(UserChatActivity.this, pojoGetUserMessage.getResponse_message(), Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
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

	/**
	 * One polling round: fetches with lastMessageId and appends whatever comes back to mList.
	 */
	private void FetchMessages() {

		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;

		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
		data.addPart("friend_id", new TypedString(friendId));
		data.addPart("id", new TypedString(lastMessageId));
		data.addPart("zone", new TypedString(String.valueOf(offsetFromUtc)));

		if (cd.isConnectingToInternet())
			Rest_Client.get().getUserMessages(data, new Callback<PojoGetUserMessage>() {

				@Override
				public void success(PojoGetUserMessage pojoGetUserMessage, Response response) {

					try {

						// Responses that arrive after the screen is left are dropped, but
						// HandlePolling below still runs; its tick then does nothing since the
						// flag is false.
						if (isChatActivity) {

							if (pojoGetUserMessage.getResponse_code().equals("0")) {

								if (pojoGetUserMessage.getMessages().size() > 0) {
									// The newest mid becomes the id the next poll sends.
									lastMessageId = pojoGetUserMessage.getMessages().get(pojoGetUserMessage.getMessages().size() - 1).getMid();

									for (MessageListItem item : pojoGetUserMessage.getMessages())
										mList.add(item);

									// The adapter is still null when the initial load bound none,
									// e.g. after its failure or offline branch, so the first poll
									// with messages binds it here.
									if (mAdapter == null) {
										mAdapter = new UserChatAdapter(UserChatActivity.this, mList);
										lvChat.setAdapter(mAdapter);
									}
									mAdapter.refill(mList);
									lvChat.setSelection(mList.size() - 1);
								}

							} else if (pojoGetUserMessage.getResponse_code().equals("4")) {
								// Unlike the initial load, polling carries on after this, since
								// HandlePolling runs after every success.
								cd.loginExpiredDialog();
							} else {
								Toast.makeText(UserChatActivity.this, pojoGetUserMessage.getResponse_message(), Toast.LENGTH_SHORT).show();
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					HandlePolling();
					mProgressDialog.dismiss();
				}

				@Override
				public void failure(RetrofitError error) {
					cd.showRetrofitErrorToast();
					mProgressDialog.dismiss();
					HandlePolling();
				}
			});

		else {
			mProgressDialog.dismiss();

			// The dialog is reused and shown only when hidden, so an offline stretch of polls
			// every 2000 ms keeps one dialog up rather than stacking them.
			if (myAlert != null && !myAlert.isShowing())
				myAlert.show();

			HandlePolling();
		}

	}

	/**
	 * Schedules one poll 2000 ms out, in place of any tick still pending; each FetchMessages
	 * outcome (success, failure, offline) calls this again, so polling is a self-renewing chain
	 * rather than a fixed timer. While a pull-to-refresh is in progress the tick waits another
	 * 2000 ms; after leaving the screen it schedules no further poll, so the chain stops there.
	 */
	private void HandlePolling() {
		pollingHandler.removeCallbacksAndMessages(null);
		pollingHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isChatActivity) {
					if (!swipe.isRefreshing())
						FetchMessages();
					else
						HandlePolling();
				}
			}
		}, 2000);
	}

	/**
	 * Posts the held text; it schedules no poll and does not touch mList.
	 */
	private void sendMessage() {
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
		data.addPart("friend_id", new TypedString(friendId));
		data.addPart("message", new TypedString(message));
		data.addPart("type", new TypedString("1"));
		data.addPart("who", new TypedString("1"));
		data.addPart("username", new TypedString(mPrefs.getUserData().getUsername()));
		data.addPart("zone", new TypedString(String.valueOf(offsetFromUtc)));

		if (cd.isConnectingToInternet())
			Rest_Client.get().sendMessage(data, new Callback<PojoLogin>() {
				@Override
				public void success(PojoLogin pojoLogin, Response response) {
					try {

						if (pojoLogin.getResponse_code().equals("0")) {
							// The message is already shown through addSendMessage's local copy, so
							// the reply only clears the held text or reports a problem.
							message = "";
						} else if (pojoLogin.getResponse_code().equals("4")) {
							cd.loginExpiredDialog();
						} else {
							Toast.makeText(UserChatActivity.this, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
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

		else {
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}

	}

	private void addSendMessage() {
		// The pattern gives month-day-year and 24-hour time, in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		String dateString = sdf.format(new Date());

		// No mid is set and lastMessageId is left alone, so polling still sends the id of the last
		// server message.
		MessageListItem message = new MessageListItem();
		message.setMessage(etComment.getText().toString());
		message.setCreated_on(dateString);
		message.setType("1");
		mList.add(message);

		if (mAdapter == null) {
			mAdapter = new UserChatAdapter(this, mList);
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
		// Only restores the flag; nothing is scheduled here, so polling goes on only through a
		// tick that is still pending.
		isChatActivity = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving by the Back key ends polling as tvBack does.
		isChatActivity = false;
		// Removing queued ticks stops the chain, but a request already in flight can still post
		// one tick from its callback, which the false flag turns into a no-op.
		pollingHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Builds but does not show the dialog; it can't be cancelled by Back or an outside touch, so
	 * the user must press Ok.
	 */
	public AlertDialog showNoInternetDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Hyber Offline");
		alertDialog.setCancelable(false);
		// Setting Dialog Message
		alertDialog.setMessage("Please check your internet connection.");

		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Returns null when there is no application context; FetchMessages checks for null before
		// showing it.
		return getApplicationContext() != null ? alertDialog.create() : null;
	}
}
