// Stand-in for com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView
// (AsymmetricGridView 1.x), with only what the project calls. It is a ListView whose rows the
// AsymmetricGridViewAdapter builds from the items' spans over the requested column count; it
// shows all its rows, also inside another list's row. The item click listener gets the tapped
// item's position.
package com.felipecsl.asymmetricgridview.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.felipecsl.asymmetricgridview.library.AsymmetricGridViewAdapterContract;

public class AsymmetricGridView extends ListView {

    private int mColumnCount = 2;
    private int mHorizontalSpacing;

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequestedColumnCount(int count) {
        mColumnCount = count;
        if (getAdapter() instanceof AsymmetricGridViewAdapterContract) {
            ((AsymmetricGridViewAdapterContract) getAdapter()).recalculateItemsPerRow();
        }
    }

    int getColumnCount() {
        return mColumnCount;
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        mHorizontalSpacing = spacing;
    }

    int getHorizontalSpacing() {
        return mHorizontalSpacing;
    }

    /** Items here always keep the order of the list. */
    public void setAllowReordering(boolean allowReordering) {
    }

    /** There is no debug drawing here. */
    public void setDebugging(boolean debugging) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
