// Stand-in for com.aviary.android.feather.common.AviaryIntent (the Aviary photo editor SDK), with
// only what the project calls. The editor's content service is a stand-in too: it has nothing to
// set up, so it stops at once.
package com.aviary.android.feather.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public final class AviaryIntent {

    private AviaryIntent() {
    }

    public static Intent createCdsInitIntent(Context context, String apiKey, String secret) {
        return new Intent(context, CdsService.class);
    }

    public static class CdsService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
