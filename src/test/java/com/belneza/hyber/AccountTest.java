/*
 * Robolectric tests of account flows driven through the real screens against the local server that
 * AppRun starts. Each test launches an activity, clicks and types into its views, and idles the
 * main looper until network callbacks land. It then checks toasts, the next started activity, and
 * what MyPreferences holds. The server keeps its users across tests, so names get nanoTime
 * suffixes or come from AppRun.newUser. The facebook.* system properties the tests set supply the
 * Facebook identity the app sees.
 */
package com.belneza.hyber;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belneza.hyber.activities.LoginActivity;
import com.belneza.hyber.activities.LoginWithEmailActivity;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.activities.SignUpActivity;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belneza.hyber.AppRun.type;
import static com.belneza.hyber.AppRun.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: signing up, signing in by e-mail and Facebook, the GCM reg id, Login Expired. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private MyPreferences prefs;

    @Before
    public void setUp() {
        // Only the first call in the JVM starts the server and sets hyber.endpoint, so every test
        // shares one server and the users it has accumulated.
        AppRun.startServer();
        // A fresh reader over the application's preferences; the tests read the saved token, user
        // data and reg-id state through it after the screens write them.
        prefs = new MyPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears every facebook.* key any test here sets, so the next test starts with no Facebook
        // identity; signInWithFacebook depends on that for its cancelled first attempt.
        for (String key : new String[]{"id", "name", "email", "first_name", "friends"}) {
            System.clearProperty("facebook." + key);
        }
    }

    /**
     * Throws NullPointerException if the activity's layout has no view with that id.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void toast(String expected) {
        // Polls for at most AppRun's ten-second limit. The reset matters when the same text is
        // expected twice in a row, as with "username not available" below: without it the second
        // wait would match the stale toast at once.
        AppRun.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Fills every sign-up field with valid values: a ten-digit phone and matching passwords. Each
     * case below refills the form first, so the one field it overwrites is the only invalid one.
     */
    private static void fillForm(Activity s, String username) {
        type(s, R.id.etUserName, username);
        type(s, R.id.etName, "New Person");
        type(s, R.id.etEmail, username + "@example.com");
        type(s, R.id.etPhoneNo, "9876543210");
        type(s, R.id.etPassword, "pass1");
        type(s, R.id.etReenterPwd, "pass1");
    }

    /** The server refuses a taken username; its availability on leaving the field (cross or tick), the checks, then register. */
    @Test
    public void signUp() {
        Activity login = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        tap(login, R.id.tvSignUp);
        Activity s = AppRun.next(login);
        assertTrue(s instanceof SignUpActivity);
        tap(s, R.id.tvSignUp);
        // With every field empty, the username check is the one that answers.
        toast("Please Enter Username");

        EditText etUserName = (EditText) s.findViewById(R.id.etUserName);
        // A user registered directly on the server, so its username is already taken when the form
        // is filled with it.
        String taken = AppRun.newUser("taken").getAsJsonObject("user_data").get("username").getAsString();
        fillForm(s, taken);
        tap(s, R.id.tvSignUp);
        toast("username not available");
        // Moving focus into and out of the username field runs the availability check on focus
        // loss. That check toasts again and sets the cross as the field's right-hand drawable.
        etUserName.requestFocus();
        s.findViewById(R.id.etName).requestFocus();
        toast("username not available");
        // Compares constant states because getDrawable builds a new Drawable object on each call;
        // index 2 of getCompoundDrawables is the right-hand drawable.
        assertSame(s.getResources().getDrawable(R.drawable.cross_white).getConstantState(),
                etUserName.getCompoundDrawables()[2].getConstantState());
        tap(s, R.id.tvSignUp);
        // Once the field is marked unavailable, Sign Up answers with this capitalised text rather
        // than the lowercase one above.
        toast("Username not available");

        // nanoTime modulo 100000 keeps at most five digits, e.g. fresh42917, so the name stays
        // short while differing between runs against the same server.
        String username = "fresh" + System.nanoTime() % 100000;
        type(s, R.id.etUserName, username);
        etUserName.requestFocus();
        s.findViewById(R.id.etName).requestFocus();
        // Same focus round trip; the tick appears only after the server's availability answer
        // arrives, hence the polling.
        AppRun.waitFor(() -> etUserName.getCompoundDrawables()[2].getConstantState()
                == s.getResources().getDrawable(R.drawable.tick_white).getConstantState());

        // Each row is a view id name, a bad value and the expected toast. For example, "a@b" fails
        // e-mail validation, and "98765" is five digits against fillForm's ten. "pass2" no longer
        // matches "pass1".
        String[][] bad = {{"etEmail", "a@b", "Please Enter Valid Email Address"},
                {"etPhoneNo", "98765", "Please Enter Valid Phone Number"},
                {"etReenterPwd", "pass2", "Please Confirm Password"},
                {"etPassword", "", "Please Enter Password"},
                {"etName", "", "Please Enter Name"}};
        for (String[] b : bad) {
            fillForm(s, username);
            // getIdentifier turns the name, e.g. "etEmail", into the same int as R.id.etEmail for
            // this package.
            type(s, s.getResources().getIdentifier(b[0], "id", s.getPackageName()), b[1]);
            tap(s, R.id.tvSignUp);
            toast(b[2]);
        }
        fillForm(s, username);
        tap(s, R.id.tvSignUp);
        // The switch to MainActivity follows the register answer, so started waits for it before
        // launching it.
        assertTrue(started(s) instanceof MainActivity);
        assertEquals(username, prefs.getUserData().getUsername());
        // Signing in directly with the new credentials returns response_code "0", which shows the
        // server stored the account.
        assertEquals("0", AppRun.post("login.php", "username", username, "password", "pass1").get("response_code").getAsString());
    }

    /** Picking "Facebook Profile" with no Facebook session signs in, and the account keeps that id. */
    @Test
    public void signUpWithFacebookProfile() {
        String fbid = "fb" + System.nanoTime();
        // The Facebook lookup the app performs reads these properties, so this unique id becomes
        // the profile it finds.
        System.setProperty("facebook.id", fbid);
        System.setProperty("facebook.name", "Face Book");
        Activity s = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
        ((Spinner) s.findViewById(R.id.spinnerFbProfile)).setSelection(1, false);
        TextView value = (TextView) s.findViewById(R.id.tvFbProfileValue);
        // The lookup resolves asynchronously, so the test polls until the shown value equals the
        // id.
        AppRun.waitFor(() -> fbid.equals(value.getText().toString()));
        String username = "fbuser" + System.nanoTime() % 100000;
        fillForm(s, username);
        tap(s, R.id.tvSignUp);
        assertTrue(started(s) instanceof MainActivity);
        // A second third-party login with the same id but throwaway details. new_user "0" shows
        // the server matched the account the form created instead of making another.
        JsonObject again = AppRun.post("third_party_login.php", "third_party_id", fbid, "email", "", "name", "x", "username", "x", "image_url", "");
        assertEquals("0", again.getAsJsonObject("response_data").get("new_user").getAsString());
        assertEquals(prefs.getUserData().getId(), again.getAsJsonObject("response_data").getAsJsonObject("user_data").get("id").getAsString());
    }

    /** E-mail sign-in: wrong password refused, forgot password, then MainActivity which delivers the GCM reg id once. */
    @Test
    public void signInWithEmailDeliversRegId() {
        JsonObject user = AppRun.newUser("mail");
        String email = user.getAsJsonObject("user_data").get("email").getAsString();
        Activity login = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // LoginActivity obtains a registration id on start; waiting for it here means MainActivity
        // later has one to deliver.
        AppRun.waitFor(() -> !prefs.getGcmRegId().equals(""));
        tap(login, R.id.ivEmailLogin);
        Activity e = AppRun.next(login);
        assertTrue(e instanceof LoginWithEmailActivity);

        type(e, R.id.etUsername, "nobody");
        tap(e, R.id.tvForgotPassword);
        // "nobody" is not an e-mail address, so the request is refused before reaching the server.
        // The next two attempts reach the server: an unknown address, then the registered one.
        toast("Please Enter Valid Email Address");
        type(e, R.id.etUsername, "nobody@example.com");
        tap(e, R.id.tvForgotPassword);
        toast("email not registered");
        type(e, R.id.etUsername, email);
        tap(e, R.id.tvForgotPassword);
        toast("success");

        type(e, R.id.etPassword, "wrong");
        tap(e, R.id.tvLogin);
        toast("invalid username or password");
        // A refused sign-in must save no token, so the getter still reads empty.
        assertEquals("", prefs.getAccessToken());

        // secret1 is the password AppRun.newUser registers every user with.
        type(e, R.id.etPassword, "secret1");
        tap(e, R.id.tvLogin);
        assertTrue(started(e) instanceof MainActivity);
        assertEquals(AppRun.id(user), prefs.getUserData().getId());
        // Delivery happens after MainActivity starts, so the flag is polled rather than read once.
        AppRun.waitFor(prefs::isRegIdDelivered);
    }

    /** Facebook sign-in: cancelled with no identity; with one, third_party_login.php makes the account. */
    @Test
    public void signInWithFacebook() {
        Activity login = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        tap(login, R.id.ivFbLogin);
        // A condition that is already true just idles the main looper once, so pending callbacks
        // run before the checks below.
        AppRun.waitFor(() -> true);
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", prefs.getAccessToken());

        String fbid = "fb" + System.nanoTime();
        System.setProperty("facebook.id", fbid);
        System.setProperty("facebook.name", "Fay Book");
        // The assertions below show the app takes first_name as the username and name as the
        // display name.
        System.setProperty("facebook.first_name", "fay" + fbid);
        System.setProperty("facebook.email", fbid + "@example.com");
        tap(login, R.id.ivFbLogin);
        assertTrue(started(login) instanceof MainActivity);
        assertEquals("Fay Book", prefs.getUserData().getName());
        assertEquals("fay" + fbid, prefs.getUserData().getUsername());
        assertFalse(prefs.getAccessToken().equals(""));
    }

    /** A token the server no longer knows: Login Expired, whose Ok returns to LoginActivity. */
    @Test
    public void loginExpired() {
        JsonObject user = AppRun.newUser("expired");
        AppRun.signIn(user);
        // The token is saved locally and then logged out on the server, so the app starts holding
        // a token the server no longer accepts.
        AppRun.post("logout.php", "AUTH", AppRun.token(user));
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The dialog appears only after an authenticated request comes back refused, hence the
        // polling.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login Expired", shadowOf(dialog).getMessage().toString());
        // Pressing Ok is what starts LoginActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(started(main) instanceof LoginActivity);
    }
}
