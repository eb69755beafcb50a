// Stand-in for com.facebook.login.LoginManager (Facebook sign-in), with only what the project
// calls. Signing in asks no one: it succeeds for the user named by the Java system property
// "facebook.id" (that user becomes the current access token) and is cancelled when the property
// is unset or empty. The answer reaches the callback registered last, on the main thread.
// GraphRequest reads the rest of the identity (facebook.name, .email, .first_name, .friends).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The CallbackManager is ignored here; in the Facebook SDK results reach the callback only
     * through CallbackManager.onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        final String userId = System.getProperty("facebook.id", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId.isEmpty()) {
                    callback.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(new AccessToken(userId));
                    callback.onSuccess(new LoginResult());
                }
            }
        });
    }
}
