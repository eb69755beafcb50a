// Stand-in for com.flurry.android.FlurryAgent (Flurry analytics), with only what the project
// calls. Analytics: events go to the debug log and nowhere else.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init");
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, eventId);
    }
}
