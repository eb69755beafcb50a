/*
 * Robolectric tests of likes, comments and the likers list, driven from ben's Delivered tab and
 * from the screens it opens, and checked against what the server returns through AppRun.post. Each
 * test first calls party() to create both users and two capsules on the server. It then uses
 * DeliveredTest.delivered to sign ben in and wait for the two rows. Row 0 is "Party" (published 1
 * minute ago) and row 1 is "Trip" (2 minutes ago). Effects on the server side are read back as
 * ava's notifications and her newest delivered capsule.
 */
package com.belneza.hyber;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.hyber.activities.CommentActivity;
import com.belneza.hyber.activities.PersonLikedAlbum;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentLikeTest {

    /**
     * Set only by party(), so every test calls it before note() or newest(); ava owns both
     * capsules and ben is the viewer who taps.
     */
    private JsonObject ava, ben;

    /** Ava shares with her friend Ben a delivered capsule of one photo and an older one of two. */
    private void party() {
        ava = AppRun.newUser("Ava");
        ben = AppRun.newUser("Ben");
        // ben's id goes in as member_invites of both capsules, which puts them on his Delivered
        // tab.
        AppRun.befriend(ava, ben);
        DeliveredTest.capsule(ava, "Trip", "no", 2, AppRun.id(ben), "photo:Road", "photo:Lake");
        DeliveredTest.capsule(ava, "Party", "no", 1, AppRun.id(ben), "photo:Cake");
    }

    /**
     * Liked means the like icon's drawable was created from like_pressed; any other drawable, or
     * one not made from a resource, counts as not liked.
     */
    private static boolean liked(View v) {
        return shadowOf(((ImageView) v.findViewById(R.id.ivLike)).getDrawable()).getCreatedFromResId() == R.drawable.like_pressed;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Searches the Delivered tab for the text as the search key does: the list of hits, once shown. */
    private static ListView search(Activity main, String text) {
        EditText search = main.findViewById(R.id.etSearch);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView hits = main.findViewById(R.id.lvSearchResultList);
        AppRun.waitFor(() -> hits.getVisibility() == View.VISIBLE);
        return hits;
    }

    /** Ava's newest notification of the type, as get_notification.php lists it. */
    private JsonObject note(String type) {
        // Walks the notifications in the order the server returns them and stops at the first
        // whose type matches.
        for (JsonElement n : AppRun.post("get_notification.php", "AUTH", AppRun.token(ava)).getAsJsonObject("response_data").getAsJsonArray("notifications")) {
            if (n.getAsJsonObject().get("type").getAsString().equals(type)) return n.getAsJsonObject();
        }
        // Failing here makes a missing notification a test failure rather than a null dereference
        // in the caller.
        throw new AssertionError("no " + type);
    }

    /** The newest capsule Ava sees delivered. */
    private JsonObject newest() {
        // Page 0 of zone 0, first entry; that is "Party" once party() has run, since it was
        // published after "Trip".
        return AppRun.post("get_delivered_capsules.php", "AUTH", AppRun.token(ava), "page", "0", "zone", "0")
                .getAsJsonObject("response_data").getAsJsonArray("delivered").get(0).getAsJsonObject();
    }

    @Test
    public void likeOnARowTogglesAndStays() {
        // Row 0 is "Party", whose single photo "Cake" is the item that takes the like.
        party();
        Activity main = DeliveredTest.delivered(ben, 2);
        ListView list = DeliveredTest.list(main);
        DeliveredTest.row(list, 0).findViewById(R.id.ivLike).performClick();
        // row() builds a fresh view from the adapter each time, so this polls the adapter's data,
        // not the clicked view.
        AppRun.waitFor(() -> liked(DeliveredTest.row(list, 0)));
        assertEquals("1", text(DeliveredTest.row(list, 0), R.id.tvNumLikes));
        JsonObject note = note("SLING_LIKE");
        // The SLING_LIKE notification points at the capsule through a_id and at the liked item
        // through ref_id.
        assertEquals(newest().get("capsule_id").getAsString(), note.get("a_id").getAsString());
        assertEquals(newest().getAsJsonArray("capsule").get(0).getAsJsonObject().get("id").getAsString(), note.get("ref_id").getAsString());
        // opened again, the row keeps the like; a second tap takes it back
        ListView again = DeliveredTest.list(DeliveredTest.delivered(ben, 2));
        assertTrue(liked(DeliveredTest.row(again, 0)));
        DeliveredTest.row(again, 0).findViewById(R.id.ivLike).performClick();
        AppRun.waitFor(() -> !liked(DeliveredTest.row(again, 0)));
        assertEquals("0", text(DeliveredTest.row(again, 0), R.id.tvNumLikes));
    }

    @Test
    public void likeFromAlbumFullScreenCommentAndSearchScreens() {
        party();
        Activity main = DeliveredTest.delivered(ben, 2);
        // Row 1 is "Trip", the capsule with two photos, so its album lists two items and index 1
        // is the second.
        DeliveredTest.row(DeliveredTest.list(main), 1).findViewById(R.id.llInfoItem).performClick();
        Activity album = AppRun.next(main);
        ListView rows = album.findViewById(R.id.lvCapsulesInfoList);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.ivLike).performClick();
        AppRun.waitFor(() -> liked(rows.getAdapter().getView(1, null, rows)));
        assertEquals("1", text(rows.getAdapter().getView(1, null, rows), R.id.tvNumLikes));
        // full screen shows the like and takes it back
        DeliveredTest.tapRow(rows, 1);
        Activity full = AppRun.next(album);
        assertTrue(liked(full.getWindow().getDecorView()));
        full.findViewById(R.id.ivLike).performClick();
        // Waits until the latest dialog is no longer showing before reading the icon.
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(liked(full.getWindow().getDecorView()));
        // the comment screen likes it again
        full.findViewById(R.id.ivComment).performClick();
        Activity comments = AppRun.next(full);
        // The comment screen shows 0 likes, so the unlike made in full screen has reached what
        // this screen loads.
        assertEquals("0", text(comments.getWindow().getDecorView(), R.id.tvNumLikes));
        comments.findViewById(R.id.ivLike).performClick();
        AppRun.waitFor(() -> text(comments.getWindow().getDecorView(), R.id.tvNumLikes).equals("1"));
        assertTrue(liked(comments.getWindow().getDecorView()));
        // a capsule opened from search lists its items with the like, and takes it back
        ListView hits = search(main, "trip");
        hits.getAdapter().getView(0, null, hits).findViewById(R.id.llInfoItem).performClick();
        Activity found = AppRun.next(main);
        ListView items = found.findViewById(R.id.lvCapsulesInfoList);
        // The items arrive after the screen opens, so the test waits for both an adapter and the
        // two items.
        AppRun.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
        // Still liked, because the like from the comment screen was the last change.
        assertTrue(liked(items.getAdapter().getView(1, null, items)));
        items.getAdapter().getView(1, null, items).findViewById(R.id.ivLike).performClick();
        AppRun.waitFor(() -> !liked(items.getAdapter().getView(1, null, items)));
        assertEquals("0", text(items.getAdapter().getView(1, null, items), R.id.tvNumLikes));
    }

    @Test
    public void commentsAreReadAndPosted() {
        party();
        // First item of the newest capsule, which is "Cake".
        JsonObject item = newest().getAsJsonArray("capsule").get(0).getAsJsonObject();
        // A comment made directly on the server, so the screen must fetch it rather than echo
        // local input.
        AppRun.post("post_comment.php", "AUTH", AppRun.token(ava), "ref_id", item.get("id").getAsString(), "ref_type", "Sling",
                "album_id", newest().get("capsule_id").getAsString(), "text", "Made it myself");
        Activity main = DeliveredTest.delivered(ben, 2);
        DeliveredTest.row(DeliveredTest.list(main), 0).findViewById(R.id.ivComment).performClick();
        Activity screen = AppRun.next(main);
        assertTrue(screen instanceof CommentActivity);
        View root = screen.getWindow().getDecorView();
        assertEquals(AppRun.name(ava), text(root, R.id.tvName));
        assertEquals("Cake", text(root, R.id.tvCaption));
        ListView list = screen.findViewById(R.id.lvCommentList);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(AppRun.texts(list.getAdapter().getView(0, null, list)).contains("Made it myself"));
        EditText text = screen.findViewById(R.id.etComment);
        // Text of only spaces is refused with a toast; the list count still waits for exactly 2
        // below, so no post went out.
        text.setText("   ");
        screen.findViewById(R.id.tvAddComment).performClick();
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        text.setText("Lovely");
        screen.findViewById(R.id.tvAddComment).performClick();
        // Both the list and the header count are polled, as either may update first.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 2 && text(root, R.id.tvNumComments).equals("2"));
        // The new comment is appended after ava's, at index 1.
        View mine = list.getAdapter().getView(1, null, list);
        assertEquals(AppRun.name(ben), text(mine, R.id.tvName));
        assertEquals("Lovely", text(mine, R.id.tvComment));
        // The input field is emptied after a successful post.
        assertEquals("", text.getText().toString());
        assertEquals("Lovely", note("COMMENT").getAsJsonObject("comment").get("text").getAsString());
        // a search hit's comment icon opens the hit's item, and a comment posted there lands on it
        ListView hits = search(main, "party");
        hits.getAdapter().getView(0, null, hits).findViewById(R.id.ivComment).performClick();
        Activity hit = AppRun.next(main);
        assertEquals("Cake", text(hit.getWindow().getDecorView(), R.id.tvCaption));
        ((EditText) hit.findViewById(R.id.etComment)).setText("Yum");
        hit.findViewById(R.id.tvAddComment).performClick();
        // Three, because the two earlier comments are on the same "Cake" item that the "party" hit
        // opens.
        AppRun.waitFor(() -> text(hit.getWindow().getDecorView(), R.id.tvNumComments).equals("3"));
        assertEquals("Yum", note("COMMENT").getAsJsonObject("comment").get("text").getAsString());
    }

    @Test
    public void likersAreListedOrNobody() {
        party();
        Activity main = DeliveredTest.delivered(ben, 2);
        ListView list = DeliveredTest.list(main);
        // Tapping the like count opens the likers screen.
        DeliveredTest.row(list, 0).findViewById(R.id.tvNumLikes).performClick();
        Activity nobody = AppRun.next(main);
        assertTrue(nobody instanceof PersonLikedAlbum);
        // With no likes yet, tvText becomes visible.
        AppRun.waitFor(() -> nobody.findViewById(R.id.tvText).getVisibility() == View.VISIBLE);
        DeliveredTest.row(list, 0).findViewById(R.id.ivLike).performClick();
        AppRun.waitFor(() -> liked(DeliveredTest.row(list, 0)));
        JsonObject capsule = newest();
        // unlike "n" makes this a like from ava, giving the item two likers.
        AppRun.post("post_like.php", "AUTH", AppRun.token(ava), "ref_id", capsule.getAsJsonArray("capsule").get(0).getAsJsonObject().get("id").getAsString(),
                "ref_type", "Sling", "album_id", capsule.get("capsule_id").getAsString(), "unlike", "n");
        DeliveredTest.row(list, 0).findViewById(R.id.tvNumLikes).performClick();
        Activity likers = AppRun.next(main);
        ListView people = likers.findViewById(R.id.lvPersonList);
        AppRun.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
        // ava is listed at position 0 and ben at position 1.
        assertTrue(AppRun.texts(people.getAdapter().getView(0, null, people)).contains(AppRun.name(ava)));
        assertTrue(AppRun.texts(people.getAdapter().getView(1, null, people)).contains(AppRun.name(ben)));
    }
}
