/*
 * Robolectric tests of the Delivered tab: paging with pull-to-refresh, search, the list, grid and
 * full-screen views of a capsule, video playback and sharing. The static helpers are also used by
 * CommentLikeTest. capsule() creates data by posting a multipart body straight to
 * create_album.php, and delivered() signs a user in, launches MainActivity and waits for the list.
 * The list's adapter holds one extra entry at position 0, so row(n) reads position n+1 and a
 * loaded list of k capsules has count k+1.
 */
package com.belneza.hyber;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belneza.hyber.activities.DeliveredCapsuleActivity;
import com.belneza.hyber.activities.DeliveredCapsuleAlbumActivity;
import com.belneza.hyber.activities.FullScreenPhotoViewActivity;
import com.belneza.hyber.activities.InfoLiveActivity;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.activities.PreviewActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedString;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.TimeZone;

import static com.belneza.hyber.AppRun.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveredTest {

    /**
     * These bytes are the content of every media part and video thumbnail that capsule() sends.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Makes a capsule through create_album.php with the parts the app sends, published the given
     * minutes ago in UTC so that the server delivers it; each media is "photo:caption" or "video:caption".
     */
    static void capsule(JsonObject owner, String name, String isPrivate, int minutesAgo, String members, String... media) {
        // publish_date is written in UTC and sent with timezone "UTC"; the product is long, so for
        // minutesAgo 2 it subtracts 120000 ms.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Flat key/value pairs read two at a time below, so the array must keep an even length.
        String[] fields = {"AUTH", AppRun.token(owner), "is_private", isPrivate, "is_monitored", "no", "num_files", "" + media.length,
                "album_pin", "1", "publish_date", f.format(System.currentTimeMillis() - minutesAgo * 60000L), "zone", "0",
                "timezone", "UTC", "name", name, "member_invites", members};
        MultipartTypedOutput data = new MultipartTypedOutput();
        // Each pair becomes one text part named by its key.
        for (int i = 0; i < fields.length; i += 2) data.addPart(fields[i], new TypedString(fields[i + 1]));
        // Parts are numbered from 1. For example, "video:Waves" as the fourth entry adds media4 as
        // video/mp4, media4_thumb and caption4 "Waves"; a photo adds no thumb part.
        for (int i = 1; i <= media.length; i++) {
            // Only the text between the first and second colon becomes the caption.
            String[] m = media[i - 1].split(":");
            data.addPart("media" + i, new TypedByteArray(m[0].equals("video") ? "video/mp4" : "image/jpg", PNG));
            if (m[0].equals("video")) data.addPart("media" + i + "_thumb", new TypedByteArray("image/jpg", PNG));
            data.addPart("caption" + i, new TypedString(m[1]));
        }
        // The server is started before the hyber.endpoint property is read for the base address.
        AppRun.startServer();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hyber.endpoint") + "/create_album.php").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The content type comes from the multipart body itself, so it carries the boundary
            // that writeTo uses.
            c.setRequestProperty("Content-Type", data.mimeType());
            try (OutputStream out = c.getOutputStream()) {
                data.writeTo(out);
            }
            try (InputStream in = c.getInputStream()) {
                // Only a body containing response_code "0" passes; any other reply fails the test.
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"response_code\":\"0\""));
            }
        } catch (IOException e) {
            // I/O failures become assertion errors, so callers need not declare IOException.
            throw new AssertionError(e);
        }
    }

    /** Signs the user in and opens the capsule screen on its Delivered tab, waiting for n rows. */
    static Activity delivered(JsonObject user, int n) {
        // Signs in before launch so MainActivity starts as that user.
        AppRun.signIn(user);
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView list = list(main);
        // n + 1 counts the extra entry at position 0, so this waits for exactly n capsules.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 1);
        return main;
    }

    static ListView list(Activity main) {
        // The PullToRefreshListView wraps the real ListView; the adapter and scrolling belong to
        // the inner one.
        return ((PullToRefreshListView) main.findViewById(R.id.lvCapsulesDeliveredList)).getRefreshableView();
    }

    /** The row view of the n-th capsule (after the pull header). */
    static View row(ListView list, int n) {
        // n = -1 reads position 0, the entry that pull() inspects.
        return list.getAdapter().getView(n + 1, null, list);
    }

    private static void drag(View v, float fromY, float toY) {
        // All three events share one down time and are spaced 50 ms apart at x = 10, with the move
        // halfway between the two y values.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void deliveredTabListsCapsulesAndPages() {
        JsonObject me = AppRun.newUser("Dana");
        // Eleven capsules are made; the newest, "Beach", has four items including one video.
        capsule(me, "Beach", "no", 1, "", "photo:Sand", "photo:Sea", "photo:Sun", "video:Waves");
        for (int i = 0; i < 10; i++) {
            // Published 10 to 19 minutes ago, so "Old 9" is the oldest.
            capsule(me, "Old " + i, "no", 10 + i, "", "photo:p" + i);
        }
        // Ten rows for eleven capsules: page 0 holds ten, leaving "Old 9" for page 1.
        Activity main = delivered(me, 10);
        ListView list = list(main);
        View beach = row(list, 0);
        assertTrue(AppRun.texts(beach).contains("Beach"));
        assertTrue(((ListView) beach.findViewById(R.id.agv)).getAdapter().getCount() > 0);
        // pulling up at the end loads page 1
        assertTrue(pull(list, true));
        // Twelve entries means 11 capsules plus position 0.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 12);
        assertTrue(AppRun.texts(row(list, 10)).contains("Old 9"));
        // after opening a capsule and coming back, a pull up asks for the page after the rows shown: empty, the end
        row(list, 0).findViewById(R.id.llInfoItem).performClick();
        AppRun.visit(main);
        assertTrue(pull(list, true));
        // Position 0 losing its text marks the end of that refresh.
        AppRun.waitFor(() -> AppRun.texts(row(list, -1)).isEmpty());
        assertEquals(12, list.getAdapter().getCount());
        // false because position 0 no longer shows "Refreshing…": the list has reached its end and
        // a pull up no longer starts a refresh.
        assertFalse(pull(list, true));
        // pulling down still reloads page 0, which now starts with a new capsule; then pull up works again
        capsule(me, "New", "no", 0, "", "photo:n");
        assertTrue(pull(list, false));
        // With "New" the total is 12 capsules: page 0 again shows ten (count 11), led by "New".
        AppRun.waitFor(() -> list.getAdapter().getCount() == 11 && AppRun.texts(row(list, 0)).contains("New"));
        assertTrue(pull(list, true));
        // Page 1 now holds the remaining two capsules, so count 13 = 10 + 2 + 1.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 13);
    }

    /** Pulls the list up past its end, or down past its top, as a finger does: whether a refresh started. */
    private static boolean pull(ListView list, boolean up) {
        // Scrolls step by step (200 px down for a pull up, 400 px up for a pull down) until the
        // list can move no further that way, then drags.
        AppRun.waitFor(() -> {
            list.scrollListBy(up ? 200 : -400);
            return !list.canScrollList(up ? 1 : -1);
        });
        // A pull up drags from y 300 to 50, a pull down from 50 to 400.
        drag(list, up ? 300 : 50, up ? 50 : 400);
        // A refresh counts as started only if position 0 shows "Refreshing…".
        return AppRun.texts(row(list, -1)).contains("Refreshing…");
    }

    /** A user with a delivered capsule of three photos and a video, and an older one of a single private photo. */
    static JsonObject dana() {
        JsonObject me = AppRun.newUser("Dana");
        // "Secret" is published 2 minutes ago and "Beach" 1 minute ago, so "Beach" is row 0 and
        // "Secret" row 1.
        capsule(me, "Secret", "y", 2, "", "photo:Hidden");
        capsule(me, "Beach", "no", 1, "", "photo:Sand", "photo:Sea", "photo:Sun", "video:Waves");
        return me;
    }

    static void tapRow(ListView list, int i) {
        // Clicks with a newly built view for position i and id 0.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
    }

    static String caption(Activity fullScreen) {
        return ((TextView) fullScreen.findViewById(R.id.tvCaption)).getText().toString();
    }

    @Test
    public void searchListsHitsOpensThemAndClears() {
        JsonObject me = dana();
        // "Sunset" is the oldest of the three capsules, so it is row 2.
        capsule(me, "Sunset", "no", 3, "", "photo:Red sky");
        Activity main = delivered(me, 3);
        EditText search = main.findViewById(R.id.etSearch);
        ListView hits = main.findViewById(R.id.lvSearchResultList);
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no hits shows a toast and no list.
        AppRun.waitFor(() -> "No Data Exists".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        search.setText("SUN");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // While hits are shown, the delivered list is GONE.
        AppRun.waitFor(() -> hits.getVisibility() == View.VISIBLE && hits.getAdapter().getCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.lvCapsulesDeliveredList).getVisibility());
        // a like on the hit reaches its item and is shown after the album is read again
        View row = hits.getAdapter().getView(0, null, hits);
        assertTrue(AppRun.texts(row).contains("Red sky"));
        row.findViewById(R.id.ivLike).performClick();
        // The hit row shows the new like count of 1.
        AppRun.waitFor(() -> AppRun.texts(hits.getAdapter().getView(0, null, hits)).contains("1"));
        // opening a hit of several items lists them through its capsule's id
        search.setText("beach");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitFor(() -> AppRun.texts(hits.getAdapter().getView(0, null, hits)).contains("Beach"));
        hits.getAdapter().getView(0, null, hits).findViewById(R.id.llInfoItem).performClick();
        Activity album = AppRun.next(main);
        // Opened from search, a capsule uses DeliveredCapsuleActivity, and its four items are
        // loaded after it opens.
        assertTrue(album instanceof DeliveredCapsuleActivity);
        ListView items = album.findViewById(R.id.lvCapsulesInfoList);
        AppRun.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 4);
        assertTrue(AppRun.texts(album.getWindow().getDecorView()).contains("Beach"));
        // clearing the text brings the delivered list back
        search.setText("");
        assertEquals(View.GONE, hits.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvCapsulesDeliveredList).getVisibility());
        // the like changed only the hit's own capsule in the saved list
        row(list(main), 0).findViewById(R.id.llInfoItem).performClick();
        // "Beach" still lists its four items, so the like from search did not touch it.
        assertEquals(4, ((ListView) AppRun.next(main).findViewById(R.id.lvCapsulesInfoList)).getAdapter().getCount());
        row(list(main), 2).findViewById(R.id.llInfoItem).performClick();
        ListView sunset = AppRun.next(main).findViewById(R.id.lvCapsulesInfoList);
        // "Sunset", opened from the saved list, shows the like made on the hit.
        assertEquals("1", ((TextView) sunset.getAdapter().getView(0, null, sunset).findViewById(R.id.tvNumLikes)).getText().toString());
        // a hit whose capsule has gone since shows none of the items of the capsule opened before
        search.setText("beach");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitFor(() -> hits.getVisibility() == View.VISIBLE);
        hits.getAdapter().getView(0, null, hits).findViewById(R.id.llInfoItem).performClick();
        // peekNextStartedActivity reads the ALBUM_ID of the pending intent without taking it, so
        // the capsule is deleted between the tap and the screen's start.
        AppRun.post("delete_album.php", "AUTH", AppRun.token(me), "album_id", shadowOf(main).peekNextStartedActivity().getStringExtra("ALBUM_ID"));
        ListView gone = AppRun.next(main).findViewById(R.id.lvCapsulesInfoList);
        AppRun.waitFor(() -> "album not found".equals(ShadowToast.getTextOfLatestToast()));
        // After "album not found" the list is empty, not filled with "Beach"'s items from the
        // earlier visit.
        assertEquals(0, gone.getAdapter().getCount());
    }

    @Test
    public void capsuleOpensAsListGridAndFullScreen() {
        JsonObject me = dana();
        Activity main = delivered(me, 2);
        row(list(main), 0).findViewById(R.id.llInfoItem).performClick();
        Activity album = AppRun.next(main);
        // Opened from the delivered list, the same kind of capsule uses
        // DeliveredCapsuleAlbumActivity.
        assertTrue(album instanceof DeliveredCapsuleAlbumActivity);
        assertEquals(4, ((ListView) album.findViewById(R.id.lvCapsulesInfoList)).getAdapter().getCount());
        album.findViewById(R.id.ivInfo).performClick();
        // getNextStartedActivity takes this intent off the queue, so the next AppRun.next reaches
        // the grid, not the info screen.
        Intent info = shadowOf(album).getNextStartedActivity();
        assertEquals(InfoLiveActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("deliver", info.getStringExtra("CAPSULE_TYPE"));
        album.findViewById(R.id.ivGalleryView).performClick();
        Activity grid = AppRun.next(album);
        GridView cells = grid.findViewById(R.id.gridView);
        assertEquals(4, cells.getAdapter().getCount());
        // Cell 3 holds the video, so its play sign is visible.
        assertEquals(View.VISIBLE, cells.getAdapter().getView(3, null, cells).findViewById(R.id.ivPlay).getVisibility());
        cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 0);
        Activity full = AppRun.next(grid);
        // Captions read "owner name - caption"; cell 1 opens on "Sea".
        assertEquals(name(me) + " - Sea", caption(full));
        full.findViewById(R.id.ivImageNext).performClick();
        assertEquals(name(me) + " - Sun", caption(full));
        full.findViewById(R.id.ivImageBack).performClick();
        full.findViewById(R.id.ivImageBack).performClick();
        assertEquals(name(me) + " - Sand", caption(full));
        // At the first item the back arrow is disabled.
        assertFalse(full.findViewById(R.id.ivImageBack).isEnabled());
        // a private single photo opens full screen at once, with its details instead of arrows
        row(list(main), 1).findViewById(R.id.llInfoItem).performClick();
        Activity secret = AppRun.next(main);
        // The single private photo skips the album and opens full screen directly, with the next
        // arrow gone.
        assertTrue(secret instanceof FullScreenPhotoViewActivity);
        assertEquals(name(me) + " - Hidden", caption(secret));
        assertEquals(View.GONE, secret.findViewById(R.id.ivImageNext).getVisibility());
        secret.findViewById(R.id.ivInfo).performClick();
        assertEquals("deliver", shadowOf(secret).getNextStartedActivity().getStringExtra("CAPSULE_TYPE"));
    }

    @Test
    public void videoPlaysAndMediaIsSharedOut() {
        JsonObject me = dana();
        Activity main = delivered(me, 2);
        row(list(main), 0).findViewById(R.id.llInfoItem).performClick();
        Activity album = AppRun.next(main);
        tapRow(album.findViewById(R.id.lvCapsulesInfoList), 0);
        Activity full = AppRun.next(album);
        // a photo is saved to a file and offered to the share chooser
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "other.app";
        app.activityInfo.name = "other.app.Share";
        shadowOf(full.getPackageManager()).addResolveInfoForIntent(send, app);
        ViewPager pager = full.findViewById(R.id.pager);
        ((ImageView) pager.findViewWithTag("myview0").findViewById(R.id.iv))
                .setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        full.findViewById(R.id.ivShare).performClick();
        // The started activity is the chooser; the share itself is the intent inside EXTRA_INTENT.
        Intent shared = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(name(me) + " - Sand", shared.getStringExtra(Intent.EXTRA_TEXT));
        // The stream points at a file that already holds data when the chooser starts.
        assertTrue(new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // a video is shared as its address, and its play sign opens the player
        for (int i = 0; i < 3; i++) full.findViewById(R.id.ivImageNext).performClick();
        AppRun.waitFor(() -> pager.findViewWithTag("myview3") != null);
        full.findViewById(R.id.ivShare).performClick();
        shared = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", shared.getType());
        // A video is shared as plain text carrying its address, which contains "/media/".
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("/media/"));
        pager.findViewWithTag("myview3").findViewById(R.id.ivPlay).performClick();
        // visit returns the player started from full; the next check shows full kept the video
        // page.
        Activity preview = AppRun.visit(full);
        assertEquals(name(me) + " - Waves", caption(full)); // back on the same page
        assertTrue(preview instanceof PreviewActivity);
        assertEquals(name(me) + " - Waves", caption(preview));
        preview.findViewById(R.id.ivPlay).performClick();
        VideoView video = preview.findViewById(R.id.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The player plays the same address that the share sent out.
        assertEquals(shared.getStringExtra(Intent.EXTRA_TEXT), shadowOf(video).getVideoURIString());
    }
}
