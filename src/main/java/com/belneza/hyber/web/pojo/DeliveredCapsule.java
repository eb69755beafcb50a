/*
 * Holds a delivered capsule's id, name, publish date, picture url and private flag as strings,
 * each "" until filled, plus its list of slings; only the list has a setter.
 */
package com.belneza.hyber.web.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One delivered capsule; capsule holds its slings.
 */
public class DeliveredCapsule {

    private String capsule_id = "";
    private String name = "";
    private String publish_date = "";
    private String picture_url = "";
    private String is_private = "";
    private List<Sling> capsule = new ArrayList<>();

    public String getCapsule_id() {
        return capsule_id;
    }

    public String getName() {
        return name;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public String getIs_private() {
        return is_private;
    }

    public List<Sling> getCapsule() {
        return capsule;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through getCapsule; null
     * is stored as given.
     */
    public void setCapsule(List<Sling> capsule) {
        this.capsule = capsule;
    }
}
