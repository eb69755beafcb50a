// Stand-in for it.sephiroth.android.library.widget.HListView (the sephiroth horizontal list
// library), with only what the project calls: a horizontal row of all the adapter's views, built
// again whenever the adapter's data changes; a tap on one gives its adapter position to the
// item click listener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        addView(mRow);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    /** The pressed-item highlight; items here draw none. */
    public void setSelector(int resId) {
    }

    private void fill() {
        mRow.removeAllViews();
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            final int position = i;
            View item = mAdapter.getView(i, null, mRow);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(HListView.this, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            mRow.addView(item);
        }
    }
}
