// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging), with only
// what the project calls. Registering makes a new random registration id on the device; no
// message service is reached.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return "device-" + UUID.randomUUID();
    }
}
