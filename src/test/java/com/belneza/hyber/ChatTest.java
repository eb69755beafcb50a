/*
 * Robolectric tests drive the chat screens: picking a friend from MainActivity's chat menu, a
 * one-to-one chat in UserChatActivity, and a capsule's group chat in GroupChatActivity. Messages
 * are seeded and checked through server endpoints posted via AppRun. The UI is driven by typing
 * and tapping Send, by advancing the main looper for the two-second poll, and by a faked
 * swipe-down that loads older messages. Rows are read by asking the adapter for a fresh view at
 * each position, so the checks do not depend on which rows are on screen.
 */
package com.belneza.hyber;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.hyber.activities.GroupChatActivity;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.activities.UserChatActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Done with nothing picked is refused. The picker keeps only the last friend ticked, and Done
     * opens UserChatActivity for that friend and finishes the picker.
     */
    @Test
    public void startsChatWithTheFriendPicked() {
        JsonObject me = AppRun.newUser("Me"), ann = AppRun.newUser("Ann"), bob = AppRun.newUser("Bob");
        AppRun.befriend(me, ann);
        AppRun.befriend(me, bob);
        AppRun.signIn(me);
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.tvMenuChat).performClick();
        final Activity picker = AppRun.next(main);
        final ListView list = (ListView) picker.findViewById(R.id.lvRecipientList);
        // Two friends give two rows.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() == 2);

        picker.findViewById(R.id.tvDone).performClick();
        assertEquals("Please Select a friend", ShadowToast.getTextOfLatestToast());
        row(list, 0).performClick();
        row(list, 1).performClick(); // one friend at a time: Bob replaces Ann
        // An always-true condition is used here only to let queued UI work run before the ticks
        // are read.
        AppRun.waitFor(() -> true);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.ivTick).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ivTick).getVisibility());
        picker.findViewById(R.id.tvDone).performClick();
        // The started intent carries Bob's id and username as its extras.
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(UserChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(AppRun.id(bob), chat.getStringExtra("FRIEND_ID"));
        assertEquals(bob.getAsJsonObject("user_data").get("username").getAsString(), chat.getStringExtra("FRIEND_NAME"));
        assertTrue(picker.isFinishing());
    }

    /**
     * With 22 messages seeded, the chat opens on the latest 20. A sent message shows on the right,
     * a polled reply on the left, and a swipe at the top loads the two older ones.
     */
    @Test
    public void chatsWithAFriendPollingAndPagingBack() throws Exception {
        JsonObject me = AppRun.newUser("Me"), ann = AppRun.newUser("Ann");
        AppRun.befriend(me, ann);
        for (int i = 1; i <= 22; i++) {
            send(ann, AppRun.id(me), "a" + i, "1");
        }
        AppRun.signIn(me);
        String username = ann.getAsJsonObject("user_data").get("username").getAsString();
        final Activity chat = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), UserChatActivity.class)
                .putExtra("FRIEND_ID", AppRun.id(ann)).putExtra("FRIEND_NAME", username));
        final ListView list = (ListView) chat.findViewById(R.id.lvChat);
        // Only the newest 20 of the 22 load at first, so row 0 is a3 and row 19 is a22.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() == 20);
        assertEquals(username, ((TextView) chat.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals("a3", message(list, 0));
        assertEquals("a22", message(list, 19));
        // Messages received from the friend sit on the left, and the user's own sit on the right.
        assertEquals(Gravity.LEFT, gravity(list, 19));

        // Text that is only whitespace adds no row.
        say(chat, "   ");
        assertEquals(20, list.getCount());
        say(chat, "hello");
        assertEquals(21, list.getCount());
        assertEquals("hello", message(list, 20));
        assertEquals(Gravity.RIGHT, gravity(list, 20));
        // Reading Ann's side from the server confirms that the message was stored.
        AppRun.waitFor(() -> last(messages("get_user_message_after.php", ann, AppRun.id(me))).equals("hello"));

        send(ann, AppRun.id(me), "reply", "1");
        poll(list, 22);
        assertEquals("hello", message(list, 20));
        assertEquals("reply", message(list, 21));
        assertEquals(Gravity.LEFT, gravity(list, 21));

        // The list is scrolled to its very top so the swipe layout treats the drag as a refresh.
        list.setSelection(0);
        AppRun.waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
        drag((ViewGroup) chat.findViewById(R.id.swipe));
        // Paging back adds a1 and a2, taking the count from 22 to 24.
        AppRun.waitFor(() -> list.getCount() == 24);
        assertEquals("a1", message(list, 0));
        assertEquals("a3", message(list, 2));
        // polling goes on once, not twice, after the page back
        send(ann, AppRun.id(me), "later", "1");
        poll(list, 25);
        // The extra half second and run give any second poller time to fire, and a duplicate
        // "later" would push the count past 25.
        Thread.sleep(500);
        AppRun.waitFor(() -> true);
        assertEquals(25, list.getCount());
        assertEquals("later", message(list, 24));
    }

    /**
     * Bob's message shows with his name, while the user's own message shows none. A reply from Ann
     * arrives by polling with her name, and the server holds all three messages.
     */
    @Test
    public void chatsInACapsuleWithEachSendersName() {
        JsonObject me = AppRun.newUser("Me"), ann = AppRun.newUser("Ann"), bob = AppRun.newUser("Bob");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The publish date lies one day ahead (86400000 ms) and is formatted in UTC to match the
        // timezone sent.
        AppRun.post("create_album.php", "AUTH", AppRun.token(me), "name", "Trip", "timezone", "UTC", "zone", "0",
                "publish_date", format.format(new Date(System.currentTimeMillis() + 86400000L)), "is_private", "n",
                "member_invites", AppRun.id(ann) + "," + AppRun.id(bob));
        AppRun.signIn(me);
        JsonArray capsules = AppRun.post("get_capsules.php", "AUTH", AppRun.token(me), "zone", "0")
                .getAsJsonObject("response_data").getAsJsonArray("live");
        String group = capsules.get(0).getAsJsonObject().get("id").getAsString();
        // The tests pass who "2" for a group and "1" for a friend.
        send(bob, group, "from bob", "2");

        final Activity chat = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("GROUP_ID", group).putExtra("GROUP_NAME", "Trip"));
        final ListView list = (ListView) chat.findViewById(R.id.lvChat);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        assertEquals("Trip", ((TextView) chat.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(bob.getAsJsonObject("user_data").get("username").getAsString(), name(list, 0));

        say(chat, "hi all");
        assertEquals(Gravity.RIGHT, gravity(list, 1));
        // On the user's own message the name view is hidden and so reads as empty.
        assertEquals("", name(list, 1));
        AppRun.waitFor(() -> last(messages("get_group_message_after.php", ann, group)).equals("hi all"));
        send(ann, group, "from ann", "2");
        poll(list, 3);
        assertEquals("hi all", message(list, 1));
        assertEquals("from ann", message(list, 2));
        assertEquals(ann.getAsJsonObject("user_data").get("username").getAsString(), name(list, 2));
        assertEquals(3, messages("get_group_message_after.php", bob, group).size());
    }

    private static void send(JsonObject from, String to, String text, String who) {
        // Posts a message of type 1 from the given user to a friend or group id, sending the
        // user's username along with it.
        AppRun.post("send_message.php", "AUTH", AppRun.token(from), "friend_id", to, "message", text, "type", "1", "who", who,
                "username", from.getAsJsonObject("user_data").get("username").getAsString(), "zone", "0");
    }

    private static JsonArray messages(String path, JsonObject user, String with) {
        // Asks the endpoint for messages after id 0 and returns its "messages" array.
        return AppRun.post(path, "AUTH", AppRun.token(user), "friend_id", with, "id", "0", "zone", "0").getAsJsonArray("messages");
    }

    private static String last(JsonArray messages) {
        // An empty array fails here, at index -1.
        return messages.get(messages.size() - 1).getAsJsonObject().get("message").getAsString();
    }

    /**
     * Types the text into the comment box and taps Send.
     */
    private static void say(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.etComment)).setText(text);
        chat.findViewById(R.id.tvSend).performClick();
    }

    /** Lets the two-second poll run until the list has the given number of rows. */
    private static void poll(ListView list, int rows) {
        // Runs up to three rounds. Each moves the main looper's clock on two seconds to fire the
        // poll, then spends up to three real seconds letting the response land.
        for (int i = 0; i < 3 && list.getCount() < rows; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            long end = System.currentTimeMillis() + 3000;
            while (list.getCount() < rows && System.currentTimeMillis() < end) {
                AppRun.waitFor(() -> true);
            }
        }
        // Fails unless the list ends with exactly the expected count.
        assertEquals(rows, list.getCount());
    }

    private static View row(ListView list, int position) {
        // Returns the laid-out child for a visible position, or a detached view built by the
        // adapter.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    private static String message(ListView list, int position) {
        // Each call builds a fresh adapter view, so any position can be read without scrolling.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvMessage)).getText().toString();
    }

    private static String name(ListView list, int position) {
        TextView name = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvName);
        // A hidden name reads as an empty string.
        return name.getVisibility() == View.VISIBLE ? name.getText().toString() : "";
    }

    private static int gravity(ListView list, int position) {
        // Masking keeps only the horizontal bits, so LEFT and RIGHT compare apart from any
        // vertical gravity.
        return ((LinearLayout) list.getAdapter().getView(position, null, list)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /**
     * A finger dragged down the swipe layout from near the top. The refresh starts when the
     * layout's circle has come down, at the end of its view animation, which Robolectric does not
     * draw: its end is called here.
     */
    private static void drag(ViewGroup view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Moves are scaled by density, so the drag covers 300 dp in ten steps of 30 dp.
        float d = view.getResources().getDisplayMetrics().density;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 10 + i * 30 * d, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 10 + 300 * d, 0));
        // View.onAnimationEnd is protected, so reflection calls it on the child at index 1, taken
        // here as the refresh circle.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(view.getChildAt(1));
    }
}
