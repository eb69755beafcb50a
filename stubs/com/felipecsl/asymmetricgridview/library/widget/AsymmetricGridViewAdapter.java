// Stand-in for com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter
// (AsymmetricGridView 1.x), with only what the project calls. Items fill rows in list order, each
// taking its column span out of the grid's requested column count; a tile is as wide as its
// columns and as tall as one column's width times its row span, and a row is as tall as its
// tallest tile. The subclass draws each item in getActualView.
package com.felipecsl.asymmetricgridview.library.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.felipecsl.asymmetricgridview.library.AsymmetricGridViewAdapterContract;
import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AsymmetricGridViewAdapter<T extends AsymmetricItem> extends BaseAdapter
        implements AsymmetricGridViewAdapterContract {

    private static final String ROW_STARTS = "row_starts";
    protected final Context context;
    protected final List<T> items;
    private final AsymmetricGridView mGridView;
    /** The index of each row's first item. */
    private ArrayList<Integer> mRowStarts = new ArrayList<>();

    public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView, List<T> items) {
        this.context = context;
        this.items = items;
        mGridView = listView;
        recalculateItemsPerRow();
    }

    public abstract View getActualView(int position, View convertView, ViewGroup parent);

    /**
     * Rows are worked out at once on the calling thread, and each row is one line of tiles in list
     * order: an item too wide for the space left starts a new row. The library instead computes
     * rows in a background task and can stack shorter items beside and under a taller one in the
     * same row.
     */
    @Override
    public void recalculateItemsPerRow() {
        mRowStarts.clear();
        int columns = mGridView.getColumnCount();
        int used = columns;
        for (int i = 0; i < items.size(); i++) {
            int span = items.get(i).getColumnSpan();
            if (used + span > columns) {
                mRowStarts.add(i);
                used = 0;
            }
            used += span;
        }
        notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putIntegerArrayList(ROW_STARTS, mRowStarts);
        return state;
    }

    @Override
    public void restoreState(Parcelable state) {
        mRowStarts = ((Bundle) state).getIntegerArrayList(ROW_STARTS);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRowStarts.size();
    }

    /** The items of the row. */
    @Override
    public Object getItem(int position) {
        return items.subList(mRowStarts.get(position), rowEnd(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setWeightSum(mGridView.getColumnCount());
        int start = mRowStarts.get(position);
        for (int i = start; i < rowEnd(position); i++) {
            final int index = i;
            final T item = items.get(i);
            FrameLayout tile = new FrameLayout(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    int height = MeasureSpec.getSize(widthMeasureSpec) * item.getRowSpan() / item.getColumnSpan();
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
            };
            tile.addView(getActualView(i, null, tile), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGridView.performItemClick(v, index, index);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, item.getColumnSpan());
            if (i > start) {
                params.leftMargin = mGridView.getHorizontalSpacing();
            }
            row.addView(tile, params);
        }
        return row;
    }

    private int rowEnd(int row) {
        return row + 1 < mRowStarts.size() ? mRowStarts.get(row + 1) : items.size();
    }
}
