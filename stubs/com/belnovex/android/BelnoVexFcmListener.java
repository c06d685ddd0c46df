// Stand-in for the push SDK's BelnoVexFcmListener (the SDK and its push server can't be had here).
// The service that push messages reach (action com.google.firebase.MESSAGING_EVENT, the message's
// data as the intent's extras): it records each message with BelnoVexManager, then hands its
// Bundle to onMessage.
package com.belnovex.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class BelnoVexFcmListener extends Service {

    public abstract void onMessage(Context context, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent != null ? intent.getExtras() : null;
        if (data != null) {
            BelnoVexManager.getInstance(this).received(data);
            onMessage(this, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
