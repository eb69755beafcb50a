/*
 * Robolectric tests that drive the app's friend features through its real screens and then check
 * both the views and the server's own records. Each test makes fresh users with newUser, links
 * them with befriend or invite, signs one in and launches an activity. Because the screens load
 * asynchronously, every read of a list or dialog is guarded by waitFor. The static contacts table
 * is shared between the contacts test and the Contacts provider it registers. The @After hook
 * clears the Facebook system properties that one test sets. The private helpers read server JSON
 * or build views for list rows.
 */
package com.belneza.hyber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.hyber.activities.AddFriendsActivity;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.activities.OtherProfileActivity;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.daimajia.swipe.SwipeLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.belneza.hyber.AppRun.name;
import static com.belneza.hyber.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    /**
     * Used as the context for every Intent and for MyPreferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's contacts that the provider hands out: id, name, phone, email. */
    static String[][] contacts = {};

    /**
     * The contacts test sets facebook.id and facebook.friends as JVM-wide system properties.
     * Clearing all five keys after each test stops a Facebook session from carrying into later
     * tests in the same run.
     */
    @After
    public void clearFacebook() {
        for (String key : new String[]{"id", "name", "email", "first_name", "friends"}) {
            System.clearProperty("facebook." + key);
        }
    }

    /**
     * Search to profile to request. The profile shows the email with an "@ " prefix and the
     * searched user's friend list. Tapping the setting icon sends a request, which the server then
     * reports as status "2" and which appears as the searched user's FRIEND_INVITE notification.
     */
    @Test
    public void searchFindsAUserWhoseProfileSendsARequest() {
        JsonObject me = newUser("Seeker"), bo = newUser("Bolotnik"), cy = newUser("Cyra");
        befriend(bo, cy);
        signIn(me);
        Activity main = launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tvMenuSearch).performClick();
        Activity search = next(main);
        ((EditText) search.findViewById(R.id.etSearch)).setText(name(bo));
        ListView results = (ListView) search.findViewById(R.id.lvFriendList);
        // The count must be exactly 1, so the test depends on no other user matching the typed
        // name.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        assertEquals(name(bo), rowName(results, 0));

        // No row view is passed: position 0 with id 0 is enough for the list's item listener.
        results.performItemClick(null, 0, 0);
        Activity profile = next(search);
        waitFor(() -> text(profile, R.id.tvName).equals(name(bo)));
        assertEquals("@ " + field(bo, "email"), text(profile, R.id.tvFriendEmail));
        assertEquals("Send Request", text(profile, R.id.tvFriendStatus));
        ListView friends = (ListView) profile.findViewById(R.id.lvFriendList);
        assertEquals(View.VISIBLE, friends.getVisibility());
        assertEquals(name(cy), rowName(friends, 0));

        profile.findViewById(R.id.ivProfileSetting).performClick();
        // The label changes only after the server answers, hence the wait before the dialog check.
        waitFor(() -> text(profile, R.id.tvFriendStatus).equals("Request Sent"));
        assertEquals("Friend Request Sent", message(getLatestAlertDialog()));
        assertEquals("2", status(me, bo));
        assertEquals("FRIEND_INVITE", lastNote(bo));
    }

    @Test
    public void theRowsOfAProfilesFriendsActOnTheirStatus() {
        // The friends of `bo` cover each state a row can show. `dee` already has a request from
        // me, `eve` has no tie to me, and `cy` has asked me.
        JsonObject me = newUser("Rower"), bo = newUser("Bo"), cy = newUser("Cy"), dee = newUser("Dee"), eve = newUser("Eve");
        befriend(bo, cy);
        befriend(bo, dee);
        befriend(bo, eve);
        invite(cy, me);
        invite(me, dee);
        signIn(me);
        Activity profile = launch(new Intent(app, OtherProfileActivity.class).putExtra("friend_id", id(bo)));
        ListView friends = (ListView) profile.findViewById(R.id.lvFriendList);
        // Three rows (`cy`, `dee`, `eve`). `me` is not among `bo`'s friends.
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 3);

        row(friends, name(dee)).findViewById(R.id.ivStatus).performClick();
        AlertDialog sentAlready = getLatestAlertDialog();
        assertEquals("You have already sent the friend request", message(sentAlready));

        row(friends, name(eve)).findViewById(R.id.ivStatus).performClick();
        // The dialog from the previous tap stays the latest until the new request answers, so the
        // wait looks for a different dialog object.
        waitFor(() -> getLatestAlertDialog() != sentAlready);
        assertEquals("Friend Request Sent", message(getLatestAlertDialog()));
        assertEquals("2", status(me, eve));
        // A second tap on the same row must see the sent state that the first tap stored.
        row(friends, name(eve)).findViewById(R.id.ivStatus).performClick();
        assertEquals("You have already sent the friend request", message(getLatestAlertDialog()));

        row(friends, name(cy)).findViewById(R.id.ivStatus).performClick();
        AlertDialog accept = getLatestAlertDialog();
        assertEquals("Accept the friend request", message(accept));
        // Pressing the positive button is what sends the acceptance. The toast marks the server's
        // reply.
        accept.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Friend Request Accepted".equals(getTextOfLatestToast()));
        assertEquals("1", status(me, cy));
        // Position 0 is assumed to be `cy`'s row in the adapter's order.
        assertEquals(R.drawable.following_big, statusIcon(friends, 0));

        // a row used again for a friend with no picture drops the picture it showed
        String fbid = "pic" + System.nanoTime();
        // third_party_login.php creates a user that has an image_url. The nanoTime suffix keeps
        // its id, username and email unique across runs. The response_data object serves as the
        // user for befriend.
        befriend(bo, post("third_party_login.php", "third_party_id", fbid, "name", "Pia", "username", fbid,
                "email", fbid + "@example.com", "image_url", "http://localhost/pia.png").getAsJsonObject("response_data"));
        Activity again = launch(new Intent(app, OtherProfileActivity.class).putExtra("friend_id", id(bo)));
        ListView rows = (ListView) again.findViewById(R.id.lvFriendList);
        // Four rows now: the three earlier friends plus the new one.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        View used = row(rows, "Pia");
        // The test takes "request=" in the Fresco controller's string form as the sign that the
        // row is loading an image.
        assertTrue(String.valueOf(((SimpleDraweeView) used.findViewById(R.id.ivPic)).getController()).contains("request="));
        // Passing the picture row as convertView makes the adapter reuse it for position 0.
        rows.getAdapter().getView(0, used, rows);
        assertEquals(name(cy), ((TextView) used.findViewById(R.id.tvName)).getText().toString());
        assertFalse(String.valueOf(((SimpleDraweeView) used.findViewById(R.id.ivPic)).getController()).contains("request="));
    }

    @Test
    public void theReceiverAcceptsARequestFromTheSendersProfile() {
        JsonObject me = newUser("Taker"), bo = newUser("Bonder");
        signIn(me);
        Intent intent = new Intent(app, OtherProfileActivity.class).putExtra("friend_id", id(bo));
        Activity early = launch(intent);
        waitFor(() -> text(early, R.id.tvFriendStatus).equals("Send Request"));
        // Bo's request arrives while the profile still offers to send one: the server refuses mine.
        invite(bo, me);
        // The server refuses, because a request already runs the other way, and the label stays
        // "Send Request".
        early.findViewById(R.id.ivProfileSetting).performClick();
        waitFor(() -> getTextOfLatestToast() != null);
        assertEquals("this user has already sent you a friend request", getTextOfLatestToast());
        assertEquals("Send Request", text(early, R.id.tvFriendStatus));

        // Relaunching with the same intent reloads the status, which now offers to accept.
        Activity profile = launch(intent);
        waitFor(() -> text(profile, R.id.tvFriendStatus).equals("Accept Request"));
        profile.findViewById(R.id.ivProfileSetting).performClick();
        waitFor(() -> "Friend Request Accepted".equals(getTextOfLatestToast()));
        ListView friends = (ListView) profile.findViewById(R.id.lvFriendList);
        // The profile's friend list gains exactly one row, the accepting user.
        waitFor(() -> friends.getAdapter().getCount() == 1);
        assertEquals("Friends", text(profile, R.id.tvFriendStatus));
        // The list is checked as visible only after ivFriendOption is tapped.
        profile.findViewById(R.id.ivFriendOption).performClick();
        assertEquals(View.VISIBLE, friends.getVisibility());
        assertEquals(name(me), rowName(friends, 0));
        // friendsOf is the whole response text, so these are substring checks in both directions.
        assertTrue(friendsOf(bo).contains(name(me)));
        assertTrue(friendsOf(me).contains(name(bo)));
        assertEquals("FRIEND_REQUEST_ACCEPT", lastNote(bo));
    }

    @Test
    public void contactsAndFacebookFriendsAreMarkedAndInvited() {
        JsonObject me = newUser("Phoner"), dan = newUser("Dan"), emma = newUser("Emma");
        String fbid = "fb" + System.nanoTime();
        // A Facebook-registered user whose third_party_id is fbid, so it can be named in
        // facebook.friends.
        JsonObject fay = post("third_party_login.php", "third_party_id", fbid, "name", "Fay Book",
                "username", fbid, "email", fbid + "@example.com").getAsJsonObject("response_data");
        System.setProperty("facebook.id", "me" + fbid);
        // Entries are "id,name" pairs separated by ";". The second id has no account.
        System.setProperty("facebook.friends", fbid + ",Fay Book;" + fbid + "x,Gil Nobody");
        befriend(me, dan);
        // This gives seven zero-padded digits from nanoTime. For example, a value ending 0001234
        // gives "+1 555 0001234", and appending 1, 2 or 3 makes three distinct numbers.
        String phone = "+1 555 " + String.format("%07d", System.nanoTime() % 10000000);
        contacts = new String[][]{
                {"1", "Dan Friend", field(dan, "phone"), ""}, // ten digits, no country code
                {"2", "Emma Mail", phone + "1", field(emma, "email")},
                {"3", "Fred Nomail", phone + "2", "fred" + System.nanoTime() + "@example.org"},
                {"4", "Gus Nophone", phone + "3", ""}};
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to the
        // Contacts class.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        signIn(me);
        // The start keeps the user's friends, which the contacts screen reads.
        Activity main = launch(new Intent(app, MainActivity.class));
        // One saved friend, `dan`, is what lets the first row show as a friend.
        waitFor(() -> new MyPreferences(app).returnFriendList().size() == 1);
        main.findViewById(R.id.tvMenuAddFriends).performClick();
        Activity add = next(main);
        ListView list = (ListView) add.findViewById(R.id.lvFriendList);
        // Row 1 turning to follow_big shows that the server matching is done. Rows are assumed to
        // keep the contacts' order.
        waitFor(() -> list.getAdapter() != null && statusIcon(list, 1) == R.drawable.follow_big);
        assertEquals("Dan Friend", rowName(list, 0));
        assertEquals(R.drawable.following_big, statusIcon(list, 0));
        assertEquals(R.drawable.ic_invite, statusIcon(list, 2));
        assertEquals(R.drawable.ic_invite, statusIcon(list, 3));

        // A registered contact that is not yet a friend gets a request when its name is tapped.
        row(list, "Emma Mail").findViewById(R.id.tvName).performClick();
        waitFor(() -> getLatestAlertDialog() != null);
        assertEquals("Friend Request Sent", message(getLatestAlertDialog()));
        assertEquals("2", status(me, emma));

        // The next contact has no account but does have an email, so the tap starts a chooser
        // around a send intent addressed to that email.
        row(list, "Fred Nomail").findViewById(R.id.tvName).performClick();
        Intent mail = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(contacts[2][3], send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        row(list, "Gus Nophone").findViewById(R.id.tvName).performClick();
        Intent sms = shadowOf(add).getNextStartedActivity();
        // With no email, an SMS to the last ten digits of the space-free number is started. For
        // example, "+1 555 00012343" becomes "+155500012343", and its last ten digits give
        // "sms:5500012343".
        String gus = (phone + "3").replace(" ", "");
        assertEquals("sms:" + gus.substring(gus.length() - 10), sms.getDataString());
        // a device with no messaging app, such as a tablet, says so
        shadowOf(app).checkActivities(true);
        row(list, "Gus Nophone").findViewById(R.id.tvName).performClick();
        assertEquals("There is no messaging app installed.", getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // Only registered Facebook friends are listed.
        add.findViewById(R.id.rbFacebookFriend).performClick();
        ListView fb = (ListView) add.findViewById(R.id.lvFacebookFriendList);
        waitFor(() -> fb.getAdapter() != null);
        assertEquals(View.VISIBLE, fb.getVisibility());
        // Of the two entries in facebook.friends, only fbid belongs to a user.
        assertEquals(1, fb.getAdapter().getCount());
        assertEquals("Fay Book", rowName(fb, 0));
        assertEquals(R.drawable.follow_big, statusIcon(fb, 0));
        // The dialog from the contact request is still the latest, so the wait below looks for a
        // new one.
        AlertDialog sent = getLatestAlertDialog();
        row(fb, "Fay Book").findViewById(R.id.tvName).performClick();
        waitFor(() -> getLatestAlertDialog() != sent);
        assertEquals("Friend Request Sent", message(getLatestAlertDialog()));
        assertEquals("2", status(me, fay));
    }

    @Test
    public void unfriendingRemovesTheFriendFromBothLists() {
        JsonObject me = newUser("Parter"), al = newUser("Al"), bea = newUser("Bea");
        befriend(me, al);
        // This is reversed from the line above, so both directions of befriend show in the list.
        befriend(bea, me);
        signIn(me);
        Activity main = launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tvMenuFriends).performClick();
        waitFor(() -> getLatestAlertDialog() != null);
        // The shadow returns the custom view set on the dialog, which is the friends ListView.
        ListView list = (ListView) shadowOf(getLatestAlertDialog()).getView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = row(list, name(al));
        ((SwipeLayout) row.findViewById(R.id.swipe)).open();
        row.findViewById(R.id.tvUnfriend).performClick();
        // The count is read from the same adapter object, so the wait relies on that adapter being
        // updated in place.
        waitFor(() -> adapter.getCount() == 1);
        assertEquals(name(bea), rowName(list, 0));
        assertFalse(friendsOf(me).contains(name(al)));
        assertFalse(friendsOf(al).contains(name(me)));
    }

    /** The contacts provider of the device, answering the queries of the contacts screen. */
    public static class Contacts extends ContentProvider {
        /**
         * The path suffix picks the query kind. A path ending in "contacts" returns every contact
         * with a null photo and HAS_PHONE_NUMBER "1". A path ending in "phones" reads cell 2, and
         * any other path reads cell 3 as emails. For one-contact queries args[0] is the contact
         * id. For example, an emails query with args {"4"} returns no row, because that cell is
         * "".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Contacts, or one contact's phones or emails (DATA1 the number or address, DATA2 its type).
            boolean all = uri.getPath().endsWith("contacts");
            int column = uri.getPath().endsWith("phones") ? 2 : 3;
            MatrixCursor cursor = new MatrixCursor(all ? new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.HAS_PHONE_NUMBER}
                    : new String[]{ContactsContract.Data.DATA1, ContactsContract.Data.DATA2});
            for (String[] c : contacts) {
                if (all) {
                    cursor.addRow(new Object[]{c[0], c[1], null, "1"});
                } else if (c[0].equals(args[0]) && !c[column].isEmpty()) {
                    // DATA2, the type, is always "1".
                    cursor.addRow(new Object[]{c[column], "1"});
                }
            }
            return cursor;
        }

        // Read only: the app asks nothing else of it.
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Reads user_data.<name> as a string. A missing field makes get return null and the call
     * throw.
     */
    private static String field(JsonObject user, String name) {
        return user.getAsJsonObject("user_data").get(name).getAsString();
    }

    /**
     * Element 0 of the notifications array is taken as the user's latest.
     */
    private static String lastNote(JsonObject user) {
        return post("get_notification.php", "AUTH", token(user)).getAsJsonObject("response_data")
                .getAsJsonArray("notifications").get(0).getAsJsonObject().get("type").getAsString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void invite(JsonObject from, JsonObject to) {
        // A request of type USERID from one user to the other. cancel_invite "n" asks to send, not
        // withdraw.
        post("invite_friend.php", "AUTH", token(from), "friend_id", id(to), "type", "USERID", "cancel_invite", "n");
    }

    /** The profile status that the server gives the user for the other one. */
    private static String status(JsonObject me, JsonObject other) {
        // The tests read "2" as "request sent" and "1" as "friends".
        return post("view_user_profile.php", "AUTH", token(me), "user_id", id(other))
                .getAsJsonObject("profile").get("status").getAsString();
    }

    private static String friendsOf(JsonObject user) {
        // The whole response as JSON text, so callers can only do substring checks.
        return post("get_user_friends.php", "AUTH", token(user)).toString();
    }

    /**
     * Inflates a fresh, detached view (convertView null) for the first row whose name matches, so
     * each call returns a new view. It fails the test if no row matches.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowName(list, i).equals(name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String rowName(ListView list, int position) {
        // Builds a new row view on each call, just to read its name.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvName)).getText().toString();
    }

    private static int statusIcon(ListView list, int position) {
        ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.ivStatus);
        // Returns the resource id the drawable was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
