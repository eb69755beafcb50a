/*
 * Wraps Facebook sign-in and two Graph requests for the screens that extend it, passing each
 * answer to an abstract hook. onCreate initialises the SDK and creates the CallbackManager that
 * performLogin hands to LoginManager, so performLogin must not run before onCreate. getUserProfile
 * and getFriends read the access token the SDK holds when they are called, so they belong after
 * loginSuccess. Both requests run with executeAsync and return at once; the answers arrive later
 * through the matching OnSuccess overload, told apart by JSONObject or JSONArray.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Base of the screens that use Facebook: performLogin signs in and reports to loginSuccess,
 * loginCancelled or loginError; getUserProfile answers in OnSuccess(JSONObject, ...) and
 * getFriends in OnSuccess(JSONArray, ...). Subclasses set their own content view.
 */
public abstract class FacebookLoginActivity extends Activity {

    /**
     * Created in onCreate and registered with LoginManager in performLogin; it is the object that
     * carries sign-in results to the callback below.
     */
    private CallbackManager mCallbackManager;

    public abstract int getLayoutId();

    public abstract void loginSuccess(LoginResult result);

    public abstract void OnSuccess(JSONArray jsonArray, GraphResponse response);

    public abstract void OnSuccess(JSONObject object, GraphResponse response);

    public abstract void loginCancelled();

    public abstract void loginError(FacebookException exception);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the callback manager is created, and before any
        // LoginManager or GraphRequest use in this class.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
    }

    protected void performLogin() {
        // Registered at each sign-in, so that the answer reaches this screen.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                loginSuccess(result);
            }

            @Override
            public void onCancel() {
                loginCancelled();
            }

            @Override
            public void onError(FacebookException error) {
                loginError(error);
            }
        });
        // Asks for read permissions only; the outcome reaches the callback registered just above,
        // not this method's caller.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    protected void getUserProfile() {
        // Uses the token current at this moment; onCompleted forwards the profile object and the
        // raw response, so the subclass can inspect the response when the object is missing.
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                OnSuccess(object, response);
            }
        }).executeAsync();
    }

    protected void getFriends() {
        // Same pattern as getUserProfile but with the friends request, whose answer goes to the
        // JSONArray overload of OnSuccess.
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                OnSuccess(objects, response);
            }
        }).executeAsync();
    }
}
