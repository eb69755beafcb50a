// Stand-in for com.facebook.AccessToken (Facebook sign-in), with only what the project calls.
// The token names the signed-in user; it is kept in the application's shared preferences, so it
// outlives the activity that signed in, as the real one does.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessToken {

    private static final String KEY_USER_ID = "user_id";
    final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        String userId = prefs().getString(KEY_USER_ID, null);
        return userId == null ? null : new AccessToken(userId);
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // A null token throws here, while the SDK takes null as signing out.
        prefs().edit().putString(KEY_USER_ID, token.userId).apply();
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences("facebook_sign_in", Context.MODE_PRIVATE);
    }
}
