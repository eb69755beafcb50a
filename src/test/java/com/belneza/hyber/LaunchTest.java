/*
 * Launches the app's launcher intent with nothing saved. The first activity finishes itself, and
 * the activity it starts is LoginActivity with the Facebook, email and sign-up controls.
 */
package com.belneza.hyber;

import android.app.Activity;
import android.content.Intent;

import com.belneza.hyber.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWithNothingSavedShowsLogin() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = AppRun.launch(intent);
        // Finishing means the launcher screen forwards instead of staying open.
        assertTrue(main.isFinishing());
        Activity login = AppRun.next(main);
        assertTrue(login instanceof LoginActivity);
        assertNotNull(login.findViewById(R.id.ivFbLogin));
        assertNotNull(login.findViewById(R.id.ivEmailLogin));
        assertNotNull(login.findViewById(R.id.tvSignUp));
    }
}
