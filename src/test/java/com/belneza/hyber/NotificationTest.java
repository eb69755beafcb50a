/*
 * Robolectric tests of MainActivity's notification screen against the server. The open helper
 * signs a user in, opens the screen from the menu and waits for the list to hold the server's rows
 * plus five more: a header at position 0 and four tutorial rows at the end. Rows are addressed by
 * list position, and the static MainActivity.tvNotificsCount badge is read directly. Tests build
 * notifications through server calls, then tap, swipe or pull rows, and check the opened intents,
 * the badge and the server's stored notifications.
 */
package com.belneza.hyber;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.hyber.activities.CommentFromNotification;
import com.belneza.hyber.activities.DeliveredCapsuleActivity;
import com.belneza.hyber.activities.InfoLiveActivity;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.activities.OtherProfileActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void listsWithUnreadBadgeAndPullReloads() {
        JsonObject me = AppRun.newUser("Me"), ann = AppRun.newUser("Ann"), bob = AppRun.newUser("Bob");
        AppRun.post("invite_friend.php", "AUTH", AppRun.token(ann), "friend_id", AppRun.id(me), "type", "USERID", "cancel_invite", "n");
        // Six rows: the header, the one request and the four tutorial rows.
        final Activity main = open(me, 1);
        assertTrue(text(main, 1).endsWith(" sent you a friend request"));
        assertEquals(View.VISIBLE, MainActivity.tvNotificsCount.getVisibility());
        assertEquals("1", MainActivity.tvNotificsCount.getText().toString());
        // Position 5 equals 1 server row plus 4 tutorial rows.
        assertTrue(text(main, 5).length() > 0); // the last of the four tutorial rows

        capsule(bob, "Trip", me);
        // A pull reloads the list. Seven rows means two server rows, with the newest at position
        // 1.
        pull(main);
        AppRun.waitFor(() -> list(main).getCount() == 7);
        assertTrue(text(main, 1).endsWith(" added you to the capsule Trip"));
        assertEquals("2", MainActivity.tvNotificsCount.getText().toString());
    }

    @Test
    public void tapMarksReadAndOpensByType() {
        JsonObject me = AppRun.newUser("Me"), ann = AppRun.newUser("Ann"), bob = AppRun.newUser("Bob");
        // Becoming friends gives me the FRIEND_REQUEST_ACCEPT row, which is the oldest of the
        // five.
        AppRun.befriend(me, ann);
        String own = capsule(me, "Mine", bob);
        // The id of the first sling in my capsule, fetched as the member, is the item that is
        // liked and commented on below.
        String item = AppRun.post("get_album_sling.php", "AUTH", AppRun.token(bob), "album_id", own)
                .getAsJsonObject("response_data").getAsJsonArray("slings").get(0).getAsJsonObject().get("id").getAsString();
        AppRun.post("post_like.php", "AUTH", AppRun.token(bob), "ref_id", item, "album_id", own, "unlike", "n");
        AppRun.post("post_comment.php", "AUTH", AppRun.token(bob), "ref_id", item, "album_id", own, "text", "Nice one");
        String trip = capsule(ann, "Trip", me);
        AppRun.post("invite_friend.php", "AUTH", AppRun.token(bob), "friend_id", AppRun.id(me), "type", "USERID", "cancel_invite", "n");
        // rows, newest first: FRIEND_INVITE, ALBUM_INVITE, COMMENT, SLING_LIKE, FRIEND_REQUEST_ACCEPT
        final Activity main = open(me, 5);
        assertEquals("5", MainActivity.tvNotificsCount.getText().toString());

        // The ALBUM_INVITE row opens the live capsule, and reading it drops the badge from 5 to 4.
        tap(main, 2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoLiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip, next.getStringExtra("CAPSULE_ID"));
        AppRun.waitFor(() -> MainActivity.tvNotificsCount.getText().toString().equals("4"));

        tap(main, 5);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppRun.id(ann), next.getStringExtra("friend_id"));

        // The SLING_LIKE row opens CommentFromNotification. The COMMENT row is then opened and
        // driven as an activity.
        tap(main, 4);
        assertEquals(CommentFromNotification.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, 3);
        final Activity comments = AppRun.next(main);
        final ListView lvComments = (ListView) comments.findViewById(R.id.lvCommentList);
        // The screen shows the one comment and the one like made above.
        AppRun.waitFor(() -> lvComments.getAdapter() != null && lvComments.getCount() == 1);
        assertEquals("1", ((TextView) comments.findViewById(R.id.tvNumLikes)).getText().toString());
        assertTrue(AppRun.texts(lvComments.getAdapter().getView(0, null, lvComments)).contains("Nice one"));
        comments.findViewById(R.id.tvAddComment).performClick();
        // Empty text is refused locally with a toast.
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.etComment)).setText("Thanks");
        comments.findViewById(R.id.tvAddComment).performClick();
        // the list and the header's counts come from two calls that answer in either order
        AppRun.waitFor(() -> lvComments.getCount() == 2
                && ((TextView) comments.findViewById(R.id.tvNumComments)).getText().toString().equals("2"));

        // The FRIEND_INVITE row opens nothing. It shows the row's swipe buttons and marks the last
        // unread row read, so the badge hides.
        tap(main, 1);
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.llSwipeLayout).getVisibility());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        AppRun.waitFor(() -> MainActivity.tvNotificsCount.getVisibility() == View.GONE);
        for (int i = 0; i < 5; i++) {
            // The server stores read as "1" for all five.
            assertEquals("1", notifications(me).get(i).getAsJsonObject().get("read").getAsString());
        }

        // minutesAgo 1 makes a capsule that is already delivered. The list is reloaded by
        // selecting fragment 2.
        String gone = delivered(bob, me);
        ((MainActivity) main).selectFragment(2);
        // Twelve rows means seven server rows. Row 1 is the newest, the delivered capsule, which
        // opens DeliveredCapsuleActivity with its ALBUM_ID.
        AppRun.waitFor(() -> list(main).getCount() == 12);
        tap(main, 1);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeliveredCapsuleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(gone, next.getStringExtra("ALBUM_ID"));
    }

    @Test
    public void commentRowOfADeletedCapsuleOpensWithoutItsItem() {
        JsonObject me = AppRun.newUser("Me"), bob = AppRun.newUser("Bob");
        String own = capsule(me, "Mine", bob);
        String item = AppRun.post("get_album_sling.php", "AUTH", AppRun.token(bob), "album_id", own)
                .getAsJsonObject("response_data").getAsJsonArray("slings").get(0).getAsJsonObject().get("id").getAsString();
        AppRun.post("post_comment.php", "AUTH", AppRun.token(bob), "ref_id", item, "album_id", own, "text", "Nice one");
        // Deleting the capsule after the comment leaves me a COMMENT notification whose album is
        // gone.
        AppRun.post("delete_album.php", "AUTH", AppRun.token(me), "album_id", own);
        final Activity main = open(me, 1);
        tap(main, 1);
        Activity comments = AppRun.next(main);
        // The comment screen still opens, and the server's refusal shows as a toast.
        AppRun.waitFor(() -> "album not found".equals(ShadowToast.getTextOfLatestToast()));
        comments.findViewById(R.id.ivLike).performClick();
        ((EditText) comments.findViewById(R.id.etComment)).setText("Where did it go?");
        comments.findViewById(R.id.tvAddComment).performClick();
        // Waits for a second toast, after the album one, and expects it to report the missing
        // item.
        AppRun.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("item not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersFriendRequestsFromTheirRows() {
        JsonObject me = AppRun.newUser("Me"), ann = AppRun.newUser("Ann"), bob = AppRun.newUser("Bob");
        // Two requests: the older one, from `ann`, sits at position 2 and `bob`'s at position 1.
        AppRun.post("invite_friend.php", "AUTH", AppRun.token(ann), "friend_id", AppRun.id(me), "type", "USERID", "cancel_invite", "n");
        AppRun.post("invite_friend.php", "AUTH", AppRun.token(bob), "friend_id", AppRun.id(me), "type", "USERID", "cancel_invite", "n");
        final Activity main = open(me, 2);
        tap(main, 2); // marks Ann's request read and shows its row's buttons
        AppRun.waitFor(() -> MainActivity.tvNotificsCount.getText().toString().equals("1"));

        row(main, 2).findViewById(R.id.tvAccept).performClick();
        // Accepting removes that row, going from 7 to 6. The badge stays at 1 for `bob`'s unread
        // request.
        AppRun.waitFor(() -> list(main).getCount() == 6);
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", MainActivity.tvNotificsCount.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.tvNotificsCount.getVisibility());
        row(main, 1).findViewById(R.id.tvReject).performClick();
        // Rejecting removes the last request, and the badge hides when nothing is unread.
        AppRun.waitFor(() -> list(main).getCount() == 5);
        assertEquals("Friend Request Rejected", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, MainActivity.tvNotificsCount.getVisibility());

        JsonArray friends = AppRun.post("get_user_friends.php", "AUTH", AppRun.token(me)).getAsJsonObject("response_data").getAsJsonArray("friends");
        assertEquals(1, friends.size());
        assertEquals(AppRun.id(ann), friends.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(0, notifications(me).size());
        // the rejected request is gone, so Bob may ask again
        assertEquals("0", AppRun.post("invite_friend.php", "AUTH", AppRun.token(bob), "friend_id", AppRun.id(me),
                "type", "USERID", "cancel_invite", "n").get("response_code").getAsString());
    }

    @Test
    public void deletesOneBySwipeAndSeveralByEdit() {
        JsonObject me = AppRun.newUser("Me"), ann = AppRun.newUser("Ann");
        capsule(ann, "A", me);
        capsule(ann, "B", me);
        String c = capsule(ann, "C", me);
        capsule(ann, "D", me);
        final Activity main = open(me, 4);
        // Swipe delete of row 1 (D) leaves three server rows and three unread.
        row(main, 1).findViewById(R.id.tvDelete).performClick();
        AppRun.waitFor(() -> list(main).getCount() == 8);
        assertEquals("3", MainActivity.tvNotificsCount.getText().toString());
        // a tap on a remaining row opens that row's own notification
        tap(main, 1);
        AppRun.waitFor(() -> MainActivity.tvNotificsCount.getText().toString().equals("2"));
        // After the deletion, row 1 is C, and the activity it opened carries C's id.
        assertEquals(c, AppRun.visit(main).getIntent().getStringExtra("CAPSULE_ID"));

        main.findViewById(R.id.tvEdit).performClick();
        assertEquals(8, list(main).getCount());
        tap(main, 2); // unticks B; C and A stay ticked
        main.findViewById(R.id.tvDelete).performClick();
        AppRun.waitFor(() -> main.findViewById(R.id.tvEdit).getVisibility() == View.VISIBLE);
        // Only B is left on the server, still unread.
        JsonArray left = notifications(me);
        assertEquals(1, left.size());
        assertTrue(left.get(0).getAsJsonObject().get("description").getAsString().endsWith(" B"));
        assertEquals("1", MainActivity.tvNotificsCount.getText().toString());
        // rows that went don't come back when the screen resumes (the video tutorial row marks nothing)
        tap(main, 2);
        AppRun.visit(main);
        // 6 is one server row plus five fixed rows. Deleted rows stay gone after resume.
        assertEquals(6, list(main).getCount());

        main.findViewById(R.id.tvEdit).performClick();
        // Unticking B, the only row, leaves nothing to delete, so a toast warns instead.
        tap(main, 1);
        main.findViewById(R.id.tvDelete).performClick();
        assertEquals("No notification selected", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tvCancel).performClick();

        pull(main);
        // A pull after cancelling still shows only B.
        AppRun.waitFor(() -> list(main).getCount() == 6);
        assertTrue(text(main, 1).endsWith(" B"));
    }

    /** Signs in, opens the notification screen from the menu and waits for the server's rows. */
    private static Activity open(JsonObject user, final int rows) {
        AppRun.signIn(user);
        final Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.tvMenuNotifications).performClick();
        // For example, open(me, 5) waits for 10 list entries.
        AppRun.waitFor(() -> main.findViewById(R.id.lvNotification) != null && list(main).getCount() == rows + 5);
        return main;
    }

    private static ListView list(Activity main) {
        // The inner ListView of the pull-to-refresh wrapper. Its positions include the header row.
        return ((PullToRefreshListView) main.findViewById(R.id.lvNotification)).getRefreshableView();
    }

    /** The row at a list position (the header row is 0). */
    private static View row(Activity main, int position) {
        ListView list = list(main);
        // Prefers the attached on-screen child, found by subtracting the first visible position,
        // so clicks reach the row the list shows. An off-screen position falls back to a fresh
        // adapter view.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.tvNotificationMsg)).getText().toString();
    }

    private static void tap(Activity main, int position) {
        // The row view and position go to the list's item listener. The id is 0.
        list(main).performItemClick(row(main, position), position, 0);
    }

    private static void pull(Activity main) {
        ListView list = list(main);
        long t = SystemClock.uptimeMillis();
        // The drag length is 200 dp in pixels. For example, a density of 1.5 gives a drag to y =
        // 300 px.
        float to = 200 * main.getResources().getDisplayMetrics().density;
        // Down, move and up events 10 ms apart, from y = 10 to the drag end, make one downward
        // pull.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, to, 0));
    }

    private static JsonArray notifications(JsonObject user) {
        return AppRun.post("get_notification.php", "AUTH", AppRun.token(user), "current_time", "")
                .getAsJsonObject("response_data").getAsJsonArray("notifications");
    }

    /** A live capsule of the owner's with one photo, delivered tomorrow, with the given member: its id. */
    private static String capsule(JsonObject owner, String name, JsonObject member) {
        // A negative minutesAgo places publication in the future: -1440 minutes is 24 hours ahead.
        return album(owner, name, member, -1440);
    }

    private static String delivered(JsonObject owner, JsonObject member) {
        return album(owner, "Past", member, 1);
    }

    /** A capsule with one photo and the member, published minutesAgo; the id the member's newest notification names. */
    private static String album(JsonObject owner, String name, JsonObject member, int minutesAgo) {
        DeliveredTest.capsule(owner, name, "n", minutesAgo, AppRun.id(member), "photo:" + name);
        // Relies on the capsule's notification being the member's newest, at element 0.
        return notifications(member).get(0).getAsJsonObject().get("ref_id").getAsString();
    }
}
