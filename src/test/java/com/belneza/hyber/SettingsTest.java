package com.belneza.hyber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belneza.hyber.activities.CameraActivity;
import com.belneza.hyber.activities.ChangePasswordActivity;
import com.belneza.hyber.activities.CreateNewCapsule;
import com.belneza.hyber.activities.LoginActivity;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.activities.PicPreviewActivity;
import com.belneza.hyber.activities.PreviewActivity;
import com.belneza.hyber.activities.SetCapsuleDeliveryTimeActivity;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.utilities.modalclasses.TutorialScreenStatus;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static com.belneza.hyber.AppRun.type;
import static com.belneza.hyber.AppRun.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: change password, the text pages, log out, and the tutorials. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The server's answer for the user made in setUp; changePassword reads the username from its
     * user_data object, and logOut and cameraTutorial take its token.
     */
    private JsonObject user;
    /**
     * The main screen launched after sign-in; every test opens its menus or screens from it.
     */
    private Activity main;

    /**
     * The order matters: the server must run before the user is created, and the user must be
     * signed in before MainActivity launches.
     */
    @Before
    public void setUp() {
        AppRun.startServer();
        user = AppRun.newUser("settings");
        AppRun.signIn(user);
        main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Taps a menu entry on the given screen and returns the activity that tap started.
     */
    private static Activity menu(Activity main, int id) {
        main.findViewById(id).performClick();
        return started(main);
    }

    /**
     * The toast record is reset first, so an earlier toast with the same text cannot satisfy the
     * wait.
     */
    private static void clickToast(Activity a, int id, String expected) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppRun.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Posts the username and password to login.php and returns only the response_code field as a
     * string.
     */
    private static String loginCode(String username, String password) {
        return AppRun.post("login.php", "username", username, "password", password).get("response_code").getAsString();
    }

    @Test
    public void changePassword() {
        Activity c = menu(main, R.id.tvMenuPassword);
        assertTrue(c instanceof ChangePasswordActivity);
        // The steps fill one field at a time, each tap pinning the toast for the first check that
        // still fails.
        clickToast(c, R.id.tvChange, "Please Enter Current Password");
        type(c, R.id.etCurrentPassword, "wrong");
        clickToast(c, R.id.tvChange, "Please Enter New Password");
        type(c, R.id.etNewPassword, "newpass");
        clickToast(c, R.id.tvChange, "Please Confirm Password");
        type(c, R.id.etConfirmPassword, "other");
        // A confirmation that differs from the new password gets the same toast as an empty one.
        clickToast(c, R.id.tvChange, "Please Confirm Password");
        type(c, R.id.etConfirmPassword, "newpass");
        // With every field filled, the wrong current password gets past the screen's own checks
        // and is answered with the server's message.
        clickToast(c, R.id.tvChange, "old password is incorrect");
        type(c, R.id.etCurrentPassword, "secret1");
        c.findViewById(R.id.tvChange).performClick();
        // A successful change is seen only as the screen finishing; the login codes below then pin
        // the server's answers for the old and the new password.
        AppRun.waitFor(c::isFinishing);
        String username = user.getAsJsonObject("user_data").get("username").getAsString();
        assertEquals("1", loginCode(username, "secret1"));
        assertEquals("0", loginCode(username, "newpass"));
    }

    @Test
    public void readTextFiles() throws Exception {
        // Each row holds the menu entry's id, the header the page must show and the asset file its
        // WebView must load.
        Object[][] pages = {{R.id.tvMenuPrivacy, "Privacy Policy", "privacy.html"},
                {R.id.tvMenuTerms, "Terms Of Use", "terms.html"}, {R.id.tvMenuFaq, "FAQ", "faq.html"}};
        for (Object[] page : pages) {
            Activity r = menu(main, (Integer) page[0]);
            assertEquals(page[1], ((TextView) r.findViewById(R.id.tvHeader)).getText().toString());
            assertEquals("file:///android_asset/" + page[2], shadowOf((WebView) r.findViewById(R.id.webView)).getLastLoadedUrl());
            // Opening the asset proves the file is bundled; a missing one throws and fails the
            // test.
            r.getAssets().open((String) page[2]).close();
        }
    }

    @Test
    public void logOut() {
        Activity login = menu(main, R.id.tvMenuLogout);
        assertTrue(login instanceof LoginActivity);
        // Logging out must clear the stored access token to an empty string.
        assertEquals("", new MyPreferences(main).getAccessToken());
        // The old token is posted again, and the server's answer code for it is pinned.
        assertEquals("4", AppRun.post("get_user_friends.php", "AUTH", AppRun.token(user)).get("response_code").getAsString());
        Intent launcher = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
        Activity again = AppRun.launch(launcher);
        // Launching the app again without a token finishes the launcher screen at once and hands
        // over to LoginActivity.
        assertTrue(again.isFinishing());
        assertTrue(AppRun.next(again) instanceof LoginActivity);
    }

    /** TUT0: the bundled video, the raw resource pinned to 0x7f050002; play replays it when it ends. */
    @Test
    public void tutorialVideo() throws Exception {
        Activity p = AppRun.launch(new Intent(main, PreviewActivity.class).putExtra("VIDEO_TUT", "y"));
        VideoView video = (VideoView) p.findViewById(R.id.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The test checks that the video URI names the raw resource by id, that this id resolves
        // to the entry "tutorial", and that it opens.
        assertEquals("android.resource://" + p.getPackageName() + "/" + 0x7f050002, shadowOf(video).getVideoURIString());
        assertEquals("tutorial", p.getResources().getResourceEntryName(0x7f050002));
        p.getResources().openRawResource(0x7f050002).close();
        assertTrue(video.isPlaying());
        // The video's end is simulated by calling its completion listener, which should show the
        // play button.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, visibility(p, R.id.ivPlay));
        p.findViewById(R.id.ivPlay).performClick();
        assertEquals(View.GONE, visibility(p, R.id.ivPlay));
        assertTrue(video.isPlaying());
    }

    /** TUT1: the capsule walkthrough hides the menu bar until dismissed, steps every 3 s, and runs once. */
    @Test
    public void capsuleWalkthrough() {
        ApplicationGlobal global = (ApplicationGlobal) main.getApplication();
        // Both flags together start the walkthrough when fragment 1 is selected.
        global.setCapsuleCreated(true);
        global.setIsTut("y");
        ((MainActivity) main).selectFragment(1);
        // The overlay only exists once the fragment's view is inflated, so the checks wait for it.
        AppRun.waitFor(() -> main.findViewById(R.id.llBlackOverlay) != null);
        assertEquals(View.GONE, MainActivity.llMenu.getVisibility());
        assertEquals(View.GONE, MainActivity.colorbg.getVisibility());
        assertEquals(View.VISIBLE, visibility(main, R.id.llBlackOverlay));
        assertEquals(View.VISIBLE, visibility(main, R.id.llCreateNewOverlay));
        // The second step replaces the create-new hint with the live hint; the test waits for that
        // switch instead of sleeping.
        AppRun.waitFor(() -> visibility(main, R.id.ivLiveOverlay) == View.VISIBLE);
        assertEquals(View.GONE, visibility(main, R.id.llCreateNewOverlay));
        main.findViewById(R.id.llBlackOverlay).performClick();
        assertEquals(View.VISIBLE, MainActivity.llMenu.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.colorbg.getVisibility());
        assertEquals(View.GONE, visibility(main, R.id.llBlackOverlay));

        // Only the capsule flag is set again this time, so no walkthrough may appear: the menu
        // stays visible and the overlay gone.
        global.setCapsuleCreated(true);
        ((MainActivity) main).selectFragment(1);
        // An always-true condition, so this is just one pass through waitFor before the checks.
        AppRun.waitFor(() -> true);
        assertEquals(View.VISIBLE, MainActivity.llMenu.getVisibility());
        assertEquals(View.GONE, visibility(main, R.id.llBlackOverlay));
    }

    /** TUT2: camera, preview, a capsule as recipient, then the send hint, though every first-visit hint was seen. */
    @Test
    public void cameraTutorial() throws Exception {
        // Exactly one album is created, so the recipient list below is expected to hold one
        // capsule.
        AppRun.post("create_album.php", "AUTH", AppRun.token(user), "name", "Trip", "publish_date", "2099-01-01 10:00:00",
                "zone", "0", "timezone", "UTC", "is_private", "no", "num_files", "0");
        MyPreferences prefs = new MyPreferences(main);
        // The three first-visit hints are marked as seen, so any overlay shown later must come
        // from the tutorial flag.
        TutorialScreenStatus seen = new TutorialScreenStatus();
        seen.setPickPreviewActivity("y");
        seen.setCreateNewAlbumSend("y");
        seen.setCreateNewAlbumTime("y");
        prefs.saveScreenData(seen);
        ApplicationGlobal global = (ApplicationGlobal) main.getApplication();
        global.setIsTut("y");
        ((MainActivity) main).cameraTutorial();
        Activity camera = started(main);
        assertTrue(camera instanceof CameraActivity);
        camera.findViewById(R.id.tvGallery).performClick();
        File picture = new File(main.getCacheDir(), "IMG_2.jpg");
        writePicture(picture);
        // The gallery pick started by tvGallery is answered with the written picture's file Uri.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Activity preview = started(camera);
        assertEquals(View.GONE, visibility(preview, R.id.rlBlackOverlay));
        preview.findViewById(R.id.ivAddRecipient).performClick();
        Activity recipients = started(preview);
        ListView capsules = (ListView) recipients.findViewById(R.id.lvCapsulesList);
        // The list is filled asynchronously; the wait ends only when it holds the single album.
        AppRun.waitFor(() -> capsules.getAdapter() != null && capsules.getAdapter().getCount() == 1);
        capsules.performItemClick(capsules.getAdapter().getView(0, null, capsules), 0, 0);
        recipients.findViewById(R.id.tvDone).performClick();
        Activity send = started(recipients);
        assertTrue(send instanceof SetCapsuleDeliveryTimeActivity);
        assertEquals(View.VISIBLE, visibility(send, R.id.rlBlackOverlay));
        assertEquals(View.VISIBLE, visibility(send, R.id.ivSendOverlay));
        // Reaching the send hint resets the tutorial flag to "n".
        assertEquals("n", global.getIsTut());
    }

    /** The first-visit hints show on the first visit only, remembered across screens' restarts. */
    @Test
    public void firstVisitHints() throws Exception {
        File picture = new File(main.getCacheDir(), "IMG_1.jpg");
        writePicture(picture);
        // One intent per screen with a hint, each carrying the extras that screen reads: the
        // picture path list, or KEY and an empty CAPSULE_NAME.
        Intent[] screens = {new Intent(main, CreateNewCapsule.class),
                new Intent(main, PicPreviewActivity.class).putExtra("FileList", new ArrayList<>(Arrays.asList(picture.getPath()))),
                new Intent(main, SetCapsuleDeliveryTimeActivity.class).putExtra("KEY", "2").putExtra("CAPSULE_NAME", "")};
        for (Intent screen : screens) {
            Activity first = AppRun.launch(screen);
            assertEquals(screen.getComponent().getClassName(), View.VISIBLE, visibility(first, R.id.rlBlackOverlay));
            first.findViewById(R.id.rlBlackOverlay).performClick();
            assertEquals(View.GONE, visibility(first, R.id.rlBlackOverlay));
            // A second launch of the same intent must find the hint already dismissed, so the
            // dismissal has to be stored outside the first instance.
            assertEquals(screen.getComponent().getClassName(), View.GONE, visibility(AppRun.launch(screen), R.id.rlBlackOverlay));
        }
    }

    /**
     * Writes a 4 by 4 ARGB bitmap as a JPEG at quality 90, so there is a real image file for the
     * camera and preview screens to read.
     */
    private static void writePicture(File file) throws Exception {
        // The cache directory might not exist yet, so it is created before the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
