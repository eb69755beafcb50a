// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (the handmark pull-to-refresh
// library), with only what the project calls: the modes, the two listener kinds, setMode and
// onRefreshComplete. A pull that its mode allows starts a refresh and calls the listener; no
// other pull starts until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private boolean mRefreshing;
    /** Shown while a refresh runs; set by the subclass. */
    protected View mRefreshingView;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        mListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mRefreshingView.setVisibility(GONE);
    }

    /** Called by the subclass when the user has pulled past the start (true) or the end. */
    protected void pulled(boolean fromStart) {
        if (mRefreshing || (mMode != Mode.BOTH && mMode != (fromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END))) {
            return;
        }
        mRefreshing = true;
        mRefreshingView.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh(this);
        } else if (mListener2 != null && fromStart) {
            mListener2.onPullDownToRefresh(this);
        } else if (mListener2 != null) {
            mListener2.onPullUpToRefresh(this);
        }
    }
}
