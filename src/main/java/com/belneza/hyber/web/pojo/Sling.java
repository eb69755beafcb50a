/*
 * One media item of a capsule: its addresses, caption, owner, like and comment counts, and publish
 * time, all kept as strings that default to "". Field names match the server keys read back from
 * delivered capsule entries, such as media_url and media_thumb, which can be opened as addresses
 * of the file and its thumbnail.
 */
package com.belneza.hyber.web.pojo;

/**
 * One photo or video of a capsule; media_type is "VIDEO" for a video.
 */
public class Sling {

    private String id = "";
    /**
     * Like state is the server's text flag, not a boolean.
     */
    private String liked = "";
    private String media_type = "";
    private String media_url = "";
    private String media_thumb = "";
    private String media_text = "";
    private String owner_name = "";
    private String owner_thumb = "";
    /**
     * Counts are kept as text; parse them before doing arithmetic.
     */
    private String like_count = "";
    private String comment_count = "";
    private String publish_date = "";

    public String getId() {
        return id;
    }

    public String getLiked() {
        return liked;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getMedia_url() {
        return media_url;
    }

    public String getMedia_thumb() {
        return media_thumb;
    }

    public String getMedia_text() {
        return media_text;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getOwner_thumb() {
        return owner_thumb;
    }

    public String getLike_count() {
        return like_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getPublish_date() {
        return publish_date;
    }
}
