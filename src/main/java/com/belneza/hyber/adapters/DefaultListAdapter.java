/*
 * Feeds image tiles to an AsymmetricGridView from a list of DemoItem entries, each holding one
 * image url. getActualView builds a tile view for each call and picks the image source from its
 * url. getScreenWidth supplies the width used to size thumbnail requests.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.asymmetricgridview.DemoItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;

import java.util.List;

public class DefaultListAdapter extends AsymmetricGridViewAdapter<DemoItem> {

    private Context mContext;

    public DefaultListAdapter(Context context, AsymmetricGridView listView, List<DemoItem> items) {
        super(context, listView, items);
        mContext = context;
    }

    /**
     * Uses the inherited context and items fields, and inflates a new view on every call. An empty
     * url shows the white rectangle drawable. A url containing "timthumb" gets a width parameter
     * of half the screen width, so a 1080 px screen requests "&w=540" and a 1081 px one also gets
     * 540 from integer division. Any other url is loaded unchanged.
     */
    @Override
    public View getActualView(int position, View convertView, ViewGroup parent) {


        final ViewHolder v = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.item_asymm_gridview, parent, false);

        v.iv = (SimpleDraweeView) view.findViewById(R.id.iv);
        view.setTag(v);
        if (items.get(position).getUrls().equals(""))
            v.iv.setImageResource(R.drawable.rectangle_white);
        else if (items.get(position).getUrls().contains("timthumb")) {
            v.iv.setImageURI(Uri.parse(items.get(position).getUrls() + "&w=" + getScreenWidth() / 2));
        }
        else {
            v.iv.setImageURI(Uri.parse(items.get(position).getUrls()));
        }
        return view;
    }

    @SuppressWarnings("deprecation")
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth(); // deprecated
        }
        return screenWidth;
    }

    private static class ViewHolder {
        SimpleDraweeView iv;
    }
}
