// Stand-in for com.daimajia.swipe.SwipeLayout (the daimajia swipe library), with only what the
// project calls (open, close, inflation from XML). The first child holds the action buttons and
// sits at the right edge, under the second child, the surface; give the first child
// wrap_content width. A sideways drag on the surface, or open(), slides the surface left by the
// buttons' width; close() covers them again. A tap on a closed row is handed to the enclosing
// list as an item click.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX, mDownY, mStartX;
    private boolean mDragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Covered buttons are hidden so that they take no touches through the surface.
        getChildAt(0).setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View buttons = getChildAt(0);
        buttons.layout(getWidth() - buttons.getMeasuredWidth(), buttons.getTop(), getWidth(), buttons.getBottom());
    }

    /**
     * Jumps open at once, while the library's open() animates the slide by default.
     */
    public void open() {
        slideTo(-getChildAt(0).getWidth());
    }

    public void close() {
        slideTo(0);
    }

    private void slideTo(float x) {
        getChildAt(1).setTranslationX(x);
        getChildAt(0).setVisibility(x == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int width = getChildAt(0).getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    slideTo(Math.max(-width, Math.min(0, mStartX + ev.getX() - mDownX)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    if (getChildAt(1).getTranslationX() < -width / 2f) {
                        open();
                    } else {
                        close();
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (getChildAt(1).getTranslationX() != 0) {
                        close();
                    } else {
                        clickRow();
                    }
                }
                mDragging = false;
                break;
        }
        return true;
    }

    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartX = getChildAt(1).getTranslationX();
        mDragging = false;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    /** Passes a tap on the closed row to the list holding it, as the list would on its own. */
    private void clickRow() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }
}
