/*
 * Broadcast receiver whose onReceive does nothing, so any broadcast delivered to it is ignored.
 */
package com.norraria.mobile4v4M.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MyMultipleInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
