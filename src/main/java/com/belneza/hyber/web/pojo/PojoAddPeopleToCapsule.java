package com.belneza.hyber.web.pojo;

/**
 * capsule (the updated capsule) sits at the top level, beside response_code.
 */
public class PojoAddPeopleToCapsule {

    /**
     * These have no defaults: each stays null when its key is missing from the answer.
     */
    private String response_code;
    private String response_message;
    private PojoLiveDeliveredListItem capsule;

    public String getResponse_code() {
        return response_code;
    }

    public String getResponse_message() {
        return response_message;
    }

    public PojoLiveDeliveredListItem getCapsule() {
        return capsule;
    }
}
