/*
 * Shows people grouped under first-letter headers, with name and picture only; the status icon is
 * hidden. The header appears on the first row and wherever a letter-starting name begins with a
 * different letter from the row above. For "Anna", "Adam", "Ben", headers "A" and "B" appear on
 * rows 0 and 2. A name that does not start with a letter never gets a header except on row 0,
 * where it shows "#".
 */
package com.belneza.hyber.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.web.pojo.FriendData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PersonLikedAlbumAdapter extends BaseAdapter {
    private Context context;
    private List<FriendData> mList = new ArrayList<FriendData>();
    /**
     * Matches one ASCII letter. It is applied to the upper-cased first character of a name.
     */
    private String strRegExpr = "[a-zA-Z]";

    public PersonLikedAlbumAdapter(final Context context, final List<FriendData> mList) {
        this.context = context;
        this.mList.clear();
        this.mList.addAll(mList);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated for every row, so setSection's addView never stacks headers on a
        // reused view.
        View view = ((Activity) this.context).getLayoutInflater().inflate(
                R.layout.friend_item, null);

        LinearLayout headerLayout = (LinearLayout) view
                .findViewById(R.id.section);

        String label = mList.get(position).getName();
        // Names must be non-empty, because charAt(0) reads the first character.
        char firstChar = label.toUpperCase().charAt(0);

        if (position == 0) {
            setSection(headerLayout, label);
        } else {
            if (label.substring(0, 1).toUpperCase().matches(strRegExpr)) {
                String preLabel = mList.get(position - 1).getName();
                char preFirstChar = preLabel.toUpperCase().charAt(0);
                if (firstChar != preFirstChar) {
                    setSection(headerLayout, label);
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
            } else {
                headerLayout.setVisibility(View.GONE);
            }
        }

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        SimpleDraweeView ivPic = (SimpleDraweeView) view.findViewById(R.id.ivPic);
        ImageView ivStatus=(ImageView)view.findViewById(R.id.ivStatus);
        ivStatus.setVisibility(View.GONE);

        // Without a URL no image is set, and the fresh view shows its default.
        if (mList.get(position).getPicture_url() != null && !mList.get(position).getPicture_url().equals(""))
                ivPic.setImageURI(Uri.parse(mList.get(position).getPicture_url()));

        tvName.setText(label);
        return view;
    }

    /**
     * Builds a bold header showing the upper-cased first letter, or "#" for a non-letter, and adds
     * it to the row's section layout.
     */
    private void setSection(LinearLayout headerLayout, String label) {
        TextView tvSectionHeader = new TextView(this.context);
        headerLayout.setBackgroundColor(context.getResources().getColor(R.color.section_bg));
        tvSectionHeader.setTextColor(Color.BLACK);

        if (label.substring(0, 1).toUpperCase().matches(strRegExpr))
            tvSectionHeader.setText(label.substring(0, 1).toUpperCase());
        else
            tvSectionHeader.setText("#");

        tvSectionHeader.setTextSize(20);
        tvSectionHeader.setTypeface(null, Typeface.BOLD);
        tvSectionHeader.setPadding(5, 0, 0, 0);
        tvSectionHeader.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.addView(tvSectionHeader);
    }


}
