/*
 * Backs a ListView of live capsules. Each row shows the capsule's name, its creation date and up
 * to four member avatars with names, plus three icons that open an info screen, a group chat or
 * the camera. The constructor copies the given items into two lists: mList is what getCount and
 * getView read, and mListFilter keeps the full set so ItemFilter can rebuild mList from it on
 * every query. ViewHolder caches each row's child views in the view's tag, so recycled rows skip
 * the lookups. The context must be an Activity, because the constructor and two click handlers
 * cast it.
 */
package com.belneza.hyber.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.CameraActivity;
import com.belneza.hyber.activities.GroupChatActivity;
import com.belneza.hyber.activities.InfoLiveActivity;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.web.pojo.PojoLiveDeliveredListItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom adapter class for showing Live Capsule List
 */


public class LiveCapsuleListAdapter extends BaseAdapter
{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Items currently shown; publishResults replaces this list whole, so it may hold only a subset
     * of mListFilter.
     */
    private List<PojoLiveDeliveredListItem> mList = new ArrayList<>();
    /**
     * Full copy of the constructor list that is never changed afterwards, so each filter query
     * starts from all items rather than narrowing the previous result.
     */
    private List<PojoLiveDeliveredListItem> mListFilter = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Holds the capsule id and name that the add-more click sets before CameraActivity starts.
     */
    private ApplicationGlobal mGlobal;



    public LiveCapsuleListAdapter(Context mContext, List<PojoLiveDeliveredListItem> mList)
    {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);

        // Copies the caller's elements instead of keeping its list, so later changes to that list
        // do not reach the adapter.
        this.mList.clear();
        this.mList.addAll(mList);

