// Stand-in for com.felipecsl.asymmetricgridview.library.Utils (AsymmetricGridView 1.x), with only
// what the project calls.
package com.felipecsl.asymmetricgridview.library;

import android.content.Context;

public final class Utils {

    private Utils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
