/*
 * Holds one notification entry as flat String fields plus one nested Comment. Each String field
 * starts as an empty string rather than null, while comment starts null. Values are stored and
 * returned exactly as given, with no parsing or checks, so flags and counts such as read,
 * is_published and album_count stay text.
 */
package com.belneza.hyber.web.pojo;

public class PojoNotificationList {

    /**
     * The String initializers mean a getter returns a non-null value when its setter was never
     * called, but a setter can still store null, after which the getter returns null.
     */
    private String id = "";
    private String read = "";
    private String datetime = "";
    private String notification_owner_id = "";
    private String notification_owner_name = "";
    private String notification_owner_thumb_url = "";
    private String description = "";
    private String type = "";
    private String ref_id = "";
    private String attachment_url = "";
    private String is_published = "";
    /**
     * time_left is kept as a String, so a caller that needs a number must parse it and handle text
     * that is not numeric.
     */
    private String time_left = "";
    /**
     * a_id, album_name and album_count are plain text like the other fields; album_count is not
     * derived from any list held here.
     */
    private String a_id = "";
    private String album_name = "";
    private String album_count = "";
    /**
     * Unlike the String fields, comment has no initializer, so getComment returns null until
     * setComment is called.
     */
    private Comment comment;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getNotification_owner_id() {
        return notification_owner_id;
    }

    public void setNotification_owner_id(String notification_owner_id) {
        this.notification_owner_id = notification_owner_id;
    }

    public String getNotification_owner_name() {
        return notification_owner_name;
    }

    public void setNotification_owner_name(String notification_owner_name) {
        this.notification_owner_name = notification_owner_name;
    }

    public String getNotification_owner_thumb_url() {
        return notification_owner_thumb_url;
    }

    public void setNotification_owner_thumb_url(String notification_owner_thumb_url) {
        this.notification_owner_thumb_url = notification_owner_thumb_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public String getAttachment_url() {
        return attachment_url;
    }

    public void setAttachment_url(String attachment_url) {
        this.attachment_url = attachment_url;
    }

    public String getIs_published() {
        return is_published;
    }

    /**
     * Accepts any String, null included; nothing checks the value, so the flag holds whatever text
     * the caller passes.
     */
    public void setIs_published(String is_published) {
        this.is_published = is_published;
    }

    public String getTime_left() {
        return time_left;
    }

    public void setTime_left(String time_left) {
        this.time_left = time_left;
    }

    public String getA_id() {
        return a_id;
    }

    public void setA_id(String a_id) {
        this.a_id = a_id;
    }

    public String getAlbum_count() {
        return album_count;
    }

    public void setAlbum_count(String album_count) {
        this.album_count = album_count;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    /**
     * album_name's accessors sit after the comment accessors rather than beside the album_count
     * ones; the order has no effect on behavior.
     */
    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }
}
