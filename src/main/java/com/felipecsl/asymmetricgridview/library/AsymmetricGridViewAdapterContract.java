/*
 * Declares state saving, state restoring and per-row item recalculation for adapters that
 * implement it.
 */
package com.felipecsl.asymmetricgridview.library;

import android.os.Parcelable;

public interface AsymmetricGridViewAdapterContract {
    Parcelable saveState();
    void restoreState(Parcelable state);
    void recalculateItemsPerRow();
  }
