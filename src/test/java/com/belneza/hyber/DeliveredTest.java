package com.belneza.hyber;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belneza.hyber.activities.MainActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeliveredTest {

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Makes a capsule through create_album.php with the parts the app sends, published the given
     * minutes ago in UTC, so that the server delivers it; each media is "photo:caption" or "video:caption".
     */
    static void capsule(JsonObject owner, String name, String isPrivate, int minutesAgo, String members, String... media) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String boundary = "b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"AUTH", AppRun.token(owner), "is_private", isPrivate, "is_monitored", "no", "num_files", "" + media.length,
                "album_pin", "1", "publish_date", f.format(System.currentTimeMillis() - minutesAgo * 60000L), "zone", "0",
                "timezone", "UTC", "name", name, "member_invites", members};
        try {
            for (int i = 0; i < fields.length; i += 2) {
                part(body, boundary, fields[i], null, null, fields[i + 1].getBytes(StandardCharsets.UTF_8));
            }
            for (int i = 0; i < media.length; i++) {
                String[] m = media[i].split(":");
                boolean video = m[0].equals("video");
                part(body, boundary, "media" + (i + 1), video ? "v.mp4" : "p.jpg", video ? "video/mp4" : "image/jpg", PNG);
                if (video) part(body, boundary, "media" + (i + 1) + "_thumb", "t.jpg", "image/jpg", PNG);
                part(body, boundary, "caption" + (i + 1), null, null, m[1].getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            AppRun.startServer();
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hyber.endpoint") + "/create_album.php").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
            try (InputStream in = c.getInputStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"response_code\":\"0\""));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void part(ByteArrayOutputStream body, String boundary, String name, String file, String type, byte[] data) throws IOException {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (file != null ? "; filename=\"" + file + "\"\r\nContent-Type: " + type : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /** Signs the user in and opens the capsule screen on its Delivered tab, waiting for n rows. */
    static Activity delivered(JsonObject user, int n) {
        AppRun.signIn(user);
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView list = list(main);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 1);
        return main;
    }

    static ListView list(Activity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.lvCapsulesDeliveredList)).getRefreshableView();
    }

    /** The row view of the n-th capsule (after the pull header). */
    static View row(ListView list, int n) {
        return list.getAdapter().getView(n + 1, null, list);
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void deliveredTabListsCapsulesAndPages() {
        JsonObject me = AppRun.newUser("Dana");
        capsule(me, "Beach", "no", 1, "", "photo:Sand", "photo:Sea", "photo:Sun", "video:Waves");
        for (int i = 0; i < 10; i++) {
            capsule(me, "Old " + i, "no", 10 + i, "", "photo:p" + i);
        }
        Activity main = delivered(me, 10);
        ListView list = list(main);
        View beach = row(list, 0);
        assertTrue(AppRun.texts(beach).contains("Beach"));
        ListView grid = beach.findViewById(R.id.agv);
        assertTrue(grid.getAdapter().getCount() > 0);
        // pulling up at the end loads page 1
        AppRun.waitFor(() -> {
            list.scrollListBy(200);
            return !list.canScrollList(1);
        });
        drag(list, 300, 50);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 12);
        assertTrue(AppRun.texts(row(list, 10)).contains("Old 9"));
        // pulling down reloads page 0, which now starts with a new capsule
        capsule(me, "New", "no", 0, "", "photo:n");
        AppRun.waitFor(() -> {
            list.scrollListBy(-400);
            return !list.canScrollList(-1);
        });
        drag(list, 50, 400);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 11 && AppRun.texts(row(list, 0)).contains("New"));
    }
}
