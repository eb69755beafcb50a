/*
 * Robolectric tests drive the live-capsule screens of MainActivity and its create, details and
 * picker activities through their views, while AppRun sets up users, friendships and capsules on
 * the server and signs a user in. Each test makes its own users, acts through clicks, touches and
 * typed text, and checks what the views show. Where it matters, each test also checks what
 * get_capsules.php returns afterwards. The helpers share no state: live signs in and opens the
 * Live tab, and info goes one step further into the first capsule's details. The row, member and
 * text helpers read list children that are laid out, so they see only rows on screen.
 */
package com.belneza.hyber;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.hyber.activities.AddMorePeopleToCapsuleActivity;
import com.belneza.hyber.activities.AddPersonToCapsule;
import com.belneza.hyber.activities.CreateNewCapsule;
import com.belneza.hyber.activities.InfoLiveActivity;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.activities.SelectTimezoneActivity;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static com.belneza.hyber.AppRun.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CapsuleTest {

    /**
     * The list starts empty. A pull then reloads two capsules made after launch, with "Birthday",
     * made second, first. A two-member row shows the second user slot and hides the third, and the
     * search box filters by name without regard to case.
     */
    @Test
    public void liveListLoadsRefreshesAndFilters() {
        JsonObject a = AppRun.newUser("Ann"), b = AppRun.newUser("Bob");
        AppRun.befriend(a, b);
        Activity main = live(a);
        // Nothing has been created yet, so the empty-state label is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoData).getVisibility());
        capsule(b, "Beach trip", a);
        capsule(b, "Birthday", a);
        ListView lv = lives(main);
        // The capsules were made after the list first loaded, so they appear only after a pull
        // reload.
        pull(lv);
        AppRun.waitFor(() -> rows(main) == 2);
        assertEquals(View.GONE, main.findViewById(R.id.tvNoData).getVisibility());
        View row = row(main, 0);
        assertEquals("Birthday", text(row, R.id.tvGroupName));
        assertTrue(text(row, R.id.tvCreatedOn).startsWith("Created On: "));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rlUser2).getVisibility());
        // With two members the third slot is INVISIBLE rather than GONE, keeping its space in the
        // row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rlUser3).getVisibility());
        TextView search = (TextView) main.findViewById(R.id.etSearch);
        search.setText("beach");
        AppRun.waitFor(() -> rows(main) == 1);
        assertEquals("Beach trip", text(row(main, 0), R.id.tvGroupName));
        search.setText("");
        AppRun.waitFor(() -> rows(main) == 2);

        // a row drawn for five users and used again for four shows the fourth
        String c = AppRun.id(AppRun.newUser("Cid")), d = AppRun.id(AppRun.newUser("Dee")), e = AppRun.id(AppRun.newUser("Eve"));
        // With owner Bob added, Crowd holds five users (Ann, Cid, Dee, Eve and Bob) and Four holds
        // four.
        capsule(b, "Crowd", a, c, d, e);
        capsule(b, "Four", a, c, d);
        pull(lv);
        AppRun.waitFor(() -> rows(main) == 4);
        // "o" matches "Crowd" and "Four" but neither "Beach trip" nor "Birthday", leaving two
        // rows.
        search.setText("o");
        AppRun.waitFor(() -> rows(main) == 2);
        // Views are built straight from the wrapped adapter so recycling can be forced. Position 1
        // with no old view builds Crowd's five-user row, and passing that view back for position 0
        // reuses it for Four.
        ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        View recycled = rows.getView(1, null, lv);
        assertEquals("Crowd", text(recycled, R.id.tvGroupName));
        rows.getView(0, recycled, lv);
        assertEquals("Four", text(recycled, R.id.tvGroupName));
        // The fourth user slot must still be visible after the view was first drawn for five
        // users.
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.ivProfilePic4).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tvUserName4).getVisibility());
    }

    /**
     * Walks the create form. A nameless submit is refused, and date and time are set through the
     * activity's picker callbacks. The zone comes back from SelectTimezoneActivity and the friend
     * from AddPersonToCapsule, and the saved capsule is then checked on the server.
     */
    @Test
    public void createEmptyCapsuleWithFriend() {
        JsonObject a = AppRun.newUser("Ann"), b = AppRun.newUser("Bob");
        AppRun.befriend(a, b);
        Activity main = live(a);
        main.findViewById(R.id.llCreateNew).performClick();
        CreateNewCapsule create = AppRun.next(main);
        View screen = create.getWindow().getDecorView();
        // Submitting before any name is typed only raises a toast.
        create.findViewById(R.id.tvCreateCapsule).performClick();
        assertEquals("Enter Capsule Name", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.tvDate).performClick();
        // The pickers are fragments, and running pending transactions makes them findable by tag
        // at once.
        create.getFragmentManager().executePendingTransactions();
        DatePickerDialog date = (DatePickerDialog) create.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertTrue(date.isAdded());
        // The month is zero-based, so 0 shows as Jan.
        create.onDateSet(date, 2031, 0, 15);
        assertEquals("15 Jan 2031", text(screen, R.id.tvDate));
        create.findViewById(R.id.tvTime).performClick();
        create.getFragmentManager().executePendingTransactions();
        assertTrue(create.getFragmentManager().findFragmentByTag("Timepickerdialog") instanceof TimePickerDialog);
        create.onTimeSet(null, 12, 30);
        assertEquals("12:30 pm", text(screen, R.id.tvTime));
        // 17:05 shows as 05:05 pm, a 12-hour clock with the hour padded to two digits.
        create.onTimeSet(null, 17, 5);
        assertEquals("05:05 pm", text(screen, R.id.tvTime));

        create.findViewById(R.id.tvTimeZone).performClick();
        SelectTimezoneActivity zones = AppRun.next(create);
        ListView lvZones = (ListView) zones.findViewById(R.id.lvTimezoneList);
        // The clicked position is Asia/Tokyo's index in TimeZone.getAvailableIDs(), which the test
        // takes to match the list's order.
        lvZones.performItemClick(null, Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Asia/Tokyo"), 0);
        // Robolectric does not pass results between activities on its own, so the picker's result
        // is handed to create by hand.
        shadowOf(create).receiveResult(zones.getIntent(), shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        assertEquals("Asia/Tokyo", text(screen, R.id.tvTimeZone));

        create.findViewById(R.id.tvAddFriend).performClick();
        AddPersonToCapsule pick = AppRun.next(create);
        ListView lvFriends = (ListView) pick.findViewById(R.id.lvRecipientList);
        AppRun.waitFor(() -> lvFriends.getChildCount() == 2);
        pick.findViewById(R.id.tvDone).performClick();
        assertEquals("Please Select a friend", ShadowToast.getTextOfLatestToast());
        tick(lvFriends, b);
        pick.findViewById(R.id.tvDone).performClick();
        shadowOf(create).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // After the pick, the add-friend field shows the chosen friend's name.
        assertEquals(name(b), text(screen, R.id.tvAddFriend));

        ((TextView) create.findViewById(R.id.etCapsuleName)).setText("Graduation");
        create.findViewById(R.id.tvCreateCapsule).performClick();
        AppRun.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Activity again = AppRun.next(create);
        AppRun.waitFor(() -> rows(again) == 1);
        assertEquals("Graduation", text(row(again, 0), R.id.tvGroupName));
        JsonObject made = capsules(b).get(0).getAsJsonObject();
        assertEquals("Graduation", made.get("name").getAsString());
        // The owner plus the one friend make two users.
        assertEquals(2, made.getAsJsonArray("users").size());
        // Tokyo is UTC+9, so 17:05 on 15 Jan 2031 there is stored as 08:05.
        assertEquals("15 Jan 2031 08:05", made.get("publish_date").getAsString());
    }

    /**
     * Bob, a member, sees owner Ann's capsule details. Once Ann deletes it on the server, a fresh
     * details screen for the same id toasts that it is missing, and its buttons start nothing.
     */
    @Test
    public void capsuleDetails() {
        JsonObject a = AppRun.newUser("Ann"), b = AppRun.newUser("Bob");
        AppRun.befriend(a, b);
        capsule(a, "Wedding", b);
        InfoLiveActivity info = info(b);
        View screen = info.getWindow().getDecorView();
        assertEquals("Wedding", text(screen, R.id.tvHeader));
        assertEquals(name(a), text(screen, R.id.tvOwnerName));
        // The helper fixes every publish date in 2031.
        assertTrue(text(screen, R.id.tvPublishesOn).contains("2031"));
        assertEquals("0", text(screen, R.id.tvNoOfPhotos));
        // Members are listed owner first.
        assertEquals(Arrays.asList(name(a), name(b)), members(info));
        // once the capsule is gone its details don't load, and taps open nothing
        String id = capsules(b).get(0).getAsJsonObject().get("id").getAsString();
        // The capsule is deleted through the server directly while the first details screen is
        // still open.
        AppRun.post("delete_album.php", "AUTH", AppRun.token(a), "album_id", id);
        InfoLiveActivity gone = (InfoLiveActivity) AppRun.launch(new Intent(info, InfoLiveActivity.class)
                .putExtra("CAPSULE_TYPE", "live").putExtra("CAPSULE_ID", id));
        AppRun.waitFor(() -> "album not found".equals(ShadowToast.getTextOfLatestToast()));
        gone.findViewById(R.id.tvAddMore).performClick();
        gone.findViewById(R.id.ivInfo).performClick();
        // Both taps were made, and the absence of any started activity shows that neither opened a
        // screen.
        assertEquals(null, shadowOf(gone).getNextStartedActivity());
    }

    /**
     * Owner Ann adds Cid from the add-more picker. The details screen then lists him third, and
     * the server shows the capsule in Cid's own live list.
     */
    @Test
    public void addFriendsToCapsule() {
        JsonObject a = AppRun.newUser("Ann"), b = AppRun.newUser("Bob"), c = AppRun.newUser("Cid");
        AppRun.befriend(a, b);
        AppRun.befriend(a, c);
        capsule(a, "Reunion", b);
        InfoLiveActivity info = info(a);
        info.findViewById(R.id.tvAddMore).performClick();
        AddMorePeopleToCapsuleActivity more = AppRun.next(info);
        ListView lvFriends = (ListView) more.findViewById(R.id.lvRecipientList);
        // Only Cid is offered, since Bob is already a member.
        AppRun.waitFor(() -> lvFriends.getChildCount() == 1);
        assertEquals(name(c), text(lvFriends.getChildAt(0), R.id.tvName));
        more.findViewById(R.id.tvDone).performClick();
        assertEquals("Please Select a friend", ShadowToast.getTextOfLatestToast());
        tick(lvFriends, c);
        more.findViewById(R.id.tvDone).performClick();
        // The picker finishes asynchronously, so its result is read only once isFinishing is true.
        AppRun.waitFor(more::isFinishing);
        shadowOf(info).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        // Handing back the result makes the details screen reload its members.
        AppRun.waitFor(() -> members(info).size() == 3);
        assertEquals(name(c), members(info).get(2));
        assertEquals("Reunion", capsules(c).get(0).getAsJsonObject().get("name").getAsString());
    }

    /**
     * Member Bob sees no delete control on any member row, and owner Ann sees none on her own. Ann
     * can swipe Bob's row open and delete him, which also drops the capsule from Bob's server
     * list.
     */
    @Test
    public void ownerRemovesMemberOthersCannot() {
        JsonObject a = AppRun.newUser("Ann"), b = AppRun.newUser("Bob");
        AppRun.befriend(a, b);
        capsule(a, "Picnic", b);
        InfoLiveActivity asMember = info(b);
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, member(asMember, i).findViewById(R.id.tvDelete).getVisibility());
        }
        InfoLiveActivity info = info(a);
        assertEquals(View.GONE, member(info, 0).findViewById(R.id.tvDelete).getVisibility());
        View bob = member(info, 1);
        ((SwipeLayout) bob.findViewById(R.id.swipe)).open();
        bob.findViewById(R.id.tvDelete).performClick();
        AppRun.waitFor(() -> members(info).size() == 1);
        assertEquals(0, capsules(b).size());
    }

    /**
     * One button serves both roles. For a member it leaves: Bob returns to MainActivity with an
     * empty Live tab, and Ann stays alone in the capsule. For the owner it deletes the capsule
     * outright.
     */
    @Test
    public void memberLeavesOwnerDeletes() {
        JsonObject a = AppRun.newUser("Ann"), b = AppRun.newUser("Bob");
        AppRun.befriend(a, b);
        capsule(a, "Party", b);
        InfoLiveActivity info = info(b);
        info.findViewById(R.id.tvDeleteNExitCapsule).performClick();
        AppRun.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Activity main = AppRun.next(info);
        // Live is selected again on the new MainActivity so its empty state can be checked.
        main.findViewById(R.id.tvLive).performClick();
        AppRun.waitFor(() -> main.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        // After Bob leaves, Ann is the only user left.
        assertEquals(1, capsules(a).get(0).getAsJsonObject().getAsJsonArray("users").size());

        InfoLiveActivity owner = info(a);
        owner.findViewById(R.id.tvDeleteNExitCapsule).performClick();
        AppRun.waitFor(() -> shadowOf(owner).peekNextStartedActivity() != null);
        assertTrue(AppRun.next(owner) instanceof MainActivity);
        assertEquals(0, capsules(a).size());
    }

    /** MainActivity signed in as the user, on its Live tab once the list has loaded. */
    private static Activity live(JsonObject user) {
        // The user is signed in before launch so that MainActivity opens as them.
        AppRun.signIn(user);
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.tvLive).performClick();
        // A set adapter marks the first load done, though it may still hold zero rows.
        AppRun.waitFor(() -> lives(main).getAdapter() != null);
        return main;
    }

    /** The first live capsule's details, opened from its swiped row. */
    private static InfoLiveActivity info(JsonObject user) {
        Activity main = live(user);
        // The first load may be empty, so this waits for at least one row.
        AppRun.waitFor(() -> rows(main) > 0);
        View row = row(main, 0);
        ((SwipeLayout) row.findViewById(R.id.swipe)).open();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivInfo).getVisibility());
        row.findViewById(R.id.ivInfo).performClick();
        InfoLiveActivity info = AppRun.next(main);
        // Members load asynchronously, and any row at all means they have arrived.
        AppRun.waitFor(() -> members(info).size() > 0);
        return info;
    }

    /**
     * Creates a public live capsule as the owner with a fixed 2031 UTC publish date. The invite
     * list is the member's id plus any extra ids, comma-joined; member id 7 with others "8" and
     * "9" gives "7,8,9".
     */
    private static void capsule(JsonObject owner, String name, JsonObject member, String... others) {
        AppRun.post("create_album.php", "AUTH", AppRun.token(owner), "name", name, "is_private", "no",
                "publish_date", "2031-06-01 10:00:00", "timezone", "UTC", "zone", "0", "member_invites",
                AppRun.id(member) + (others.length > 0 ? "," + String.join(",", others) : ""));
    }

    /** A finger drawn down the live list from its top: a reload. */
    private static void pull(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // Down near the top at y 10, then up at y 400 100 ms later, a 390-pixel drag.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /**
     * Reads the user's live capsules straight from the server, apart from the UI.
     */
    private static JsonArray capsules(JsonObject user) {
        return AppRun.post("get_capsules.php", "AUTH", AppRun.token(user), "zone", "0")
                .getAsJsonObject("response_data").getAsJsonArray("live");
    }

    private static ListView lives(Activity main) {
        // The pull-to-refresh wrapper holds the real ListView, which carries the header views.
        return ((PullToRefreshListView) main.findViewById(R.id.lvCapsulesList)).getRefreshableView();
    }

    private static int rows(Activity main) {
        // The capsule adapter is wrapped in a HeaderViewListAdapter, so the inner count leaves out
        // headers. The count is zero until an adapter is set.
        return lives(main).getAdapter() == null ? 0 : ((HeaderViewListAdapter) lives(main).getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(Activity main, int position) {
        ListView lv = lives(main);
        // Turns an adapter position into a child index by adding the header count and subtracting
        // the first visible position. With one header and the top in view, position 0 is child 1.
        // Rows off screen give null.
        return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static View member(InfoLiveActivity info, int position) {
        // A child index equals a member position only while the list's top row is on screen.
        return ((ListView) info.findViewById(R.id.lvCapsuleMembers)).getChildAt(position);
    }

    private static List<String> members(InfoLiveActivity info) {
        // Collects the names of the laid-out member rows, top to bottom.
        ListView lv = (ListView) info.findViewById(R.id.lvCapsuleMembers);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            names.add(text(lv.getChildAt(i), R.id.tvName));
        }
        return names;
    }

    /** Ticks the friend's row in a friend picker. */
    private static void tick(ListView lv, JsonObject friend) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (text(lv.getChildAt(i), R.id.tvName).equals(name(friend))) {
                View row = lv.getChildAt(i);
                row.performClick();
                // The tick appears only once the click is handled, so the helper waits for it
                // before returning.
                AppRun.waitFor(() -> row.findViewById(R.id.ivTick).getVisibility() == View.VISIBLE);
                return;
            }
        }
        // Fails when no laid-out row carries the friend's name.
        throw new AssertionError("no row for " + name(friend));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
