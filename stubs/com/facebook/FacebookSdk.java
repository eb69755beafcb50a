// Stand-in for com.facebook.FacebookSdk (Facebook sign-in), with only what the project calls:
// it keeps the application context, where the signed-in user is stored.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    /**
     * Gives null before sdkInitialize, while the SDK throws instead.
     */
    static Context getApplicationContext() {
        return sApplicationContext;
    }
}
