/*
 * Touch flows in two steps. onInterceptTouchEvent records where a press lands and claims the
 * gesture once startSwipe accepts it. onTouchEvent then drags that row's front and settles it open
 * or closed on release. mOpenPosition, the single row marked open, is shared with layoutChildren,
 * which puts recycled rows back at the right offset on each layout.
 */
package com.belneza.hyber.utilities.swipefortyseven;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to show the actions under them. A row's front is its top-most
 * (last) child, lying over the back views; a row with fewer than two children slides as a whole.
 * Dragging a row sideways past half the open distance opens it, leaving offsetLeft pixels of the
 * front in view; a shorter drag, or closeAnimate, closes it.
 */
public class SwipeListView extends ListView {

    /**
     * Starts as the no-op listener, so callbacks can fire before any listener is set.
     */
    private SwipeListViewListener mListener = new BaseSwipeListViewListener();
    /**
     * Pixels of the front that stay visible when a row is open; while it is 0, opening slides the
     * front the whole list width.
     */
    private float mOffsetLeft;
    private int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * These are adapter positions. Only one row is marked open: opening another moves the mark,
     * and the earlier row's front returns to 0 at the next layoutChildren.
     */
    private int mDownPosition = INVALID_POSITION, mOpenPosition = INVALID_POSITION;
    private View mFront;
    /**
     * True from startSwipe until up or cancel. Meanwhile layoutChildren leaves mFront wherever the
     * finger has put it.
     */
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        mListener = listener;
    }

    /**
     * The mark is cleared only when it is on this row. For a row off screen, frontOf gives null,
     * so only the callbacks fire; onClosed fires at once, before the animation ends.
     */
    public void closeAnimate(int position) {
        if (position == mOpenPosition) {
            mOpenPosition = INVALID_POSITION;
        }
        View front = frontOf(position);
        mListener.onStartClose(position, false);
        if (front != null) {
            front.animate().translationX(0);
        }
        mListener.onClosed(position, false);
    }

    public void closeOpenedItems() {
        if (mOpenPosition != INVALID_POSITION) {
            closeAnimate(mOpenPosition);
        }
    }

    private View frontOf(int position) {
        // Children hold only the visible rows, so the index is the position minus the first
        // visible one.
        View row = getChildAt(position - getFirstVisiblePosition());
        // The last child draws on top, which makes it the front over the earlier back views.
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        }
        return row;
    }

    private float openDistance() {
        // At least 1, so the progress division and the half-way test work before layout. Width
        // 1080 with offset 200 gives 880, and a row opens past 440.
        return Math.max(getWidth() - mOffsetLeft, 1);
    }

    /**
     * Recycled rows take the open or closed place of the position they now show; a front over back
     * views takes taps, so they do not reach the hidden buttons.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = getFirstVisiblePosition() + i;
            View front = frontOf(position);
            if (mSwiping && front == mFront) {
                continue;
            }
            // A recycled row gets the offset of the position it now shows, not of the one it
            // showed before.
            front.setTranslationX(position == mOpenPosition ? -openDistance() : 0);
            // Only fronts separate from their row get the listener; it is set again on every
            // layout and reports the position the view shows now.
            if (front != getChildAt(i)) {
                front.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onClickFrontView(getPositionForView(v));
                    }
                });
            }
        }
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        // A swipe needs a press on a row, and a sideways move beyond the touch slop that also
        // beats the vertical move. With slop 16, dx 30 and dy 10 start one, but dx 30 with dy 40
        // stays a scroll.
        if (mDownPosition == INVALID_POSITION || Math.abs(dx) <= mTouchSlop
                || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
            return false;
        }
        mSwiping = true;
        mFront = frontOf(mDownPosition);
        // Keeps parent views from taking the gesture once the row is being dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        // The list's own press and scroll handling is ended.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // A copy is cancelled and recycled, so the real event stays intact while ListView drops
        // its pending press and scroll.
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (mDownPosition == mOpenPosition) {
            mListener.onStartClose(mDownPosition, false);
        } else {
            mListener.onStartOpen(mDownPosition, 0, false);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each press resets the swipe state; the down still passes to ListView so normal taps and
        // scrolling work.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            mSwiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // startSwipe is tried here too, because when no child took the press, moves arrive here
        // without passing the intercept.
        if (action == MotionEvent.ACTION_MOVE && (mSwiping || startSwipe(ev))) {
            float start = mDownPosition == mOpenPosition ? -openDistance() : 0;
            // The offset is clamped between fully open and closed. Dragging an open row (880) 300
            // px right gives -880 + 300 = -580.
            float x = Math.max(-openDistance(), Math.min(0, start + ev.getX() - mDownX));
            mFront.setTranslationX(x);
            mListener.onMove(mDownPosition, -x / openDistance());
            return true;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSwiping) {
            mSwiping = false;
            // At -580, 580 exceeds 440, so the row animates back fully open.
            if (-mFront.getTranslationX() > openDistance() / 2) {
                mOpenPosition = mDownPosition;
                mFront.animate().translationX(-openDistance());
                mListener.onOpened(mDownPosition, false);
            } else {
                // The mark is cleared only if this row held it, so closing one row never unmarks
                // another.
                if (mOpenPosition == mDownPosition) {
                    mOpenPosition = INVALID_POSITION;
                }
                mFront.animate().translationX(0);
                mListener.onClosed(mDownPosition, false);
            }
            return true;
        }
        // Everything else is ordinary ListView scrolling and clicking.
        return super.onTouchEvent(ev);
    }
}
