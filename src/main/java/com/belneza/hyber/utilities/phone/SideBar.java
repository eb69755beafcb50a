package com.belneza.hyber.utilities.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The "#" and A-Z index beside a list. Touching a letter scrolls the list to the position its
 * adapter's SectionIndexer gives for that letter's character code; other adapters are ignored.
 */
public class SideBar extends View {

    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ListView mListView;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch height is split into 27 equal cells. Example: with height 540 each cell is 20
        // px, and y 45 gives 45 * 27 / 540 = 2.25, which becomes 2, so 'B'.
        int index = (int) (event.getY() * LETTERS.length() / getHeight());
        if (mListView == null || index < 0 || index >= LETTERS.length()) {
            // Touches above or below the bar are still consumed, so the gesture's later moves keep
            // arriving.
            return true;
        }
        // The adapter is looked up now, since the list may get it after setListView.
        ListAdapter adapter = mListView.getAdapter();
        int headers = 0;
        if (adapter instanceof HeaderViewListAdapter) {
            headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            // The section passed is the character code, not a 0 to 26 index: '#' is 35 and 'A' is
            // 65.
            int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS.charAt(index));
            // -1 leaves the list where it is.
            if (position != -1) {
                // The indexer counts only the wrapped adapter's rows, so the header count is added
                // back.
                mListView.setSelection(position + headers);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length();
        // Text is 80% of the smaller of cell height and bar width, so letters fit on a short or a
        // narrow bar.
        mPaint.setTextSize(Math.min(cell, getWidth()) * 0.8f);
        for (int i = 0; i < LETTERS.length(); i++) {
            // Each baseline sits 0.8 of a cell down. With 20 px cells, the first letter's baseline
            // is at y 16.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 0.8f), mPaint);
        }
    }
}
