package com.belneza.hyber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.web.pojo.PojoUserData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import server.Server;

/**
 * What the tests and the start share: the server stand-in, started once in this JVM on a free port
 * (or on -Dport) with the app's endpoint setting pointed at it, and the ways a person drives the
 * screens: following the activity that one starts, waiting for network callbacks, reading texts.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Synchronized, with the property as a run-once flag: if hyber.endpoint is already set, e.g.
     * by -Dhyber.endpoint, no server is started. Port 0 asks for any free port.
     */
    public static synchronized void startServer() {
        if (System.getProperty("hyber.endpoint") == null) {
            Server server;
            try {
                server = Server.start(Integer.getInteger("port", 0));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("hyber.endpoint", "http://localhost:" + server.port());
        }
    }

    /**
     * A counter for newUser names, changed only under newUser's lock.
     */
    private static int users;

    /** Calls a path of the server stand-in as the app does (query parameters, POST): its JSON answer. */
    public static JsonObject post(String path, String... keysAndValues) {
        startServer();
        try {
            StringBuilder query = new StringBuilder();
            // Arguments come in key/value pairs; an odd count throws
            // ArrayIndexOutOfBoundsException. Only values are URL-encoded, e.g. ("k", "a b") gives
            // ?k=a+b.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                query.append(i == 0 ? "?" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("hyber.endpoint") + "/" + path + query).openConnection();
            // Sent as a POST with the parameters in the query string and no body.
            connection.setRequestMethod("POST");
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return new Gson().fromJson(in, JsonObject.class);
            }
        } catch (IOException e) {
            // Any I/O failure, including an error status that makes getInputStream throw, fails
            // the test.
            throw new AssertionError(e);
        }
    }

    /** Registers a new user named after the tag through register.php: its response_data (access_token, user_data). */
    public static synchronized JsonObject newUser(String tag) {
        // e.g. tag "Ann", counter 1 and clock digits 4821 give "ann14821". The phone is "98765"
        // plus the counter padded to 5 digits, 10 digits in all.
        String username = tag.toLowerCase() + (++users) + System.nanoTime() % 100000;
        JsonObject answer = post("register.php", "username", username, "name", tag + " " + users, "email", username + "@example.com",
                "phone", "98765" + String.format("%05d", users), "password", "secret1", "fbid", "");
        return answer.getAsJsonObject("response_data");
    }

    public static String token(JsonObject user) {
        return user.get("access_token").getAsString();
    }

    public static String id(JsonObject user) {
        return user.getAsJsonObject("user_data").get("id").getAsString();
    }

    public static String name(JsonObject user) {
        return user.getAsJsonObject("user_data").get("name").getAsString();
    }

    /** Saves the user's token and data as a sign-in does, so that the next screen opens signed in. */
    public static void signIn(JsonObject user) {
        MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
        prefs.saveAccessToken(token(user));
        prefs.saveUserData(new Gson().fromJson(user.get("user_data"), PojoUserData.class));
    }

    /** Makes the two users friends through the server's own paths (a request, then its acceptance). */
    public static void befriend(JsonObject a, JsonObject b) {
        // The invite is sent by a, then b accepts it; the acceptance needs the invite to exist
        // first.
        post("invite_friend.php", "AUTH", token(a), "friend_id", id(b), "type", "USERID", "cancel_invite", "n");
        post("action_friend.php", "AUTH", token(b), "friend_id", id(a), "accept", "y");
    }

    /** Idles the main looper until the condition holds (callbacks of Retrofit arrive there). */
    public static void waitFor(Callable<Boolean> condition) {
        // Deadline of 10 s; the check runs after each idle, so a condition already true returns
        // without sleeping.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts and shows the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the intent, so a second next() on the same activity
        // fails unless another was started.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        return (T) launch(intent);
    }

    /** Waits for the activity that the given one starts (after a network answer), then shows it. */
    public static Activity started(Activity from) {
        // peek leaves the intent in place for next() to take.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Weak keys, so finished activities do not stay in memory. Only activities from launch() are
     * here, so visit() works only on those.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves the activity for the one it started last, then comes back to it as Back from there does: the other one. */
    public static Activity visit(Activity from) {
        ActivityController<?> controller = controllers.get(from);
        // Paused and stopped before the next screen is set up, then restarted after it, in the
        // order a system switch would use.
        controller.pause().stop();
        Activity to = next(from);
        controller.restart().start().resume();
        return to;
    }

    /** The texts of the visible text views on the screen, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1x1, since createBitmap rejects a zero size and a view not laid out yet
        // measures 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
