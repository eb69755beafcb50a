/*
 * Robolectric tests of capturing or picking media, previewing and captioning it, and sending it to
 * a friend, into a new capsule or into a live capsule. Results are checked on screen and through
 * the server's own answers. Device pieces the app relies on are supplied in-process.
 * MediaStoreScan answers scans and gallery queries with the last written file. FileDecoder reads
 * image files, and ShadowMediaMetadataRetriever is given a clip's size, length and frame. shoot
 * acts as the camera app by writing a file at the requested EXTRA_OUTPUT and returning RESULT_OK.
 * Each test starts with two freshly registered friends, signed in as the first.
 */
package com.belneza.hyber;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.hyber.activities.CameraActivity;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.activities.PicPreviewActivity;
import com.belneza.hyber.activities.SetCapsuleDeliveryTimeActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import it.sephiroth.android.library.widget.HListView;

import static com.belneza.hyber.AppRun.type;
import static com.belneza.hyber.AppRun.name;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FileDecoder is installed as a shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.FileDecoder.class)
public class CameraTest {

    /**
     * me is signed in and sends; friend receives, and its server answers are what the tests read
     * back.
     */
    private JsonObject me, friend;
    /**
     * Static because the provider that Robolectric builds reads it. It is the file that scans and
     * gallery queries return, set by shoot and by the gallery pick.
     */
    private static File lastShot;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreScan.class, "media");
        me = AppRun.newUser("Ann");
        friend = AppRun.newUser("Bob");
        // Befriended on the server so the friend appears in the recipient lists, then me saved as
        // signed in so screens open authenticated.
        AppRun.befriend(me, friend);
        AppRun.signIn(me);
    }

    /** The device's media store, as far as a file:// EXTRA_OUTPUT needs it: its scan gives back the file. */
    public static class MediaStoreScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        /** The gallery's pick: its file path (the data column). */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The row holds a single value, lastShot's path, whatever the query asks, so the
            // projection must name exactly one column. An unset lastShot fails with
            // NullPointerException.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{lastShot.getAbsolutePath()});
            return c;
        }
        /**
         * The remaining operations are not exercised here and answer empty.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's image decoder for files (the media store decodes the saved thumbnail): Robolectric's lacks SDK 35's form. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src)
                throws IOException {
            // Reopens the descriptor as a stream and delegates to the stream form with an 8 KiB
            // scratch buffer.
            return nCreate(new FileInputStream(fd), new byte[8192], animated, src);
        }
    }

    /** Presses Photo or Video, and hands back what the device's camera app writes: the preview opens. */
    private static PicPreviewActivity shoot(Activity camera, int button) throws IOException {
        camera.findViewById(button).performClick();
        Intent asked = shadowOf(camera).getNextStartedActivity();
        // The file the camera app must write is the path of the EXTRA_OUTPUT Uri in the capture
        // intent; lastShot remembers it for the provider.
        File out = lastShot = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream o = new FileOutputStream(out)) {
            if (button == R.id.tvVideo) {
                // The first bytes of an MP4 ftyp box: a size of 24, the ftyp marker and the mp42
                // brand. Size, length and frame come from the metadata registered below instead of
                // the file.
                o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
                // The device's decoder knows the clip: 40x30, 2 s, with the middle frame for the thumbnail.
                String clip = out.getAbsolutePath();
                ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
                ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
                ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
                // 1000000 microseconds is 1 s, halfway through the 2000 ms clip.
                ShadowMediaMetadataRetriever.addFrame(clip, 1000000, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
            } else {
                jpeg(o);
            }
        }
        // RESULT_OK with no data intent, as a camera writing to EXTRA_OUTPUT answers; the camera
        // screen then starts the preview.
        shadowOf(camera).receiveResult(asked, Activity.RESULT_OK, null);
        return AppRun.next(camera);
    }

    private static void jpeg(FileOutputStream o) {
        // A blank 40x30 bitmap compressed to JPEG at quality 90 is a real, decodable image, so
        // previews and tiles get a drawable.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
    }

    private static ViewGroup tiles(Activity preview) {
        // The strip's first child is the row of tiles; its child count includes the trailing Add
        // tile.
        return (ViewGroup) ((HListView) preview.findViewById(R.id.hlvImagesGallery)).getChildAt(0);
    }

    private static View tile(Activity preview, int position) {
        return tiles(preview).getChildAt(position);
    }

    private static String caption(Activity preview) {
        return ((EditText) preview.findViewById(R.id.etAddComment)).getText().toString();
    }

    @Test
    public void pickPreviewCaptionsPlayEditDeleteAndAddMore() throws IOException {
        Activity main = app(MainActivity.class);
        main.findViewById(R.id.tvMenuCamera).performClick();
        Activity camera = AppRun.next(main);
        camera.findViewById(R.id.tvPhoto).performClick();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Cancelling the camera app leaves the camera screen open.
        assertFalse(camera.isFinishing());
        // A pick from the gallery: the device's media store knows the picked image's file.
        lastShot = new File(camera.getCacheDir(), "beach.jpg");
        try (FileOutputStream o = new FileOutputStream(lastShot)) {
            jpeg(o);
        }
        camera.findViewById(R.id.tvGallery).performClick();
        // The Uri carries no file; MediaStoreScan.query turns it into lastShot's path.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        PicPreviewActivity preview = AppRun.next(camera);
        // The picked file's path is the first entry of the FileList extra the preview received.
        assertEquals(lastShot.getAbsolutePath(), ((java.util.List<?>) preview.getIntent().getSerializableExtra("FileList")).get(0));
        // One image tile plus the Add tile.
        assertEquals(2, tiles(preview).getChildCount());
        assertNotNull(((ImageView) preview.findViewById(R.id.ivPickPreview)).getDrawable());
        assertNotNull(((ImageView) tile(preview, 0).findViewById(R.id.ivGalleryImage)).getDrawable());
        type(preview, R.id.etAddComment, "first");

        // The Add tile goes back to the camera, which brings the list back with a video added.
        tile(preview, 1).performClick();
        // next opens the camera that the Add tile started; shooting a video there brings the
        // preview back with three tiles.
        preview = shoot(AppRun.next(preview), R.id.tvVideo);
        assertEquals(3, tiles(preview).getChildCount());
        assertEquals("first", caption(preview));
        tile(preview, 1).performClick();
        // Captions are kept per item: the photo keeps "first", and the new video starts empty.
        assertEquals("", caption(preview));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ivPlay).getVisibility());
        // Edit is disabled while a video is selected.
        assertFalse(preview.findViewById(R.id.tvEdit).isEnabled());
        preview.findViewById(R.id.ivPlay).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video).getVisibility());
        type(preview, R.id.etAddComment, "second");
        tile(preview, 0).performClick();
        assertEquals("first", caption(preview));
        // Selecting the photo again restores its caption and hides the video view.
        assertEquals(View.GONE, preview.findViewById(R.id.video).getVisibility());

        // Edit the photo: the editor's Save hands back a file Uri, whose path stays a real file.
        preview.findViewById(R.id.tvEdit).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        Activity editor = AppRun.launch(edit);
        ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick(); // Save
        // The editor's result intent is fed back to the preview as the answer to its edit request.
        shadowOf(preview).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertNotNull(((ImageView) tile(preview, 0).findViewById(R.id.ivGalleryImage)).getDrawable());

        // Delete the photo: the video is shown with its caption; then the video; then nothing is left.
        preview.findViewById(R.id.tvDelete).performClick();
        // Deleting the photo drops the tile count from 3 to 2 and selects the video.
        assertEquals(2, tiles(preview).getChildCount());
        assertEquals("second", caption(preview));
        assertFalse(preview.findViewById(R.id.tvEdit).isEnabled());
        preview.findViewById(R.id.tvDelete).performClick();
        assertEquals(1, tiles(preview).getChildCount());
        // Only the Add tile is left, so this third delete has nothing to remove and toasts
        // instead.
        preview.findViewById(R.id.tvDelete).performClick();
        assertEquals("No more items to delete", ShadowToast.getTextOfLatestToast());
    }

    private static Activity app(Class<? extends Activity> type) {
        return AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** A photo or video taken on a camera screen opened afresh, with a caption, handed on to the recipients. */
    private static Activity sentOn(int button, String caption) throws IOException {
        // A fresh CameraActivity each time, so the preview holds only this one shot.
        PicPreviewActivity preview = shoot(app(CameraActivity.class), button);
        type(preview, R.id.etAddComment, caption);
        preview.findViewById(R.id.ivAddRecipient).performClick();
        return AppRun.next(preview);
    }

    /** Taps the row that shows the name: friend rows take the tap themselves, capsule rows through the list. */
    private static void tapRow(final ListView list, String name) {
        // The list fills when the network answer arrives, so rows are read only once the adapter
        // has any.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With no view to reuse, getView builds a fresh row outside the list, and its visible
            // texts decide the match.
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(row).toString().contains(name)) {
                // performClick returns false when the row has no click listener, so the tap goes
                // through the list's item click at that position instead.
                if (!row.performClick()) {
                    list.performItemClick(row, i, 0);
                }
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static JsonObject firstLive(JsonObject user, String zone) {
        // zone is passed as given; the tests use offsets in seconds, e.g. 32400 for Tokyo (9 ×
        // 3600).
        return AppRun.post("get_capsules.php", "AUTH", AppRun.token(user), "zone", zone)
                .getAsJsonObject("response_data").getAsJsonArray("live").get(0).getAsJsonObject();
    }

    /** Sends from the delivery-time screen and opens the capsule screen that it starts. */
    private static Activity send(Activity delivery) {
        delivery.findViewById(R.id.tvSend).performClick();
        // The switch to MainActivity follows the send answer, so the test waits for a started
        // activity before following it.
        AppRun.waitFor(() -> shadowOf(delivery).peekNextStartedActivity() != null);
        Activity main = AppRun.next(delivery);
        assertTrue(main instanceof MainActivity);
        return main;
    }

    @Test
    public void sendPrivatelyToFriendWithDateTimeAndZone() throws IOException {
        Activity recipients = sentOn(R.id.tvPhoto, "hello");
        recipients.findViewById(R.id.rbFriend).performClick();
        ListView friends = (ListView) recipients.findViewById(R.id.lvContactList);
        AppRun.waitFor(() -> friends.getAdapter() != null);
        recipients.findViewById(R.id.tvDone).performClick();
        // Done with no friend chosen is refused.
        assertEquals("Please Select a friend", ShadowToast.getTextOfLatestToast());
        tapRow(friends, name(friend));
        recipients.findViewById(R.id.tvDone).performClick();
        SetCapsuleDeliveryTimeActivity delivery = AppRun.next(recipients);
        // KEY "0" marks a send to a friend; the tests below see "2" for a new capsule and "1" for
        // an existing one.
        assertEquals("0", delivery.getIntent().getStringExtra("KEY"));
        assertEquals(name(friend), ((TextView) delivery.findViewById(R.id.tvAddFriend)).getText().toString());

        // A date next year keeps the capsule unpublished, so the friend finds it among the live
        // capsules.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // What the date and time pickers hand back (their dialogs need fonts from the library's assets).
        delivery.onDateSet(null, year, 0, 5);
        delivery.onTimeSet(null, 21, 7);
        // 21:07 shows in the twelve-hour form as 09:07 pm.
        assertEquals("09:07 pm", ((TextView) delivery.findViewById(R.id.tvTime)).getText().toString());
        delivery.findViewById(R.id.tvTimeZone).performClick();
        Intent ask = shadowOf(delivery).getNextStartedActivity();
        Activity zones = AppRun.launch(ask);
        ListView zoneList = (ListView) zones.findViewById(R.id.lvTimezoneList);
        // The position of Asia/Tokyo is taken as its index in TimeZone.getAvailableIDs(), so this
        // assumes the zone list follows that order.
        zoneList.performItemClick(null, Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Asia/Tokyo"), 0);
        // The zone screen's own result code and intent are fed back as the answer to the delivery
        // screen's request.
        shadowOf(delivery).receiveResult(ask, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        assertEquals("Asia/Tokyo", ((TextView) delivery.findViewById(R.id.tvTimeZone)).getText().toString());

        ListView live = live(send(delivery));
        // Row 1 is the first capsule after the header; for a private send it shows the sender's
        // name.
        assertTrue(AppRun.texts(live.getAdapter().getView(1, null, live)).contains(name(me)));
        // Asked with Tokyo's offset, the server gives back 21:07 exactly as entered, since the
        // capsule was set in that zone.
        JsonObject capsule = firstLive(friend, "32400");
        assertEquals(name(me), capsule.get("name").getAsString());
        assertEquals("y", capsule.get("is_private").getAsString());
        assertEquals("05 Jan " + year + " 21:07", capsule.get("publish_date").getAsString());
        assertEquals("1", capsule.get("photo_count").getAsString());
    }

    @Test
    public void shareIntoNewNamedCapsuleServesTheVideoAndThumbBack() throws IOException {
        Activity recipients = sentOn(R.id.tvVideo, "beach");
        recipients.findViewById(R.id.llCreateNew).performClick();
        Activity people = AppRun.next(recipients);
        tapRow((ListView) people.findViewById(R.id.lvRecipientList), name(friend));
        people.findViewById(R.id.tvDone).performClick();
        SetCapsuleDeliveryTimeActivity delivery = AppRun.next(people);
        // KEY "2" marks a new named capsule.
        assertEquals("2", delivery.getIntent().getStringExtra("KEY"));
        delivery.findViewById(R.id.tvSend).performClick();
        // A new capsule needs a name before it can be sent.
        assertEquals("Please enter capsule name", ShadowToast.getTextOfLatestToast());
        type(delivery, R.id.etCapsuleName, "Trip");
        send(delivery);

        // Published at the current minute, so the friend finds it delivered with the video and its thumbnail.
        JsonObject capsule = AppRun.post("get_delivered_capsules.php", "AUTH", AppRun.token(friend), "zone", "0", "page", "0")
                .getAsJsonObject("response_data").getAsJsonArray("delivered").get(0).getAsJsonObject();
        // Without a date set, the capsule is published at once, so the friend already finds it
        // delivered.
        assertEquals("Trip", capsule.get("name").getAsString());
        JsonObject video = capsule.getAsJsonArray("capsule").get(0).getAsJsonObject();
        assertEquals("beach", video.get("media_text").getAsString());
        assertEquals("VIDEO", video.get("media_type").getAsString());
        try (InputStream in = new URL(video.get("media_url").getAsString()).openStream();
             InputStream thumb = new URL(video.get("media_thumb").getAsString()).openStream()) {
            // The served video is byte-for-byte the written file, and the thumbnail decodes to the
            // clip's 40-pixel width.
            assertArrayEquals(Files.readAllBytes(lastShot.toPath()), in.readAllBytes());
            assertEquals(40, BitmapFactory.decodeStream(thumb).getWidth());
        }
    }

    @Test
    public void addMediaToLiveCapsuleFromItsRowAndFromTheRecipients() throws IOException {
        // The friend creates a public capsule with me invited, publishing far in the future so it
        // stays live.
        AppRun.post("create_album.php", "AUTH", AppRun.token(friend), "name", "Party", "publish_date", "2099-01-01 10:00:00",
                "timezone", "UTC", "zone", "0", "member_invites", AppRun.id(me), "is_private", "no");
        Activity main = app(MainActivity.class);
        main.findViewById(R.id.tvLive).performClick();
        ListView live = live(main);
        // ivAddMore on the first capsule row opens the camera for that capsule.
        live.getAdapter().getView(1, null, live).findViewById(R.id.ivAddMore).performClick();
        PicPreviewActivity preview = shoot(AppRun.next(main), R.id.tvPhoto);
        preview.findViewById(R.id.ivAddRecipient).performClick();
        SetCapsuleDeliveryTimeActivity delivery = AppRun.next(preview);
        assertEquals("1", delivery.getIntent().getStringExtra("KEY"));
        assertEquals("Party", ((TextView) delivery.findViewById(R.id.tvAddFriend)).getText().toString());
        // For an existing capsule, the delivery screen shows the capsule's name and defers to its
        // own publish time.
        assertEquals("As Selected in capsule", ((TextView) delivery.findViewById(R.id.tvTime)).getText().toString());
        send(delivery);
        // The friend's view of the capsule counts the one photo just added.
        assertEquals("1", firstLive(friend, "0").get("photo_count").getAsString());

        Activity recipients = sentOn(R.id.tvPhoto, "more");
        recipients.findViewById(R.id.tvDone).performClick();
        // Done with no capsule chosen is refused.
        assertEquals("Please Select a Capsule", ShadowToast.getTextOfLatestToast());
        tapRow((ListView) recipients.findViewById(R.id.lvCapsulesList), "Party");
        recipients.findViewById(R.id.tvDone).performClick();
        delivery = AppRun.next(recipients);
        assertEquals("1", delivery.getIntent().getStringExtra("KEY"));
        send(delivery);
        // Adding through the recipients screen raises the same capsule's count to two.
        assertEquals("2", firstLive(friend, "0").get("photo_count").getAsString());
    }

    /** The Live list of the capsule screen, once its first capsule has arrived (row 0 is the pull header). */
    private static ListView live(Activity main) {
        // getRefreshableView is the ListView inside the pull-to-refresh wrapper; since the header
        // counts as a row, a count of 1 still means no capsule.
        ListView live = ((PullToRefreshListView) main.findViewById(R.id.lvCapsulesList)).getRefreshableView();
        AppRun.waitFor(() -> live.getAdapter() != null && live.getAdapter().getCount() > 1);
        return live;
    }
}
