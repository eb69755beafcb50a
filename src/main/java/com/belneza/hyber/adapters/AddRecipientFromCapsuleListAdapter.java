/*
 * Lists recipient groups for selection, one row per RecipientListModalClass. Each row shows the
 * group name with a tick when selected, its creation date, and up to four members with picture and
 * name. The constructor copies the given entries into its own list, so later additions to or
 * removals from the caller's list do not change what is shown. getView reuses rows through a
 * ViewHolder stored as the view tag, so on every call it sets or clears the tick, the background
 * and the visibility of each member slot.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.modalclasses.RecipientListModalClass;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * this class is used to list all group of user
 * 
 */
public class AddRecipientFromCapsuleListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Own copy of the constructor's entries; each entry's isSelected and getItem drive its row.
	 */
	private ArrayList<RecipientListModalClass> list = new ArrayList<RecipientListModalClass>();

	public AddRecipientFromCapsuleListAdapter(Context context, ArrayList<RecipientListModalClass> capsuleList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		list.clear();
		list.addAll(capsuleList);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder kept in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_delivered_capsule, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroupName);
			viewHolder.tvCreatedOn = (TextView) convertView.findViewById(R.id.tvCreatedOn);
			viewHolder.tvUserName1 = (TextView) convertView.findViewById(R.id.tvUserName1);
			viewHolder.tvUserName2 = (TextView) convertView.findViewById(R.id.tvUserName2);
			viewHolder.tvUserName3 = (TextView) convertView.findViewById(R.id.tvUserName3);
			viewHolder.tvUserName4 = (TextView) convertView.findViewById(R.id.tvUserName4);
			viewHolder.ivProfilePic1 = (SimpleDraweeView) convertView.findViewById(R.id.ivProfilePic1);
			viewHolder.ivProfilePic2 = (SimpleDraweeView) convertView.findViewById(R.id.ivProfilePic2);
			viewHolder.ivProfilePic3 = (SimpleDraweeView) convertView.findViewById(R.id.ivProfilePic3);
			viewHolder.ivProfilePic4 = (SimpleDraweeView) convertView.findViewById(R.id.ivProfilePic4);
			viewHolder.llCapsuleListItem = (LinearLayout) convertView.findViewById(R.id.llCapsuleListItem);
			viewHolder.rlUser1 = (RelativeLayout) convertView.findViewById(R.id.rlUser1);
			viewHolder.rlUser2 = (RelativeLayout) convertView.findViewById(R.id.rlUser2);
			viewHolder.rlUser3 = (RelativeLayout) convertView.findViewById(R.id.rlUser3);
			viewHolder.rlUser4 = (RelativeLayout) convertView.findViewById(R.id.rlUser4);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Selected rows get the circle_tick drawable left of the name; the else branch clears it
		// so a recycled row does not keep the tick of an earlier selected group.
		if (list.get(position).isSelected()) {
			viewHolder.tvGroupName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_tick, 0, 0,
					0);
		} else {
			try {
				viewHolder.tvGroupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} catch (Exception e) {
				Log.e("RecipientError", e.toString());
			}
		}

		// Even positions get transparent_light_blue and odd ones white, giving alternating
		// stripes.
		if (position % 2 == 0) {
			viewHolder.llCapsuleListItem.setBackgroundColor(mContext.getResources().getColor(
					R.color.transparent_light_blue));
		} else {
			viewHolder.llCapsuleListItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}

		viewHolder.tvGroupName.setText(list.get(position).getItem().getName());
		// create_date is shown as returned, after a fixed label.
		viewHolder.tvCreatedOn.setText("Created On: " + list.get(position).getItem().getCreate_date());

		// Shows the first min(n, 4) member slots and hides the rest with INVISIBLE, which keeps
		// their space in the layout. For example, 2 members show rlUser1 and rlUser2 only, and the
		// hidden slots keep any old text out of sight.
		if (list.get(position).getItem().getUsers().size() == 0) {
			viewHolder.rlUser1.setVisibility(View.INVISIBLE);
			viewHolder.rlUser2.setVisibility(View.INVISIBLE);
			viewHolder.rlUser3.setVisibility(View.INVISIBLE);
			viewHolder.rlUser4.setVisibility(View.INVISIBLE);
		} else if (list.get(position).getItem().getUsers().size() == 1) {
			viewHolder.rlUser1.setVisibility(View.VISIBLE);
			viewHolder.rlUser2.setVisibility(View.INVISIBLE);
			viewHolder.rlUser3.setVisibility(View.INVISIBLE);
			viewHolder.rlUser4.setVisibility(View.INVISIBLE);
		} else if (list.get(position).getItem().getUsers().size() == 2) {
			viewHolder.rlUser1.setVisibility(View.VISIBLE);
			viewHolder.rlUser2.setVisibility(View.VISIBLE);
			viewHolder.rlUser3.setVisibility(View.INVISIBLE);
			viewHolder.rlUser4.setVisibility(View.INVISIBLE);
		} else if (list.get(position).getItem().getUsers().size() == 3) {
			viewHolder.rlUser1.setVisibility(View.VISIBLE);
			viewHolder.rlUser2.setVisibility(View.VISIBLE);
			viewHolder.rlUser3.setVisibility(View.VISIBLE);
			viewHolder.rlUser4.setVisibility(View.INVISIBLE);
		} else if (list.get(position).getItem().getUsers().size() >= 4) {
			viewHolder.rlUser1.setVisibility(View.VISIBLE);
			viewHolder.rlUser2.setVisibility(View.VISIBLE);
			viewHolder.rlUser3.setVisibility(View.VISIBLE);
			viewHolder.rlUser4.setVisibility(View.VISIBLE);
		}

		// Members past the fourth are not drawn; the switch has no case for i of 4 or more. An
		// empty picture URL sets a null uri, so a recycled view drops the last image it showed.
		String url;
		for (int i = 0; i < list.get(position).getItem().getUsers().size(); i++) {
			// Each case fills slot i+1 from member i, so the slot order follows the order of
			// getUsers.
			switch (i) {
			case 0:
				url = list.get(position).getItem().getUsers().get(0).getPicture_url();
				viewHolder.ivProfilePic1.setImageURI(url.equals("") ? null : Uri.parse(url));
				viewHolder.tvUserName1.setText(list.get(position).getItem().getUsers().get(0).getUname());
				break;
			case 1:
				url = list.get(position).getItem().getUsers().get(1).getPicture_url();
				viewHolder.ivProfilePic2.setImageURI(url.equals("") ? null : Uri.parse(url));
				viewHolder.tvUserName2.setText(list.get(position).getItem().getUsers().get(1).getUname());
				break;
			case 2:
				url = list.get(position).getItem().getUsers().get(2).getPicture_url();
				viewHolder.ivProfilePic3.setImageURI(url.equals("") ? null : Uri.parse(url));
				viewHolder.tvUserName3.setText(list.get(position).getItem().getUsers().get(2).getUname());
				break;
			case 3:
				url = list.get(position).getItem().getUsers().get(3).getPicture_url();
				viewHolder.ivProfilePic4.setImageURI(url.equals("") ? null : Uri.parse(url));
				viewHolder.tvUserName4.setText(list.get(position).getItem().getUsers().get(3).getUname());
				break;
			}

		}

		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only at inflation; slots 1 to 4 each pair
	 * a container with a name view and a picture view.
	 */
	private class ViewHolder {
		TextView tvGroupName;
		TextView tvCreatedOn;
		LinearLayout llCapsuleListItem;
		RelativeLayout rlUser1;
		RelativeLayout rlUser2;
		RelativeLayout rlUser3;
		RelativeLayout rlUser4;
		TextView tvUserName1;
		TextView tvUserName2;
		TextView tvUserName3;
		TextView tvUserName4;
		SimpleDraweeView ivProfilePic1;
		SimpleDraweeView ivProfilePic2;
		SimpleDraweeView ivProfilePic3;
		SimpleDraweeView ivProfilePic4;
	}
}
