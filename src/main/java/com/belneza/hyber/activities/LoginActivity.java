/*
 * Login screen offering Facebook login, email login and sign-up. For Facebook, performLogin runs
 * when the SDK holds no current token. After loginSuccess, getUserProfile delivers the profile to
 * OnSuccess(JSONObject), which copies its fields and calls getAccessToken. That sends the fields
 * to the server's facebookLogin; on code "0" it saves the returned access token and user data in
 * MyPreferences and opens MainActivity. Creation also starts a background GCM registration that
 * saves the registration id.
 */
package com.belneza.hyber.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.Constants;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends FacebookLoginActivity implements
		View.OnClickListener {
	MyPreferences prefs;
	private ImageView ivFbLogin, ivEmailLogin;
	private ConnectionDetector cd;
	private TextView tvSignUp;
	/**
	 * Start as "", so a profile missing a field sends the empty or earlier value.
	 */
	private String email = "", fbid = "", name = "", username = "",
			profilePic = "";
	private TransparentProgressDialog mProgressDialog;
	private GoogleCloudMessaging gcm;
	private String regId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		cd = new ConnectionDetector(LoginActivity.this);
		prefs = new MyPreferences(LoginActivity.this);
		mProgressDialog = new TransparentProgressDialog(LoginActivity.this);

		// Runs off the main thread, so login can go ahead before registration has finished.
		registerInBackground();
		intialise();
		setListeners();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void intialise() {
		ivFbLogin = (ImageView) findViewById(R.id.ivFbLogin);
		ivEmailLogin = (ImageView) findViewById(R.id.ivEmailLogin);
		tvSignUp = (TextView) findViewById(R.id.tvSignUp);
	}

	public void setListeners() {
		ivEmailLogin.setOnClickListener(this);
		ivFbLogin.setOnClickListener(this);
		tvSignUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivFbLogin:
			if (cd.isConnectingToInternet()) {
				// An existing Facebook token skips the login dialog and goes straight to the
				// profile request.
				if (AccessToken.getCurrentAccessToken() == null) {
					// user not logged in
					performLogin();
				} else {
					getUserProfile();
				}
			} else {
				cd.showNoInternetDialog();
			}
			break;
		case R.id.ivEmailLogin:
			Intent i1 = new Intent(LoginActivity.this,
					LoginWithEmailActivity.class);
			startActivity(i1);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			// The email screen replaces this one, so Back does not return here; sign-up keeps it
			// on the stack.
			finish();
			break;
		case R.id.tvSignUp:
			Intent i = new Intent(LoginActivity.this, SignUpActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		default:
			break;
		}

	}

	/**
	 * The caller shows the dialog; it is dismissed on success, on error and when offline.
	 */
	private void getAccessToken() throws UnsupportedEncodingException {
		if (cd.isConnectingToInternet()) {
			Rest_Client.get().facebookLogin(email, name, username, fbid,
					profilePic, new Callback<PojoLogin>() {
						@Override
						public void success(PojoLogin pojoLogin,
								Response response) {
							try {
								if (pojoLogin.getResponse_code().equals("0")) {
									prefs.saveAccessToken(pojoLogin
											.getResponse_data().getAccess_token());
									prefs.saveUserData(pojoLogin
											.getResponse_data().getUser_data());

									Intent i = new Intent(LoginActivity.this,
											MainActivity.class);
									startActivity(i);
									finish();
									overridePendingTransition(0, 0);

								} else {
									cd.showRetrofitErrorToast();
								}
							} catch (Exception e) {
								mProgressDialog.dismiss();
								e.printStackTrace();
							}
							mProgressDialog.dismiss();

						}

						@Override
						public void failure(RetrofitError error) {
							cd.showRetrofitErrorToast();
							Log.e("RetrofitError", error.toString());
							mProgressDialog.dismiss();
						}
					});
		} else {
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}
	}

	private void registerInBackground() {
		new AsyncTask() {
			@Override
			protected void onPostExecute(Object msg) {
				super.onPostExecute(msg);
			}

			@Override
			protected Object doInBackground(Object... params) {

				String msg = "";
				try {
					// Created on first use. register blocks, which is why it runs in
					// doInBackground.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
					}
					regId = gcm
							.register(Constants.KEY_GCM_PROJECT_NUMBER);
					msg = "Device registered";
					prefs.saveGcmRegId(regId);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				Log.d("RegisterActivity", "AsyncTask completed: " + msg);
				return msg;
			}
		}.execute(null, null, null);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void loginSuccess(LoginResult result) {
		getUserProfile();

	}

	@Override
	public void OnSuccess(JSONArray jsonArray, GraphResponse response) {

	}

	@Override
	public void OnSuccess(JSONObject object, GraphResponse response) {

		if (object != null) {
			// Email is read in its own try, so a profile without email still logs in with email
			// keeping its earlier value.
			try {
				email = object.getString("email");
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			try {

				fbid = object.getString("id");
				name = object.getString("name");
				username = object.getString("first_name");
				// The profile picture URL is built from the Facebook id.
				profilePic = "https://graph.facebook.com/" + fbid
						+ "/picture?type=large";

				mProgressDialog.show();
				// Not cancelable, so the dialog stays up until getAccessToken finishes.
				mProgressDialog.setCancelable(false);

				getAccessToken();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void loginCancelled() {
		mProgressDialog.dismiss();

	}

	@Override
	public void loginError(FacebookException exception) {
		mProgressDialog.dismiss();
		cd.showRetrofitErrorToast();

	}
}
