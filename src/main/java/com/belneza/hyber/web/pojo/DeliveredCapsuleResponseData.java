/*
 * Wraps one list of DeliveredCapsule entries under the field delivered; the list stays null until
 * setDelivered assigns one.
 */
package com.belneza.hyber.web.pojo;

import java.util.List;

public class DeliveredCapsuleResponseData {

    private List<DeliveredCapsule> delivered;

    public List<DeliveredCapsule> getDelivered() {
        return delivered;
    }

    public void setDelivered(List<DeliveredCapsule> delivered) {
        this.delivered = delivered;
    }
}
