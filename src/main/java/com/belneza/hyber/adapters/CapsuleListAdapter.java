/*
 * Backs a swipeable list of live capsules. Each row shows the capsule's name, creation date and up
 * to four member avatars. Its swipe layer holds info, chat and add-more buttons that open other
 * screens for that row's capsule. The constructor copies the given items into two lists:
 * mListFilter keeps the full set, while mList holds what is shown and is read by every count, bind
 * and click. The filter from getFilter matches names against mListFilter and swaps the result into
 * mList, so positions captured by click listeners refer to the filtered order. The context must be
 * an Activity, because it is cast to one to reach the application object and to start screens.
 */
package com.belneza.hyber.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.CameraActivity;
import com.belneza.hyber.activities.GroupChatActivity;
import com.belneza.hyber.activities.InfoLiveActivity;
import com.belneza.hyber.fragments.CapsuleFragment;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.web.pojo.PojoCapsuleUser;
import com.belneza.hyber.web.pojo.PojoLiveDeliveredListItem;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Capsule fragment's list
 */

public class CapsuleListAdapter extends BaseSwipeAdapter {

    /**
     * Rows currently displayed; the filter replaces this reference wholesale, so after a filter
     * pass it is a different list object than the one built here.
     */
    private List<PojoLiveDeliveredListItem> mList = new ArrayList<PojoLiveDeliveredListItem>();
    /**
     * Unfiltered copy used as the source for every filter pass, so widening a query again can
     * bring back rows that an earlier, narrower query hid.
     */
    private List<PojoLiveDeliveredListItem> mListFilter = new ArrayList<PojoLiveDeliveredListItem>();
    private Context mContext;
    private LayoutInflater mInflater;
    private ApplicationGlobal mGlobal;

