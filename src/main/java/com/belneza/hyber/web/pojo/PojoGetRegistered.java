/*
 * Envelope with no nested payload type: response_data keeps the raw string the server sent, null
 * when absent. Any splitting into separate ids is left to whoever reads it.
 */
package com.belneza.hyber.web.pojo;

/**
 * response_data is a plain string of comma-separated ids.
 */
public class PojoGetRegistered {

    private String response_code;
    private String response_message;
    private String response_data;

    public String getResponse_code() {
        return response_code;
    }

    public String getResponse_message() {
        return response_message;
    }

    public String getResponse_data() {
        return response_data;
    }
}
