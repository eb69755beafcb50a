// Stand-in for com.felipecsl.asymmetricgridview.library.model.AsymmetricItem (AsymmetricGridView
// 1.x): an item of the grid, with the spans the grid places it by.
package com.felipecsl.asymmetricgridview.library.model;

public interface AsymmetricItem {
    int getColumnSpan();

    int getRowSpan();
}
