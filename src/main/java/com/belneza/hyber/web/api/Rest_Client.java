package com.belneza.hyber.web.api;

import retrofit.RestAdapter;

/**
 * Builds the API once, on first use. The server address comes from the system property
 * hyber.endpoint and defaults to this machine.
 */
public class Rest_Client {

    private static API api;

    /**
     * Being synchronized, two threads cannot build two adapters. The property is read only on the
     * first call, so later changes are ignored.
     */
    public static synchronized API get() {
        if (api == null) {
            api = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("hyber.endpoint", "http://localhost:8080"))
                    .build()
                    .create(API.class);
        }
        return api;
    }
}
