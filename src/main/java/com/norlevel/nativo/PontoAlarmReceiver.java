package com.norlevel.nativo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public final class PontoAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PontoAlarms pontoAlarms = PontoAlarms.INSTANCE;
        // Ignores broadcasts whose alarm is no longer stored; otherwise notifies, then calls
        // schedule for the same alarm.
        JSONObject alarm = pontoAlarms.find(context, pontoAlarms.idFrom(intent));
        if (alarm == null) {
            return;
        }
        pontoAlarms.notify(context, alarm);
        pontoAlarms.schedule(context, alarm);
    }
}
