/*
 * One capsule as decoded from list and detail answers: its identity, name, dates, owner, media
 * counts, privacy flag and members. Every scalar, including the counts and the privacy flag, is a
 * string, so callers compare or parse text. Strings default to "" and the member list to an empty
 * list, so a sparse answer yields no nulls for keys it leaves out.
 */
package com.belneza.hyber.web.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One live capsule; owner is the owner's user id.
 */
public class PojoLiveDeliveredListItem {

    private String id = "";
    private String name = "";
    private String create_date = "";
    private String publish_date = "";
    private String owner = "";
    private String owner_name = "";
    private String owner_image = "";
    /**
     * Counts arrive as text, such as "1"; parse them before doing arithmetic.
     */
    private String photo_count = "";
    private String video_count = "";
    /**
     * Privacy is a text flag, not a boolean; compare it as a string.
     */
    private String is_private = "";
    /**
     * Starts as an empty mutable list, so iterating the members of a capsule whose answer has no
     * users key does nothing instead of failing.
     */
    private List<PojoCapsuleUser> users = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getOwner_image() {
        return owner_image;
    }

    public String getPhoto_count() {
        return photo_count;
    }

    public String getVideo_count() {
        return video_count;
    }

    public String getIs_private() {
        return is_private;
    }

    public List<PojoCapsuleUser> getUsers() {
        return users;
    }
}
