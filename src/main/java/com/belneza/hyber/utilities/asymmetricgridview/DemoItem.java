package com.belneza.hyber.utilities.asymmetricgridview;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

/**
 * One tile of a capsule's grid: its spans, its index and the url of its image ("" for a blank).
 */
public class DemoItem implements AsymmetricItem {

    private int columnSpan, rowSpan, position;
    private String urls = "";

    /**
     * Spans are kept as given, with no check. They must fit the grid's column count.
     */
    public DemoItem(int columnSpan, int rowSpan, int position) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * Never null: the grid adapter compares it with "".
     */
    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        // Null is stored as "", which the grid treats as a blank tile.
        this.urls = urls == null ? "" : urls;
    }
}
