package com.belneza.hyber.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.PreviewActivity;
import com.belneza.hyber.web.pojo.Sling;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pages of a capsule's media. Each page is tagged "myview" + position and holds the
 * ImageView R.id.iv, loaded by Picasso so that sharing gets a BitmapDrawable from it. The list is
 * copied: the activity refills its own list without notifying the pager.
 */
public class FullScreenPhotoViewPagerAdapter extends PagerAdapter {
    private List<Sling> mList = new ArrayList<Sling>();
    private Context mContext;

    public FullScreenPhotoViewPagerAdapter(Context context, List<Sling> list) {
        mContext = context;
        mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_full_screen_photo, container, false);
        // The tag is built from the position, so each page has its own tag. Positions run from 0
        // to getCount() - 1.
        view.setTag("myview" + position);
        final Sling item = mList.get(position);
        // Any media_type other than "VIDEO" is treated as a photo and loads media_url. A null
        // media_type throws here.
        boolean isVideo = item.getMedia_type().equals("VIDEO");
        Picasso.with(mContext).load(isVideo ? item.getMedia_thumb() : item.getMedia_url())
                .placeholder(R.drawable.placeholder_photo_rectangle)
                .into((ImageView) view.findViewById(R.id.iv));
        // A video shows its thumbnail with a play sign that opens it in PreviewActivity.
        View ivPlay = view.findViewById(R.id.ivPlay);
        ivPlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PreviewActivity.class);
                // The whole Sling goes across as JSON under "jsonObject", so PreviewActivity must
                // read the same field names.
                intent.putExtra("jsonObject", new Gson().toJson(item));
                mContext.startActivity(intent);
            }
        });
        // The view is added before it is returned, and destroyItem removes that same object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
