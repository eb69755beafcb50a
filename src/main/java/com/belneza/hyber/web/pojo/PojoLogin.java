/*
 * Envelope of the sign-in answer. It carries code and message strings and a PojoResponseData
 * payload, and each is null when its key is absent.
 */
package com.belneza.hyber.web.pojo;

public class PojoLogin {

    private String response_code;
    private String response_message;
    private PojoResponseData response_data;

    public String getResponse_code() {
        return response_code;
    }

    public String getResponse_message() {
        return response_message;
    }

    public PojoResponseData getResponse_data() {
        return response_data;
    }
}
