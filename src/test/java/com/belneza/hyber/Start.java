package com.belneza.hyber;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): starts the server stand-in, launches the manifest's launcher activity
 * under Robolectric, follows the screens it opens at once, then saves a PNG of the screen shown
 * (target/screen.png) and prints its visible texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppRun.startServer();
        System.out.println("server stand-in: " + System.getProperty("hyber.endpoint"));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = AppRun.launch(intent);
        // Follows screens that finish right after starting another, such as one that hands over to
        // login. It stops at the first screen that stays open or starts nothing, and that screen
        // is captured.
        while (activity.isFinishing() && Shadows.shadowOf(activity).peekNextStartedActivity() != null) {
            activity = AppRun.next(activity);
        }
        AppRun.waitFor(() -> true);
        AppRun.screenshot(activity, "target/screen.png");
        System.out.println("screen: " + activity.getClass().getSimpleName() + " (target/screen.png)");
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
