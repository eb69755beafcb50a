// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (the handmark
// pull-to-refresh library), with only what the project calls. It wraps a ListView that has one
// header row (so item click positions count it) holding a "Refreshing" label. A drag that starts
// with the list at its top (the first row at the top counts: the header has no height when idle,
// and a list out of touch mode lays it out as not visible) and ends more than PULL_DP lower is a pull from the start; one that
// starts at the list's end and ends more than PULL_DP higher is a pull from the end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private static final int PULL_DP = 64;
    private final ListView mList;
    private float mDownY;
    private boolean mDownAtStart, mDownAtEnd;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                trackPull(ev);
                return super.dispatchTouchEvent(ev);
            }
        };
        TextView label = new TextView(context);
        label.setText("Refreshing…");
        label.setGravity(Gravity.CENTER);
        label.setVisibility(GONE);
        mRefreshingView = label;
        // The label sits in a holder so that the header row has no height while it is gone.
        FrameLayout header = new FrameLayout(context);
        header.addView(label, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mList.addHeaderView(header, null, false);
        addView(mList, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public ListView getRefreshableView() {
        return mList;
    }

    public void setAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mList.setOnScrollListener(listener);
    }

    private void trackPull(MotionEvent ev) {
        int count = mList.getChildCount();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDownAtStart = count == 0 || (mList.getFirstVisiblePosition() <= 1
                    && mList.getChildAt(0).getTop() >= mList.getPaddingTop());
            mDownAtEnd = count == 0 || (mList.getLastVisiblePosition() == mList.getCount() - 1
                    && mList.getChildAt(count - 1).getBottom() <= mList.getHeight() - mList.getPaddingBottom());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float pull = PULL_DP * getResources().getDisplayMetrics().density;
            float dy = ev.getY() - mDownY;
            if (dy > pull && mDownAtStart) {
                pulled(true);
            } else if (dy < -pull && mDownAtEnd) {
                pulled(false);
            }
        }
    }
}
