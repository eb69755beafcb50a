/*
 * Collects sign-up details, validates them on the device, and posts them as a multipart form to
 * the register endpoint. On a "success" reply it stores the access token and user data in
 * preferences and opens MainActivity. When the username field loses focus, a server availability
 * check runs and records its answer in status and statusMsg. validateDetails blocks submission
 * only when statusMsg holds the server's "username not available" text. Choosing "Facebook
 * Profile" in the spinner starts the inherited Facebook login or profile fetch, and OnSuccess
 * keeps the returned id in fbid for the form.
 */
package com.belneza.hyber.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * The activity is its own click, focus and spinner listener, so setListener hands `this` to each
 * view and the handlers branch on view id or on the selected item.
 */
public class SignUpActivity extends FacebookLoginActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    private EditText etUserName, etName, etEmail, etPhoneNo, etPassword, etReenterPwd;
    private TextView tvSignUp, tvFbProfileValue;
    private ImageView ivBack;
    private Spinner spinnerFbProfile;
    private ConnectionDetector cd;
    private MyPreferences mPrefs;
    /**
     * Set by the availability callbacks: true for response code "0", false for "2", and unchanged
     * for any other code; validateDetails reads statusMsg rather than this flag.
     */
    private boolean status;
    private TransparentProgressDialog mProgressDialog;
    /**
     * statusMsg starts empty, so the form can be submitted before any availability answer arrives;
     * fbid stays empty until a Facebook profile reply supplies an "id".
     */
    private String statusMsg = "", fbid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // initialise must run first, because setListener attaches listeners to the views it looks
        // up.
        initialise();
        setListener();
    }

    /**
     * Gives the Facebook base class the layout id, which is the same layout that onCreate sets.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    private void initialise() {
        etUserName = (EditText) findViewById(R.id.etUserName);
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etReenterPwd = (EditText) findViewById(R.id.etReenterPwd);
        tvSignUp = (TextView) findViewById(R.id.tvSignUp);
        tvFbProfileValue = (TextView) findViewById(R.id.tvFbProfileValue);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        spinnerFbProfile = (Spinner) findViewById(R.id.spinnerFbProfile);

        // getAccessToken and onItemSelected compare against these two literal labels, so renaming
        // an entry here also means changing those checks.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SignUpActivity.this, android.R.layout.simple_spinner_item, new String[]{"Optional", "Facebook Profile"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerFbProfile.setAdapter(adapter);


        cd = new ConnectionDetector(SignUpActivity.this);
        mPrefs = new MyPreferences(this);
        mProgressDialog = new TransparentProgressDialog(this);

        status = false;

    }


    private void setListener() {
        tvSignUp.setOnClickListener(this);
        // Only the username field gets the focus listener, so onFocusChange always refers to
        // etUserName.
        etUserName.setOnFocusChangeListener(this);
        tvFbProfileValue.setOnClickListener(this);
        spinnerFbProfile.setOnItemSelectedListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSignUp:
                validateDetails();
                break;
            case R.id.ivBack:
                // The back icon calls the base onBackPressed directly, then finishes and plays the
                // slide-out animation itself.
                super.onBackPressed();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.tvFbProfileValue:
                // Tapping the value text opens the spinner's dropdown, so the spinner needs no
                // visible control of its own.
                spinnerFbProfile.performClick();
                break;
        }

    }

    /**
     * Called only from validateDetails after the progress dialog is shown; each path below
     * dismisses it except an exception thrown before the request is made.
     */
    private void getAccessToken() throws UnsupportedEncodingException {

        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("email", new TypedString(etEmail.getText().toString()));
        data.addPart("password", new TypedString(etPassword.getText().toString()));
        data.addPart("username", new TypedString(etUserName.getText().toString()));
        data.addPart("name", new TypedString(etName.getText().toString()));
        data.addPart("phone", new TypedString(etPhoneNo.getText().toString()));
        // The fbid part is always sent, but it is empty while "Optional" is selected, even if an
        // id was fetched earlier.
        if (spinnerFbProfile.getSelectedItem().equals("Optional"))
            data.addPart("fbid", new TypedString(""));
        else
            data.addPart("fbid", new TypedString(fbid));


        // The form is built first and connectivity is checked afterwards; when offline, the dialog
        // is closed and a no-internet dialog is shown instead.
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().register(data, new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojoLogin, Response response) {
                    try {
                        // Success is judged by the message text "success", not by the code. A
                        // reply with code "2" shows the server's message, and any other reply only
                        // closes the dialog.
                        if (pojoLogin.getResponse_message().equals("success")) {
                            /***** Saving data of user *****/
                            mPrefs.saveAccessToken(pojoLogin.getResponse_data().getAccess_token());
                            mPrefs.saveUserData(pojoLogin.getResponse_data().getUser_data());

                            Intent i = new Intent(SignUpActivity.this, MainActivity.class);
                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (pojoLogin.getResponse_code().equals("2")) {
                            Toast.makeText(SignUpActivity.this, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // For example, a null message or missing response data throws here; the
                        // dialog is then closed and closed again just below, which has no further
                        // effect.
                        mProgressDialog.dismiss();
                        e.printStackTrace();
                    }
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressDialog.dismiss();
                    cd.showRetrofitErrorToast();
                }
            });
        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }

    /**
     * Runs the same availability request as onFocusChange and updates status and statusMsg in the
     * same way, but does not change the field's icon.
     */
    private boolean checkUsernameAvailability(String username) {
        Rest_Client.get().checkUsernameAvailability(username, new Callback<PojoLogin>() {
            @Override
            public void success(PojoLogin pojo_login, Response response) {
                try {
                    /**** Success ****/
                    if (pojo_login.getResponse_code().equals("0")) {

                        status = true;
                        statusMsg = pojo_login.getResponse_message();

                        /**** Fail ****/
                    } else if (pojo_login.getResponse_code().equals("2")) {

                        status = false;
                        statusMsg = pojo_login.getResponse_message();
                        Toast.makeText(SignUpActivity.this, pojo_login.getResponse_message(), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                cd.showRetrofitErrorToast();
            }
        });
        return status;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs each time the username field loses focus, including when it is empty, so repeated
        // blurs send repeated requests.
        if (!hasFocus) {
            Rest_Client.get().checkUsernameAvailability(etUserName.getText().toString(), new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojo_login, Response response) {
                    try {
                        /**** Success ****/
                        if (pojo_login.getResponse_code().equals("0")) {

                            status = true;
                            statusMsg = pojo_login.getResponse_message();
                            etUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_white, 0);
                            /**** Fail ****/
                        } else if (pojo_login.getResponse_code().equals("2")) {
                            status = false;
                            statusMsg = pojo_login.getResponse_message();
                            etUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_white, 0);

                            Toast.makeText(SignUpActivity.this, pojo_login.getResponse_message(), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    cd.showRetrofitErrorToast();
                }
            });
        }
    }

    public static boolean emailValidator(final String mailAddress) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        // The pattern is compiled again on every call.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(mailAddress);
        return matcher.matches();
    }

    /**
     * Length counts every character, including spaces or "+". "12345" is rejected here before
     * Patterns.PHONE is tried, and a string of 10 or more characters must still match
     * Patterns.PHONE.
     */
    public final static boolean isValidPhoneNumber(CharSequence target) {
        if (target.length() < 10) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }

    /**
     * Checks run in a fixed order: username, availability text, name, email, phone, password,
     * confirmation, and match. The first failure shows its toast and stops, and the request is
     * sent only when all checks pass.
     */
    private void validateDetails() {
        if (!etUserName.getText().toString().equals("")) {
            // This is an exact match on the server's wording, so a rejection worded differently
            // does not block submission.
            if (!statusMsg.equals("username not available")) {
                if (!etName.getText().toString().equals("")) {
                    if (emailValidator(etEmail.getText().toString())) {
                        if (isValidPhoneNumber(etPhoneNo.getText().toString()))
                        {
                            if (!etPassword.getText().toString().equals("")) {
                                if (!etReenterPwd.getText().toString().equals("")) {
                                    // An empty confirmation and a mismatched one both show the
                                    // same "Please Confirm Password" toast.
                                    if (etReenterPwd.getText().toString().equals(etPassword.getText().toString())) {
                                        mProgressDialog.show();
                                        // The dialog cannot be closed by an outside tap, so it
                                        // stays up until a callback or the offline branch
                                        // dismisses it.
                                        mProgressDialog.setCanceledOnTouchOutside(false);

                                        try {
                                            getAccessToken();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(SignUpActivity.this, "Please Confirm Password", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(SignUpActivity.this, "Please Confirm Password", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(SignUpActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SignUpActivity.this, "Please Enter Valid Phone Number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SignUpActivity.this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SignUpActivity.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SignUpActivity.this, "Username not available", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(SignUpActivity.this, "Please Enter Username", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loginSuccess(LoginResult result) {
        // After Facebook login, the profile is fetched so that OnSuccess(JSONObject) receives the
        // user's id.
        getUserProfile();
    }

    @Override
    public void OnSuccess(JSONArray jsonArray, GraphResponse response) {
    }

    @Override
    public void OnSuccess(JSONObject object, GraphResponse response) {
        // A null object is ignored. If "id" is missing, getString throws, which is caught here,
        // and fbid keeps its previous value.
        if (object != null) {
            try {
                fbid = object.getString("id");
                tvFbProfileValue.setText(fbid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void loginCancelled() {

    }

    @Override
    public void loginError(FacebookException exception) {
        // A Facebook login error reuses the general network-error toast.
        cd.showRetrofitErrorToast();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // "Optional" only resets the displayed text; fbid is kept, and getAccessToken leaves it
        // out while this item is selected.
        if (spinnerFbProfile.getSelectedItem().toString().equals("Optional")) {
            tvFbProfileValue.setText(spinnerFbProfile.getSelectedItem().toString());
        } else if (spinnerFbProfile.getSelectedItem().toString().equals("Facebook Profile")) {
            // With no id yet, the code logs in when there is no current Facebook token and
            // otherwise fetches the profile directly; a known id is just shown again.
            if (fbid.equals("")) {
                if (AccessToken.getCurrentAccessToken() == null)
                    performLogin();
                else
                    getUserProfile();
            } else {
                tvFbProfileValue.setText(fbid);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Unlike the back icon, this path sets the transition before calling finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }
}
