/*
 * Envelope for one capsule's details: the code and message strings plus the decoded capsule. Each
 * field is left null when its key is absent, so check response_data for null before reading it.
 */
package com.belneza.hyber.web.pojo;

/**
 * response_data is one capsule, not a list.
 */
public class PojoGetCapsuleInfo {

    private String response_code;
    private String response_message;
    private PojoLiveDeliveredListItem response_data;

    public String getResponse_code() {
        return response_code;
    }

    public String getResponse_message() {
        return response_message;
    }

    public PojoLiveDeliveredListItem getResponse_data() {
        return response_data;
    }
}
