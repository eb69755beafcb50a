// Stand-in for com.facebook.GraphRequest (Facebook sign-in), with only what the project calls. The
// answers come from the signed-in identity, set in Java system properties:
//   facebook.id          the user's id (read by LoginManager at sign-in; "me" answers the token's id)
//   facebook.name        the full name
//   facebook.email       the e-mail address
//   facebook.first_name  the first name
//   facebook.friends     the friends, as "id,name" pairs separated by ";", e.g. "11,Ann Lee;12,Bo Li"
//                        (a name may hold commas, an id may not)
// "me" answers {"id", "name", "email", "first_name"}, leaving out each unset field; the friends
// request answers [{"id", "name"}, ...]. Answers reach the callback on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final Runnable mAnswer;

    private GraphRequest(Runnable answer) {
        mAnswer = answer;
    }

    public static GraphRequest newMeRequest(final AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    me.put("id", accessToken.userId);
                    // A null value leaves the field out.
                    me.put("name", System.getProperty("facebook.name"));
                    me.put("email", System.getProperty("facebook.email"));
                    me.put("first_name", System.getProperty("facebook.first_name"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                JSONArray friends = new JSONArray();
                for (String pair : System.getProperty("facebook.friends", "").split(";")) {
                    int comma = pair.indexOf(',');
                    if (comma > 0) {
                        try {
                            friends.put(new JSONObject().put("id", pair.substring(0, comma).trim())
                                    .put("name", pair.substring(comma + 1).trim()));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                callback.onCompleted(friends, new GraphResponse());
            }
        });
    }

    /**
     * Returns nothing here, while the SDK's executeAsync returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(mAnswer);
    }
}
