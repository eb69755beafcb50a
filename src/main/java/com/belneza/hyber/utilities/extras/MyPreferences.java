package com.belneza.hyber.utilities.extras;

import android.content.Context;
import android.content.SharedPreferences;

import com.belneza.hyber.utilities.modalclasses.TutorialScreenStatus;
import com.belneza.hyber.web.pojo.DeliveredCapsule;
import com.belneza.hyber.web.pojo.PojoLiveDeliveredListItem;
import com.belneza.hyber.web.pojo.PojoNotificationList;
import com.belneza.hyber.web.pojo.PojoUserData;
import com.belneza.hyber.web.pojo.PojoUserFriendList;
import com.belneza.hyber.web.pojo.Sling;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one private SharedPreferences file; lists and objects are stored as Gson JSON strings.
 */
public class MyPreferences {
    public static final String PREFS_FILENAME = "HYBER";
    public static final String PREFS_ACCESS_TOKEN = "access_token";
    public static final String PREFS_USER_DATA = "user_data";
    public static final String PREFS_NOTIFICATION_LIST = "notification_list";
    public static final String PREFS_CAPSULE_DELIVERED_LIST = "delivered_capsule_data";
    public static final String PREFS_CAPSULE_LIVE_LIST = "live_capsule_data";
    public static final String PREFS_FRIEND_LIST = "friend_list";
    public static final String PREFS_PUSH_NOTIFICATION_ID = "push_notific_id";
    public static final String PREFS_DELIVERED_CAPSULE_PAGE_NUMBER = "page_number";
    public static final String PREFS_DELIVERED_CAPSULE_ALBUM = "delivered_capsule_album_list_item";
    public static final int PREFS_MODE = Context.MODE_PRIVATE;
    private static final String PREFERENCES_REG_ID_DELIVERED = "isRegIdDelivered";
    private static final String PREFERENCES_REG_ID = "reg_id";
    private static final String PREFERENCES_TUTORIAL_SCREEN_STATUS = "tutorial_screen_status";
    private static final String PREFERENCES_BLAKE_SUMMER_CAPSULE_READ = "status";
    /**
     * A single editor is reused by every method, so a put from one method is written by whichever
     * later commit or apply runs first.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    public MyPreferences(Context context) {
        mContext = context;
        // All instances open the same "HYBER" file, so they share the same stored values.
        mSharedPreferences = mContext.getSharedPreferences(PREFS_FILENAME, PREFS_MODE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Wipes every stored value except the tutorial status, which is read first and then written
     * back.
     */
    public void clearPrefs() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(PREFERENCES_TUTORIAL_SCREEN_STATUS, "");
        // Must be read before clear(), otherwise the tutorial status would be lost.
        TutorialScreenStatus obj = gson.fromJson(json, TutorialScreenStatus.class);
        // clear() is applied before the put; on a single editor, clear runs before puts on the
        // next commit, so the re-put survives.
        mEditor.clear();
        mEditor.apply();
        mEditor.putString(PREFERENCES_TUTORIAL_SCREEN_STATUS, new Gson().toJson(obj));
        mEditor.commit();
    }

    /**
     * Never returns null; when no status is stored it returns a new default object.
     */
    public TutorialScreenStatus getScreenData() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(PREFERENCES_TUTORIAL_SCREEN_STATUS, "");
        TutorialScreenStatus obj = gson.fromJson(json, TutorialScreenStatus.class);
        if (obj == null) {
            obj = new TutorialScreenStatus();
        }
        return obj;
    }

    public void saveScreenData(TutorialScreenStatus userData) {
        Gson gson = new Gson();
        String json = gson.toJson(userData);
        mEditor.putString(PREFERENCES_TUTORIAL_SCREEN_STATUS, json);
        mEditor.commit();
    }

    /**
     * Can return null when no user data is stored, because Gson returns null for empty input.
     */
    public PojoUserData getUserData() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(PREFS_USER_DATA, "");
        return gson.fromJson(json, PojoUserData.class);
    }

    public void saveUserData(PojoUserData userData) {
        Gson gson = new Gson();
        String json = gson.toJson(userData);
        mEditor.putString(PREFS_USER_DATA, json);
        mEditor.commit();
    }


    /**
     * Returns "" rather than null when no token is stored.
     */
    public String getAccessToken() {
        return mSharedPreferences.getString(PREFS_ACCESS_TOKEN, "");
    }


    /**
     * apply() writes asynchronously; a read through SharedPreferences right after still sees the
     * new value.
     */
    public void saveAccessToken(String access_token) {
        mEditor.putString(PREFS_ACCESS_TOKEN, access_token);
        mEditor.apply();
    }


    /**
     * commit() writes synchronously and blocks the calling thread until the file is saved.
     */
    public void storeNotificationList(List<PojoNotificationList> lstGetNotificationList) {
        // Serializing the received list to JSON
        Gson gson = new Gson();
        String jsonNotification = gson.toJson(lstGetNotificationList);

        mEditor.putString(PREFS_NOTIFICATION_LIST, jsonNotification);

        // After putting the list of data in the editor, committing the preferences
        mEditor.commit();
    }


    /**
     * Never returns null; an empty or missing stored value gives a new empty list.
     */
    public List<PojoNotificationList> returnNotificationList() {
        ArrayList<PojoNotificationList> lstGetNotificationList;
        // Fetching the stored data from the SharedPreference
        Gson gson = new Gson();

        String jsonNotification = mSharedPreferences.getString(PREFS_NOTIFICATION_LIST, "");

        // Type of the stored list
        Type type = new TypeToken<ArrayList<PojoNotificationList>>() {
        }.getType();

        // Parsing the stored JSON into the list
        lstGetNotificationList = gson.fromJson(jsonNotification, type);

        // If nothing is stored, returning an empty list
        if (lstGetNotificationList == null || lstGetNotificationList.size() == 0) {
            lstGetNotificationList = new ArrayList<>();
        }
        return lstGetNotificationList;
    }



    /**
     * Replaces the whole stored list; the previous entries are not merged in.
     */
    public void storeLiveList(List<PojoLiveDeliveredListItem> lstLiveCapsuleList) {
        // Serializing the received list to JSON
        Gson gson = new Gson();
        String jsonLiveList = gson.toJson(lstLiveCapsuleList);

        mEditor.putString(PREFS_CAPSULE_LIVE_LIST, jsonLiveList);

        // After putting the list of data in the editor, committing the preferences
        mEditor.commit();
    }


    /**
     * Never returns null; missing data gives an empty list.
     */
    public List<PojoLiveDeliveredListItem> returnLiveList() {
        ArrayList<PojoLiveDeliveredListItem> lstLiveCapsuleList;
        // Fetching the stored data from the SharedPreference
        Gson gson = new Gson();

        String jsonLiveList = mSharedPreferences.getString(PREFS_CAPSULE_LIVE_LIST, "");

        // Type of the stored list
        Type type = new TypeToken<ArrayList<PojoLiveDeliveredListItem>>() {
        }.getType();

        // Parsing the stored JSON into the list
        lstLiveCapsuleList = gson.fromJson(jsonLiveList, type);

        // If nothing is stored, returning an empty list
        if (lstLiveCapsuleList == null || lstLiveCapsuleList.size() == 0) {
            lstLiveCapsuleList = new ArrayList<>();
        }
        return lstLiveCapsuleList;
    }

    /**
     * Overwrites the whole delivered list each time.
     */
    public void storeDeliveredList(List<DeliveredCapsule> lstDeliveredCapsuleList) {
        // Serializing the received list to JSON
        Gson gson = new Gson();
        String jsonDeliveredList = gson.toJson(lstDeliveredCapsuleList);

        mEditor.putString(PREFS_CAPSULE_DELIVERED_LIST, jsonDeliveredList);

        // After putting the list of data in the editor, committing the preferences
        mEditor.commit();
    }


    /**
     * Never returns null.
     */
    public List<DeliveredCapsule> returnDeliveredList() {
        ArrayList<DeliveredCapsule> lstDeliveredCapsuleList;
        // Fetching the stored data from the SharedPreference
        Gson gson = new Gson();

        String jsonDeliveredList = mSharedPreferences.getString(PREFS_CAPSULE_DELIVERED_LIST, "");

        // Type of the stored list
        Type type = new TypeToken<ArrayList<DeliveredCapsule>>() {
        }.getType();

        // Parsing the stored JSON into the list
        lstDeliveredCapsuleList = gson.fromJson(jsonDeliveredList, type);

        // If nothing is stored, returning an empty list
        if (lstDeliveredCapsuleList == null || lstDeliveredCapsuleList.size() == 0) {
            lstDeliveredCapsuleList = new ArrayList<>();
        }
        return lstDeliveredCapsuleList;
    }

    /**
     * Replaces the whole stored album list.
     */
    public void storeDeliveredCapsuleAlbumList(List<Sling> lstDeliveredCapsuleAlbumList) {
        // Serializing the received list to JSON
        Gson gson = new Gson();
        String jsonDeliveredCapsuleAlbumList = gson.toJson(lstDeliveredCapsuleAlbumList);

        mEditor.putString(PREFS_DELIVERED_CAPSULE_ALBUM, jsonDeliveredCapsuleAlbumList);

        // After putting the list of data in the editor, committing the preferences
        mEditor.commit();
    }


    /**
     * Never returns null.
     */
    public List<Sling> returnDeliveredCapsuleAlbumList() {
        ArrayList<Sling> lstDeliveredCapsuleAlbumList;
        // Fetching the stored data from the SharedPreference
        Gson gson = new Gson();

        String jsonDeliveredCapsuleAlbumList = mSharedPreferences.getString(PREFS_DELIVERED_CAPSULE_ALBUM, "");

        // Type of the stored list
        Type type = new TypeToken<ArrayList<Sling>>() {
        }.getType();

        // Parsing the stored JSON into the list
        lstDeliveredCapsuleAlbumList = gson.fromJson(jsonDeliveredCapsuleAlbumList, type);

        // If nothing is stored, returning an empty list
        if (lstDeliveredCapsuleAlbumList == null || lstDeliveredCapsuleAlbumList.size() == 0) {
            lstDeliveredCapsuleAlbumList = new ArrayList<>();
        }
        return lstDeliveredCapsuleAlbumList;
    }

    /**
     * Replaces the whole stored friend list.
     */
    public void storeFriendList(List<PojoUserFriendList> lstFriendList) {
        // Serializing the received list to JSON
        Gson gson = new Gson();
        String jsonFriend = gson.toJson(lstFriendList);

        mEditor.putString(PREFS_FRIEND_LIST, jsonFriend);

        // After putting the list of data in the editor, committing the preferences
        mEditor.commit();
    }


    /**
     * Never returns null; missing data gives an empty list.
     */
    public List<PojoUserFriendList> returnFriendList() {
        ArrayList<PojoUserFriendList> lstFriendList;
        // Fetching the stored data from the SharedPreference
        Gson gson = new Gson();

        String jsonFriend = mSharedPreferences.getString(PREFS_FRIEND_LIST, "");

        // Type of the stored list
        Type type = new TypeToken<ArrayList<PojoUserFriendList>>() {
        }.getType();

        // Parsing the stored JSON into the list
        lstFriendList = gson.fromJson(jsonFriend, type);

        // If nothing is stored, returning an empty list
        if (lstFriendList == null || lstFriendList.size() == 0) {
            lstFriendList = new ArrayList<>();
        }
        return lstFriendList;
    }

    public String getGcmRegId() {
        return mSharedPreferences.getString(PREFERENCES_REG_ID, "");
    }


    public void saveGcmRegId(String regId) {
        mEditor.putString(PREFERENCES_REG_ID, regId);
        mEditor.apply();
    }

    /**
     * Defaults to false, so a fresh install is treated as not yet delivered.
     */
    public boolean isRegIdDelivered() {
        return mSharedPreferences.getBoolean(PREFERENCES_REG_ID_DELIVERED, false);
    }

    public void saveRegIdDeliveryReport(boolean isDelivered) {
        mEditor.putBoolean(PREFERENCES_REG_ID_DELIVERED, isDelivered);
        mEditor.apply();
    }

    /**
     * Defaults to false when no status has been saved.
     */
    public boolean isCapsuleRead() {
        return mSharedPreferences.getBoolean(PREFERENCES_BLAKE_SUMMER_CAPSULE_READ, false);
    }

    public void saveCapsuleStatus(boolean status) {
        mEditor.putBoolean(PREFERENCES_BLAKE_SUMMER_CAPSULE_READ, status);
        mEditor.apply();
    }


    /**
     * Defaults to 0 when no page number has been saved.
     */
    public int getPageNumber() {
        return mSharedPreferences.getInt(PREFS_DELIVERED_CAPSULE_PAGE_NUMBER, 0);
    }

    public void savePageNumber(int pageNo) {
        mEditor.putInt(PREFS_DELIVERED_CAPSULE_PAGE_NUMBER, pageNo);
        mEditor.apply();
    }

    /**
     * Defaults to 0 when no id has been saved.
     */
    public int getPushNotificsId() {
        return mSharedPreferences.getInt(PREFS_PUSH_NOTIFICATION_ID, 0);
    }

    public void savePushNotificsId(int id) {
        mEditor.putInt(PREFS_PUSH_NOTIFICATION_ID, id);
        mEditor.apply();
    }
}
