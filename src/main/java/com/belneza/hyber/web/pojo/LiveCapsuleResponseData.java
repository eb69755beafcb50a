/*
 * Wraps a list of PojoLiveDeliveredListItem under the field live; the getter returns null until
 * setLive is called.
 */
package com.belneza.hyber.web.pojo;

import java.util.List;

public class LiveCapsuleResponseData {

    private List<PojoLiveDeliveredListItem> live;

    public List<PojoLiveDeliveredListItem> getLive() {
        return live;
    }

    public void setLive(List<PojoLiveDeliveredListItem> live) {
        this.live = live;
    }
}
