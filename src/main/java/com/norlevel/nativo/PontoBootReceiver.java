package com.norlevel.nativo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relê a lista de despertadores das SharedPreferences e agenda todos de novo.
 */
public final class PontoBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms registered with AlarmManager do not survive a reboot, so they are rebuilt here.
        PontoAlarms.INSTANCE.scheduleAll(context);
    }
}
