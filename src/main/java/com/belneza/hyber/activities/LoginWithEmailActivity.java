/*
 * Checks the form, shows the progress dialog, and calls the REST service for sign-in or a password
 * reset. A sign-in answer with code "0" saves the access token and user data, then replaces this
 * screen with MainActivity; code "4" shows the login-expired dialog, and any other code toasts the
 * server's message. The dialog shown in onClick is dismissed on every path, including network
 * failure and no connection. The forgot-password request reuses the username field as the e-mail
 * address.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoLogin;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign-in with username (or e-mail) and password, and the forgot-password request for an e-mail.
 */
public class LoginWithEmailActivity extends Activity implements View.OnClickListener {

    /**
     * Username or e-mail share one field; the forgot-password request reads it as an e-mail.
     */
    private EditText etUsername, etPassword;
    private MyPreferences mPrefs;
    private ConnectionDetector cd;
    private TransparentProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_email);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        mPrefs = new MyPreferences(this);
        cd = new ConnectionDetector(this);
        mProgressDialog = new TransparentProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLogin:
                // The username is trimmed before the empty check, so a name made only of spaces is
                // rejected; the password is not trimmed, so only an empty one is refused.
                if (etUsername.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "Please Enter Username", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().equals("")) {
                    Toast.makeText(this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else {
                    // Shown here, then dismissed by login() on each outcome, including the offline
                    // branch.
                    mProgressDialog.show();
                    login();
                }
                break;
            case R.id.tvForgotPassword:
                // The same field must hold a valid e-mail here, checked by
                // SignUpActivity.emailValidator, before any request is made.
                if (SignUpActivity.emailValidator(etUsername.getText().toString().trim())) {
                    mProgressDialog.show();
                    forgotPassword();
                } else {
                    Toast.makeText(this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * LoginActivity finished when it opened this screen, so Back goes to a new one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    private void login() {
        if (cd.isConnectingToInternet()) {
            // The trimmed username is sent, but the password goes exactly as typed, spaces
            // included.
            Rest_Client.get().loginUsingEmail(etUsername.getText().toString().trim(), etPassword.getText().toString(),
                    new Callback<PojoLogin>() {
                        @Override
                        public void success(PojoLogin pojoLogin, Response response) {
                            // The try keeps a malformed answer (for example null fields) from
                            // skipping the dismiss below.
                            try {
                                if (pojoLogin.getResponse_code().equals("0")) {
                                    // The token is saved before MainActivity starts, because
                                    // MainActivity sends the user straight back to LoginActivity
                                    // when the saved token is empty.
                                    mPrefs.saveAccessToken(pojoLogin.getResponse_data().getAccess_token());
                                    mPrefs.saveUserData(pojoLogin.getResponse_data().getUser_data());
                                    startActivity(new Intent(LoginWithEmailActivity.this, MainActivity.class));
                                    finish();
                                    overridePendingTransition(0, 0);
                                } else if (pojoLogin.getResponse_code().equals("4")) {
                                    cd.loginExpiredDialog();
                                } else {
                                    Toast.makeText(LoginWithEmailActivity.this, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            cd.showRetrofitErrorToast();
                            mProgressDialog.dismiss();
                        }
                    });
        } else {
            // Offline, no request is made, so the dialog is dismissed here before the no-internet
            // dialog appears.
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }

    private void forgotPassword() {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().forgotPassword(etUsername.getText().toString().trim(), new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojoLogin, Response response) {
                    // The server's message is shown whatever its response code, with no check for
                    // success.
                    Toast.makeText(LoginWithEmailActivity.this, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    cd.showRetrofitErrorToast();
                    mProgressDialog.dismiss();
                }
            });
        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }
}
