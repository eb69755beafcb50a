/*
 * Gathers shared constants: request codes matched against activity results, string keys for
 * request parameters and stored values, and fragments for building camera file names and paths.
 * Several keys hold equal strings under different names, so they name the same key.
 */
package com.belneza.hyber.utilities.extras;

/**
 * Class contains the list of all constants
 */
public class Constants {
    /**
     * CAMERA_REQUEST and RESULT_LOAD_IMAGE differ, 1 and 2, so a result handler can tell which
     * launch a result answers; keep them distinct from each other and from DATE_PICKER_ID.
     */
    public static final int CAMERA_REQUEST = 1;
    public static final int RESULT_LOAD_IMAGE = 2;
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_AUTH = "AUTH";
    public static final String KEY_PASSWORD = "password";
    /**
     * KEY_USER_NAME below holds this same string, so both names refer to one key.
     */
    public static final String KEY_USERNAME = "username";
    public static final String KEY_NUM_OF_FILES = "num_files";
    public static final String KEY_IMAGE_URL = "image_data";
    /**
     * Equal to KEY_ZONE, while KEY_TIMEZONE is a different key, timezone.
     */
    public static final String KEY_TIME_ZONE = "zone";
    /**
     * Equal to KEY_NAME; editing one alone leaves the other sending the old key.
     */
    public static final String KEY_CAPSULE_NAME = "name";
    public static final String KEY_ALBUM_PIN = "album_pin";
    public static final String KEY_IS_PRIVATE = "is_private";
    public static final String KEY_PUBLISH_DATE = "publish_date";
    public static final String KEY_IS_MONITORED = "is_monitored";
    public static final String KEY_DOB = "dob";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_FBID = "fbid";
    public static final String KEY_ALBUM_ID = "album_id";
    public static final String KEY_REF_ID = "ref_id";
    public static final String KEY_REF_TYPE = "ref_type";
    public static final String KEY_TIMEZONE = "timezone";
    /**
     * Starts with an underscore, so appended to a name it forms a suffix, e.g. "photo" + KEY_THUMB
     * gives "photo_thumb".
     */
    public static final String KEY_THUMB = "_thumb";
    public static final String KEY_TYPE = "type";
    public static final String KEY_COMMENT_TEXT = "text";
    public static final String KEY_LAST_MESSAGE_ID = "id";
    public static final String KEY_GCM_PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    public static final String KEY_MEDIA = "media";
    public static final String KEY_NAME = "name";
    public static final String KEY_FRIEND_ID = "friend_id";
    public static final String KEY_MEMBER_INVITES = "member_invites";
    public static final String KEY_UNLIKE = "unlike";
    public static final String KEY_WHO = "who";
    public static final String KEY_IDS = "ids";
    public static final String KEY_ZONE = "zone";
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_CAPTION = "caption";
    public static final String KEY_OLD_PASSWORD = "old_password";
    public static final String KEY_NEW_PASSWORD = "new_password";
    public static final String KEY_CAMERA_LIST = "FileList";
    public static final String KEY_PIC_PREVIEW_LIST = "PicPreviewList";
    /**
     * Used with JPEG_FILE_SUFFIX around a middle part: "IMG_" + "abc" + ".jpg" gives
     * "IMG_abc.jpg".
     */
    public static final String JPEG_FILE_PREFIX = "IMG_";
    public static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Slashes on both ends let it sit between a root path and a file name, as root + CAMERA_DIR +
     * name, without adding separators.
     */
    public static final String CAMERA_DIR = "/dcim/";
    public static final String CHECK_VIDEO = "VID";
    public static final int DATE_PICKER_ID = 1111;
    public static final long TUTORIAL_TIME_DELAY = 3;
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

}
