/*
 * Lets the user change their password: three fields are checked locally, then the access token
 * with the old and new passwords is posted as a multipart request to updateUserInfo. Response code
 * "0" closes the screen, "4" shows the login-expired dialog, and any other code shows the server
 * message. The progress dialog is shown before the request and dismissed on every outcome,
 * including failure and no connection.
 */
package com.belneza.hyber.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoLogin;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class ChangePasswordActivity extends ActionBarActivity implements View.OnClickListener {

    private TextView tvBack, tvChange;
    private EditText etCurrentPassword, etNewPassword, etConfirmPassword;
    private MyPreferences mPrefs;
    private ConnectionDetector cd;
    private TransparentProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initialise();
        setListener();
    }

    /* This method is used to initialize all view objects */
    private void initialise() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvChange = (TextView) findViewById(R.id.tvChange);

        etCurrentPassword = (EditText) findViewById(R.id.etCurrentPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);

        mPrefs = new MyPreferences(ChangePasswordActivity.this);
        cd = new ConnectionDetector(ChangePasswordActivity.this);
        mProgressDialog = new TransparentProgressDialog(ChangePasswordActivity.this);
    }

    /* This method is used to set listener */
    private void setListener() {
        tvBack.setOnClickListener(this);
        tvChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                // Calls the superclass back handling directly, then finishes with no exit
                // animation.
                super.onBackPressed();
                finish();
                ChangePasswordActivity.this.overridePendingTransition(0, 0);
                break;
            case R.id.tvChange:
                // The empty checks trim the text, so a field holding only spaces counts as empty
                // and gets the matching toast.
                if (etCurrentPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, "Please Enter Current Password", Toast.LENGTH_SHORT).show();
                } else if (etNewPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, "Please Enter New Password", Toast.LENGTH_SHORT).show();
                } else if (etConfirmPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, "Please Confirm Password", Toast.LENGTH_SHORT).show();
                } else {
                    // The match compares the untrimmed text, so "abc " and "abc" do not match; a
                    // mismatch reuses the "Please Confirm Password" toast.
                    if (etConfirmPassword.getText().toString().equals(etNewPassword.getText().toString())) {
                        // The dialog is shown here because saveChanges dismisses it on every path.
                        mProgressDialog.show();
                        saveChanges();
                    } else
                        Toast.makeText(ChangePasswordActivity.this, "Please Confirm Password", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /* This method is used to make post request of mulitpart for changing password*/
    private void saveChanges() {
        // The request is built before the connectivity check, and the passwords are sent exactly
        // as typed, without trimming.
        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
        data.addPart("old_password", new TypedString(etCurrentPassword.getText().toString()));
        data.addPart("new_password", new TypedString(etNewPassword.getText().toString()));

        if (cd.isConnectingToInternet()) {

            Rest_Client.get().updateUserInfo(data, new retrofit.Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojoLogin, Response response) {
                    try {
                        if (pojoLogin.getResponse_code().equals("0")) {
                            // Simulating a back click reuses that handler to close the screen with
                            // no transition.
                            tvBack.performClick();
                        } else if (pojoLogin.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Exceptions while reading the response are caught so the dismiss below
                        // still runs.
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
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }
}
