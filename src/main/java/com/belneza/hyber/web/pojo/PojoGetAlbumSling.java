/*
 * Carries a response code, a response message and a SlingResponseData payload; all three start
 * null until their setters run.
 */
package com.belneza.hyber.web.pojo;

public class PojoGetAlbumSling {

    private String response_code;
    private String response_message;
    private SlingResponseData response_data;

    /**
     * The accessor names are camelCase while the fields keep snake_case names, so response_code is
     * read and written through getResponseCode and setResponseCode, not through a name matching
     * the field.
     */
    public String getResponseCode() {
        return response_code;
    }

    public void setResponseCode(String responseCode) {
        this.response_code = responseCode;
    }

    public String getResponseMessage() {
        return response_message;
    }

    public void setResponseMessage(String responseMessage) {
        this.response_message = responseMessage;
    }


    public SlingResponseData getResponseData() {
        return response_data;
    }

    public void setResponseData(SlingResponseData responseData) {
        this.response_data = responseData;
    }
}
