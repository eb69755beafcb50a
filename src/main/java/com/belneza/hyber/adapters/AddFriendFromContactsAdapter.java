/*
 * Shows contacts as a list, one row per UserProfile, with letter headers, a status icon and a
 * tappable name. Tapping the name either opens an SMS or email invite, or sends a friend request
 * to the server. The constructor stores the same list as both the shown list and the filter
 * source. The inner filter builds a new list of matching names from the source and swaps it in as
 * the shown list, so getCount, getView and getPositionForSection all work on the filtered rows.
 * The server request path shows the progress dialog before inviteFriend, and each of its outcomes
 * dismisses it.
 */
package com.belneza.hyber.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.phone.UserProfile;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddFriendFromContactsAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Rows currently shown; the filter replaces this with its result list, while stringArrayFilter
	 * keeps the constructor's list as the source every filter pass searches.
	 */
	private ArrayList<UserProfile> stringArray = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> stringArrayFilter = new ArrayList<UserProfile>();

	/**
	 * Single-letter pattern that decides whether a name's first character gets its own letter
	 * header or falls under '#'.
	 */
	private String strRegExpr = "[a-zA-Z]";

	private Context context;
	private ConnectionDetector cd;
	private MyPreferences mPrefs;
	private TransparentProgressDialog mProgressDialog;

	/**
	 * Text of the SMS and email invites; the SMS body joins subject and message with a newline.
	 */
	private String subject = "Download Hyber!";
	private String message = "iOS: http://itunes.apple.com/app/hyber/id922982158?mt=8\nAndroid: https://play.google.com/store/apps/details?id=com.belneza.hyber";

	private ItemFilter mFilter = new ItemFilter();

	public AddFriendFromContactsAdapter(Context _context, ArrayList<UserProfile> results) {
		stringArray = results;
		context = _context;
		stringArrayFilter = results;

		cd = new ConnectionDetector(context);

		mPrefs = new MyPreferences(context);

		mProgressDialog = new TransparentProgressDialog(context);
	}

	public int getCount() {
		return stringArray.size();
	}

	public Object getItem(int position) {
		return stringArray.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the header views that
		// setSection adds never pile up on a reused row.
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.friend_item, null);

		LinearLayout header = (LinearLayout) view.findViewById(R.id.section);

		String label = stringArray.get(position).getUserName();

		char firstChar = label.toUpperCase().charAt(0);
		// The first row always gets a header; later rows get one only when the name starts with a
		// letter that differs from the previous name's first letter. For example, Anna, Amy, Bob
		// shows A above Anna, nothing above Amy and B above Bob. After the first row, a name that
		// starts with a non-letter never gets a header.
		if (position == 0) {
			setSection(header, label);
		} else {

			if (label.substring(0, 1).toUpperCase().matches(strRegExpr)) {
				String preLabel = stringArray.get(position - 1).getUserName();
				char preFirstChar = preLabel.toUpperCase().charAt(0);
				if (firstChar != preFirstChar) {
					setSection(header, label);
				} else {
					header.setVisibility(View.GONE);
				}
			} else {
				header.setVisibility(View.GONE);
			}
		}

		TextView textView = (TextView) view.findViewById(R.id.tvName);
		final SimpleDraweeView ivProfilePic = (SimpleDraweeView) view.findViewById(R.id.ivPic);
		ImageView ivStatus = (ImageView) view.findViewById(R.id.ivStatus);

		if (stringArray.get(position).getUserPic() != null && !stringArray.get(position).getUserPic().equals(
				"")) {
			ivProfilePic.setImageURI(Uri.parse(stringArray.get(position).getUserPic()));
		}

		// Status picks the icon: "0" gives following_big, "1" gives follow_big and "2" gives
		// ic_invite; any other value leaves the layout's default image.
		if (stringArray.get(position).getStatus().equals("0")) {
			ivStatus.setImageResource(R.drawable.following_big);
		} else if (stringArray.get(position).getStatus().equals("1")) {
			ivStatus.setImageResource(R.drawable.follow_big);
		} else if (stringArray.get(position).getStatus().equals("2")) {
			ivStatus.setImageResource(R.drawable.ic_invite);
		}

		textView.setText(label);

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status "2" rows invite through the phone's own apps, with email taking
				// precedence over phone; a row with neither does nothing.
				if (stringArray.get(position).getStatus().equals("2")) {

					if (stringArray.get(position).getUserEmailId() != null && !stringArray.get(position).getUserEmailId().equals(
							"")) {
						sendEmail(stringArray.get(position).getUserEmailId());
					}

					else if (stringArray.get(position).getUserPhone() != null && !stringArray.get(position).getUserPhone().equals(
							"")) {
						sendSMS(stringArray.get(position).getUserPhone());
					}

				} else {
					// Other rows send a server request whose identifier is chosen as email first,
					// then phone, then the user id with type FB; inviteFriend dismisses the dialog
					// shown here on each outcome.
					mProgressDialog.show();

					String type = "";

					if (stringArray.get(position).getUserEmailId() != null && !stringArray.get(position).getUserEmailId().equals(
							"")) {
						type = "EMAIL";
						inviteFriend(type, stringArray.get(position).getUserEmailId());
					}

					else if (stringArray.get(position).getUserPhone() != null && !stringArray.get(position).getUserPhone().equals(
							"")) {
						type = "PHONE";
						inviteFriend(type, stringArray.get(position).getUserPhone());
					}

					else {
						type = "FB";
						inviteFriend(type, stringArray.get(position).getUserId());
					}
				}
			}
		});

		return view;
	}

	/**
	 * Adds a new bold TextView to the header container holding the uppercased first letter, or '#'
	 * when that is not A-Z, and tints the container with section_bg.
	 */
	private void setSection(LinearLayout header, String label) {
		TextView text = new TextView(context);
		header.setBackgroundColor(context.getResources().getColor(R.color.section_bg));

		text.setTextColor(Color.BLACK);

		if (label.substring(0, 1).toUpperCase().matches(strRegExpr)) {
			text.setText(label.substring(0, 1).toUpperCase());
		} else {
			text.setText("#");
		}
		text.setTextSize(20);
		text.setTypeface(null, Typeface.BOLD);
		text.setPadding(5, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);

		header.addView(text);
	}

	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Matching is a case-insensitive substring test: constraint "an" keeps Anna and Dan,
			// and an empty constraint keeps every row.
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();

			// Searches the full constructor list rather than the shown rows, so narrowing and then
			// widening a query brings rows back.
			List<UserProfile> filt = stringArrayFilter;

			int count = filt.size();
			final List<UserProfile> nlist = new ArrayList<UserProfile>(count);

			String filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = filt.get(i).getUserName();
				if (filterableString.toLowerCase().contains(constraint)) {
					nlist.add(filt.get(i));
				}
			}

			result.values = nlist;
			result.count = nlist.size();

			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Swaps in the new list as the shown list and redraws; stringArrayFilter is left
			// untouched.
			stringArray = (ArrayList<UserProfile>) results.values;
			notifyDataSetChanged();
		}
	}

	private void sendSMS(String phno_email) {
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		// The sms: URI opens a messaging app addressed to the number, with the invite prefilled
		// through the sms_body extra; if no such app exists, a toast appears instead.
		smsIntent.setData(Uri.parse("sms:" + phno_email));
		smsIntent.putExtra("sms_body", subject + "\n" + message);
		try {
			context.startActivity(smsIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "There is no messaging app installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private void sendEmail(String phno_email) {
		Log.i("Send email", "");
		String[] TO = { phno_email };
		// Builds a plain-text email prefilled with recipient, subject and invite text and offers
		// it through a chooser, showing a toast when no app can handle it.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);

		try {
			context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			Log.i("Finished sending email.", "");
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private void inviteFriend(String type, String friend_id) {
		// Without a connection the request is skipped: the progress dialog the caller showed is
		// dismissed and the no-internet dialog appears.
		if (cd.isConnectingToInternet()) {
			Rest_Client.get().invite_friends(mPrefs.getAccessToken(), friend_id, type, "n", new Callback<PojoLogin>() {
				@Override
				public void success(PojoLogin tempresult, Response response) {
					try {
						// Response code "0" shows a confirmation dialog, "4" shows the
						// login-expired dialog, and any other code shows the server's message in a
						// toast.
						if (tempresult.getResponse_code().equals("0")) {
							final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									AddFriendFromContactsAdapter.this.context);
							alertDialog.setTitle("Friend Request");
							alertDialog.setCancelable(false);
							alertDialog.setMessage("Friend Request Sent");

							alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alertDialog.show();
						}

						else if (tempresult.getResponse_code().equals("4")) {
							cd.loginExpiredDialog();
						}

						else {
							Toast.makeText(AddFriendFromContactsAdapter.this.context, tempresult.getResponse_message(),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
                        e.printStackTrace();
					}
					// Placed after the try so the dialog closes even when handling the response
					// throws.
					mProgressDialog.dismiss();
				}

				@Override
				public void failure(RetrofitError error) {
					// On a network or HTTP failure the dialog closes and an error toast is shown.
					mProgressDialog.dismiss();
					cd.showRetrofitErrorToast();
				}
			});
		} else {
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 when no name starts with the section letter
		if (section != '#') {
			for (int i = 0; i < stringArray.size(); i++) {
				String l = stringArray.get(i).getUserName();
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