        this.mListFilter.clear();
        this.mListFilter.addAll(mList);
        // Throws ClassCastException unless the context is an Activity.
        mGlobal = (ApplicationGlobal) ((Activity)mContext).getApplication();

    }

    @Override
    public int getCount() {
        // Counts the filtered list, so after a query the ListView shows only the matches.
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

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        ViewHolder holder = null;

        // A null view means no row is being recycled, so the layout is inflated and its children
        // are looked up once.
        if (view == null)
        {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.swipe47_live_capsule_list_item, viewGroup, false);

            holder.ivInfo = (ImageView) view.findViewById(R.id.ivInfo);
            holder.ivChat = (ImageView) view.findViewById(R.id.ivChat);
            holder.ivAddMore = (ImageView) view.findViewById(R.id.ivAddMore);
            holder.llCapsuleListItem = (LinearLayout) view.findViewById(R.id.llCapsuleListItem);
            holder.rlUser1 = (RelativeLayout)view.findViewById(R.id.rlUser1);
            holder.rlUser2 = (RelativeLayout)view.findViewById(R.id.rlUser2);
            holder.rlUser3 = (RelativeLayout)view.findViewById(R.id.rlUser3);
            holder.rlUser4 = (RelativeLayout)view.findViewById(R.id.rlUser4);
            holder.ivProfilePic1 = (SimpleDraweeView)view.findViewById(R.id.ivProfilePic1);
            holder.ivProfilePic2 = (SimpleDraweeView)view.findViewById(R.id.ivProfilePic2);
            holder.ivProfilePic3 = (SimpleDraweeView)view.findViewById(R.id.ivProfilePic3);
            holder.ivProfilePic4 = (SimpleDraweeView)view.findViewById(R.id.ivProfilePic4);
            holder.tvUserName1 = (TextView)view.findViewById(R.id.tvUserName1);
            holder.tvUserName2 = (TextView)view.findViewById(R.id.tvUserName2);
            holder.tvUserName3 = (TextView)view.findViewById(R.id.tvUserName3);
            holder.tvUserName4 = (TextView)view.findViewById(R.id.tvUserName4);
            holder.tvDots = (TextView)view.findViewById(R.id.tvDots);
            holder.tvGroupName = (TextView)view.findViewById(R.id.tvGroupName);
            holder.tvCreatedOn = (TextView)view.findViewById(R.id.tvCreatedOn);

            // Stores the holder so the else branch can reuse these lookups when the row is
            // recycled.
            view.setTag(holder);
        }

        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Even positions (0, 2, 4) get light blue and odd ones get white, which stripes the rows.
        // Both branches set a colour because a recycled view keeps its last one.
        if(position%2 == 0)
        {
            holder.llCapsuleListItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
        }

        else
        {
            holder.llCapsuleListItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }


        /*Group Name*/
        holder.tvGroupName.setText(mList.get(position).getName());
        /*Created on*/
        holder.tvCreatedOn.setText("Created On: "+mList.get(position).getCreate_date());

        // Unused slots are INVISIBLE rather than GONE, so they keep their space and the visible
        // avatars stay in place. Every branch sets every slot because a recycled row keeps the
        // previous capsule's visibilities.
        if(mList.get(position).getUsers().size() == 0)
        {
            holder.rlUser1.setVisibility(View.INVISIBLE);
            holder.rlUser2.setVisibility(View.INVISIBLE);
            holder.rlUser3.setVisibility(View.INVISIBLE);
            holder.rlUser4.setVisibility(View.INVISIBLE);
            holder.tvDots.setVisibility(View.GONE);
        }

        else if(mList.get(position).getUsers().size() == 1)
        {
            holder.rlUser1.setVisibility(View.VISIBLE);
            holder.rlUser2.setVisibility(View.INVISIBLE);
            holder.rlUser3.setVisibility(View.INVISIBLE);
            holder.rlUser4.setVisibility(View.INVISIBLE);
            holder.tvDots.setVisibility(View.GONE);
        }

        else if(mList.get(position).getUsers().size() == 2)
        {
            holder.rlUser1.setVisibility(View.VISIBLE);
            holder.rlUser2.setVisibility(View.VISIBLE);
            holder.rlUser3.setVisibility(View.INVISIBLE);
            holder.rlUser4.setVisibility(View.INVISIBLE);
            holder.tvDots.setVisibility(View.GONE);
        }

        else if(mList.get(position).getUsers().size() == 3)
        {
            holder.rlUser1.setVisibility(View.VISIBLE);
            holder.rlUser2.setVisibility(View.VISIBLE);
            holder.rlUser3.setVisibility(View.VISIBLE);
            holder.rlUser4.setVisibility(View.INVISIBLE);
            holder.tvDots.setVisibility(View.GONE);
        }

        else if(mList.get(position).getUsers().size() > 4)
        {
            holder.rlUser1.setVisibility(View.VISIBLE);
            holder.rlUser2.setVisibility(View.VISIBLE);
            holder.rlUser3.setVisibility(View.VISIBLE);
            holder.ivProfilePic4.setVisibility(View.GONE);
            holder.tvUserName4.setVisibility(View.GONE);
            holder.tvDots.setVisibility(View.VISIBLE);
        }

        else if(mList.get(position).getUsers().size() == 4)
        {
            holder.rlUser1.setVisibility(View.VISIBLE);
            holder.rlUser2.setVisibility(View.VISIBLE);
            holder.rlUser3.setVisibility(View.VISIBLE);
            holder.rlUser4.setVisibility(View.VISIBLE);
            holder.ivProfilePic4.setVisibility(View.VISIBLE);
            holder.tvUserName4.setVisibility(View.VISIBLE);
            holder.tvDots.setVisibility(View.GONE);
        }

        String url;
        // Loops over every member, but the switch fills only indices 0 to 3, so any further
        // members are skipped. With more than four, index 3 is still bound even though its picture
        // and name are hidden.
        for(int i=0; i<mList.get(position).getUsers().size(); i++)
        {
            switch (i)
            {
                case 0:
                    // An empty picture URL sets a null uri, so a recycled row drops an earlier
                    // user's picture.
                    url = mList.get(position).getUsers().get(0).getPicture_url();
                    holder.ivProfilePic1.setImageURI(url.equals("") ? null : Uri.parse(url));
                    holder.tvUserName1.setText(mList.get(position).getUsers().get(0).getUname());
                    break;

                case 1:
                    url = mList.get(position).getUsers().get(1).getPicture_url();
                    holder.ivProfilePic2.setImageURI(url.equals("") ? null : Uri.parse(url));
                    holder.tvUserName2.setText(mList.get(position).getUsers().get(1).getUname());
                    break;

                case 2:
                    url = mList.get(position).getUsers().get(2).getPicture_url();
                    holder.ivProfilePic3.setImageURI(url.equals("") ? null : Uri.parse(url));
                    holder.tvUserName3.setText(mList.get(position).getUsers().get(2).getUname());
                    break;

                case 3:
                    url = mList.get(position).getUsers().get(3).getPicture_url();
                    holder.ivProfilePic4.setImageURI(url.equals("") ? null : Uri.parse(url));
                    holder.tvUserName4.setText(mList.get(position).getUsers().get(3).getUname());
                    break;
            }
        }


        // Listeners are attached again on every bind so that each one captures this row's
        // position. The item is read from mList at click time.
        holder.ivInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //On clicking the info icon, move the user to InfoLiveActivity
                Intent i = new Intent(mContext,InfoLiveActivity.class);
                i.putExtra("CAPSULE_TYPE", "live");
                // This is the index in mList, so after filtering it is the index within the
                // filtered subset.
                i.putExtra("SELECTED_CAPSULE_POSITION",position);
                i.putExtra("CAPSULE_ID",mList.get(position).getId());
                mContext.startActivity(i);
            }
        });

        holder.ivChat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Starts the chat through the Activity so that the following
                // overridePendingTransition(0,0) can turn off the switch animation.
                Intent i = new Intent(mContext, GroupChatActivity.class);
                i.putExtra("GROUP_ID",mList.get(position).getId());
                i.putExtra("GROUP_NAME",mList.get(position).getName());
                ((Activity)mContext).startActivity(i);
                ((Activity)mContext).overridePendingTransition(0,0);
            }
        });

        holder.ivAddMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The capsule id and name go into the application object, not the intent.
                // CALLING_ACTIVITY is the only extra passed to the camera.
                mGlobal.setLiveCapsuleId(mList.get(position).getId());
                mGlobal.setLiveCapsuleName(mList.get(position).getName());
                Intent i = new Intent(mContext, CameraActivity.class);
                i.putExtra("CALLING_ACTIVITY", 1);
                ((Activity)mContext).startActivity(i);
                ((Activity)mContext).overridePendingTransition(0,0);
            }
        });

        return view;
    }

    /**
     * Returns the same filter instance on every call.
     */
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // The constraint must be non-null. Matching is a case-insensitive substring test on
            // the name, and an empty constraint matches every item.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Filters the full list, so removing characters from a query brings back items that an
            // earlier query had dropped.
            final List<PojoLiveDeliveredListItem> list = mListFilter;

            int count = list.size();
            // Sized to the full list, the largest number of items that can match.
            final ArrayList<PojoLiveDeliveredListItem> nlist = new ArrayList<PojoLiveDeliveredListItem>(count);

            String filterableString ;

            for (int i = 0; i < count; i++)
            {
                filterableString = list.get(i).getName();

                if (filterableString.toLowerCase().contains(filterString))
                {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Swaps in the matches and redraws; mListFilter stays untouched for the next query.
            mList = (ArrayList<PojoLiveDeliveredListItem>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Holds one row's child views, filled once at inflation and read back from the view tag.
     */
    private class ViewHolder
    {
        ImageView ivInfo, ivChat, ivAddMore;
        SimpleDraweeView ivProfilePic1, ivProfilePic2, ivProfilePic3, ivProfilePic4;
        RelativeLayout rlUser1, rlUser2, rlUser3, rlUser4;
        LinearLayout llCapsuleListItem;
        TextView tvGroupName, tvCreatedOn, tvUserName1, tvUserName2, tvUserName3, tvUserName4, tvDots;

    }
}