    /**
     * Both lists get their own copies, so later changes to the caller's list are not shown by this
     * adapter. Passing a Context that is not an Activity throws ClassCastException at the last
     * line.
     */
    public CapsuleListAdapter(Context context, List<PojoLiveDeliveredListItem> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList.clear();
        mList.addAll(list);
        mListFilter.clear();
        mListFilter.addAll(list);
        mGlobal = (ApplicationGlobal) ((Activity) (mContext)).getApplication();
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup viewGroup) {

        View view = mInflater.inflate(R.layout.capsule_fragment_list_item, null);
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));

        return view;
    }

    @Override
    public void fillValues(final int position, View view) {
        // A new holder is built on every bind and never stored as a tag, so each call repeats all
        // the view lookups. The swipe layout is closed first, so a row that is reused while swiped
        // open appears closed.
        final ViewHolder viewHolder = new ViewHolder();

        ((SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position))).close();
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.findViewById(R.id.ivInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the static reload flag on CapsuleFragment before leaving, then passes the
                // capsule type, position and id as extras.
                CapsuleFragment.reloadLiveList = true;
                Intent intent = new Intent(mContext, InfoLiveActivity.class);
                intent.putExtra("CAPSULE_TYPE","live");
                intent.putExtra("SELECTED_CAPSULE_POSITION", position);
                // mList is read when the tap happens, so the id comes from whatever list is
                // displayed at that moment.
                intent.putExtra("CAPSULE_ID", mList.get(position).getId());
                mContext.startActivity(intent);

            }
        });
        swipeLayout.findViewById(R.id.ivChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GroupChatActivity.class);
                intent.putExtra("GROUP_ID", mList.get(position).getId());
                intent.putExtra("GROUP_NAME", mList.get(position).getName());
                ((Activity) mContext).startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, 0);
            }
        });
        swipeLayout.findViewById(R.id.ivAddMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera screen gets the target capsule through the application object rather
                // than through extras, so the id and name must be stored before the screen starts.
                mGlobal.setLiveCapsuleId(mList.get(position).getId());
                mGlobal.setLiveCapsuleName(mList.get(position).getName());
                Intent intent = new Intent(mContext,CameraActivity.class);
                intent.putExtra("CALLING_ACTIVITY",1);
                ((Activity)mContext).startActivity(intent);
                ((Activity)mContext).overridePendingTransition(0,0);
            }
        });
        viewHolder.llCapsuleListItem = (LinearLayout)view.findViewById(R.id.llCapsuleListItem);
        viewHolder.rlUser1 = (RelativeLayout)view.findViewById(R.id.rlUser1);
        viewHolder.rlUser2 = (RelativeLayout)view.findViewById(R.id.rlUser2);
        viewHolder.rlUser3 = (RelativeLayout)view.findViewById(R.id.rlUser3);
        viewHolder.rlUser4 = (RelativeLayout)view.findViewById(R.id.rlUser4);
        viewHolder.ivProfilePic1 = (SimpleDraweeView)view.findViewById(R.id.ivProfilePic1);
        viewHolder.ivProfilePic2 = (SimpleDraweeView)view.findViewById(R.id.ivProfilePic2);
        viewHolder.ivProfilePic3 = (SimpleDraweeView)view.findViewById(R.id.ivProfilePic3);
        viewHolder.ivProfilePic4 = (SimpleDraweeView)view.findViewById(R.id.ivProfilePic4);
        viewHolder.tvUserName1 = (TextView)view.findViewById(R.id.tvUserName1);
        viewHolder.tvUserName2 = (TextView)view.findViewById(R.id.tvUserName2);
        viewHolder.tvUserName3 = (TextView)view.findViewById(R.id.tvUserName3);
        viewHolder.tvUserName4 = (TextView)view.findViewById(R.id.tvUserName4);
        viewHolder.tvDots = (TextView)view.findViewById(R.id.tvDots);
        viewHolder.tvGroupName = (TextView)view.findViewById(R.id.tvGroupName);
        viewHolder.tvCreatedOn = (TextView)view.findViewById(R.id.tvCreatedOn);
        // Rows alternate by position: positions 0, 2 and 4 get the light blue tint and odd
        // positions are white. After filtering, the stripe follows the filtered position.
        if(position%2==0){
            viewHolder.llCapsuleListItem.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_light_blue));
        }else {
            viewHolder.llCapsuleListItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        viewHolder.tvGroupName.setText(mList.get(position).getName());
        viewHolder.tvCreatedOn.setText("Created On: " + mList.get(position).getCreate_date());
        // Unused member slots are made INVISIBLE rather than GONE, so they keep their space in the
        // row. The cases are checked in this order: 0, 1, 2, 3, more than 4, then exactly 4. For 6
        // users, slots 1 to 3 are visible, the fourth picture and name are hidden, and the dots
        // appear.
        if(mList.get(position).getUsers().size() == 0){
            viewHolder.rlUser1.setVisibility(View.INVISIBLE);
            viewHolder.rlUser2.setVisibility(View.INVISIBLE);
            viewHolder.rlUser3.setVisibility(View.INVISIBLE);
            viewHolder.rlUser4.setVisibility(View.INVISIBLE);
            viewHolder.tvDots.setVisibility(View.GONE);
        } else if(mList.get(position).getUsers().size() == 1){
            viewHolder.rlUser1.setVisibility(View.VISIBLE);
            viewHolder.rlUser2.setVisibility(View.INVISIBLE);
            viewHolder.rlUser3.setVisibility(View.INVISIBLE);
            viewHolder.rlUser4.setVisibility(View.INVISIBLE);
            viewHolder.tvDots.setVisibility(View.GONE);
        } else if(mList.get(position).getUsers().size() == 2){
            viewHolder.rlUser1.setVisibility(View.VISIBLE);
            viewHolder.rlUser2.setVisibility(View.VISIBLE);
            viewHolder.rlUser3.setVisibility(View.INVISIBLE);
            viewHolder.rlUser4.setVisibility(View.INVISIBLE);
            viewHolder.tvDots.setVisibility(View.GONE);
        } else if(mList.get(position).getUsers().size() == 3){
            viewHolder.rlUser1.setVisibility(View.VISIBLE);
            viewHolder.rlUser2.setVisibility(View.VISIBLE);
            viewHolder.rlUser3.setVisibility(View.VISIBLE);
            viewHolder.rlUser4.setVisibility(View.INVISIBLE);
            viewHolder.tvDots.setVisibility(View.GONE);
        } else if(mList.get(position).getUsers().size() > 4){
            viewHolder.rlUser1.setVisibility(View.VISIBLE);
            viewHolder.rlUser2.setVisibility(View.VISIBLE);
            viewHolder.rlUser3.setVisibility(View.VISIBLE);
            viewHolder.ivProfilePic4.setVisibility(View.GONE);
            viewHolder.tvUserName4.setVisibility(View.GONE);
            viewHolder.tvDots.setVisibility(View.VISIBLE);
        } else if(mList.get(position).getUsers().size() == 4){
            viewHolder.rlUser1.setVisibility(View.VISIBLE);
            viewHolder.rlUser2.setVisibility(View.VISIBLE);
            viewHolder.rlUser3.setVisibility(View.VISIBLE);
            viewHolder.rlUser4.setVisibility(View.VISIBLE);
            viewHolder.ivProfilePic4.setVisibility(View.VISIBLE);
            viewHolder.tvUserName4.setVisibility(View.VISIBLE);
            viewHolder.tvDots.setVisibility(View.GONE);
        }
        String url;
        // Only indices 0 to 3 match a case, so users after the fourth are never bound. With 6
        // users the loop runs six times, but only the first four passes write anything.
        for(int i = 0; i < mList.get(position).getUsers().size(); i++){
            switch(i){
                case 0:
                    // A null uri shows the placeholder, so a recycled row drops the previous
                    // member's picture; getPicture_url() must not be null.
                    url = mList.get(position).getUsers().get(0).getPicture_url();
                    viewHolder.ivProfilePic1.setImageURI(url.equals("") ? null : Uri.parse(url));
                    viewHolder.tvUserName1.setText(mList.get(position).getUsers().get(0).getUname());
                    break;

                case 1:
                    url = mList.get(position).getUsers().get(1).getPicture_url();
                    viewHolder.ivProfilePic2.setImageURI(url.equals("") ? null : Uri.parse(url));
                    viewHolder.tvUserName2.setText(mList.get(position).getUsers().get(1).getUname());
                    break;

                case 2:
                    url = mList.get(position).getUsers().get(2).getPicture_url();
                    viewHolder.ivProfilePic3.setImageURI(url.equals("") ? null : Uri.parse(url));
                    viewHolder.tvUserName3.setText(mList.get(position).getUsers().get(2).getUname());
                    break;

                case 3:
                    url = mList.get(position).getUsers().get(3).getPicture_url();
                    viewHolder.ivProfilePic4.setImageURI(url.equals("") ? null : Uri.parse(url));
                    viewHolder.tvUserName4.setText(mList.get(position).getUsers().get(3).getUname());
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Every caller gets the same ItemFilter instance.
     */
    public Filter getFilter() {
        return mFilter;
    }

    private ItemFilter mFilter = new ItemFilter();

    private class ItemFilter extends Filter {
        /**
         * Runs on the Filter's worker thread. The query is lowercased once and each name is
         * lowercased per item, so matching is a case-insensitive substring test: "te" keeps "Team
         * Trip" and "Site". An empty query matches every name. A null constraint or a null name
         * throws NullPointerException.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            final List<PojoLiveDeliveredListItem> list = mListFilter;

            int count = list.size();
            final ArrayList<PojoLiveDeliveredListItem> nlist = new ArrayList<PojoLiveDeliveredListItem>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getName();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. It points mList at the new result list and triggers
            // rebinding, leaving mListFilter unchanged.
            mList = (ArrayList<PojoLiveDeliveredListItem>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Groups the views found in one row during a single bind.
     */
    private class ViewHolder{
        LinearLayout llCapsuleListItem;
        RelativeLayout rlUser1,rlUser2,rlUser3,rlUser4;
        ImageView ivAddMore, ivChat, ivInfo;
        SimpleDraweeView ivProfilePic1, ivProfilePic2, ivProfilePic3, ivProfilePic4;
        TextView tvUserName1, tvUserName2, tvUserName3, tvUserName4, tvGroupName, tvCreatedOn, tvDots;
    }

}
