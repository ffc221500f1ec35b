package com.norlevel.nativo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.od0;
import unnamed.zc0;

/**
 * Despertadores de ponto no lado nativo. Guarda a lista em SharedPreferences (chave
 * {@value #KEY}) e (re)agenda cada alarme com AlarmManager; a lista inteira é substituída via
 * {@link #save}.
 *
 * <p>Com permissão de exatidão usa {@code setAlarmClock}; sem ela, {@code setAndAllowWhileIdle}.
 * O próximo disparo é sempre calculado do relógio de parede (HH:MM de hoje ou de amanhã).
 */
public final class PontoAlarms {

    private PontoAlarms() {}

    private static final String PREFS = "norlevel_ponto_alarms";
    private static final String KEY = "alarms";
    private static final String EXTRA_ID = "alarm_id";

    /** Canal de alta importância dedicado ao despertador de ponto (heads-up + tela + som/vibração). */
    public static final String CHANNEL_ID = "ponto-alarm";

    /**
     * The class holds no state, so this single instance is shared by the receivers and the plugin.
     */
    public static final PontoAlarms INSTANCE = new PontoAlarms();

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A lista salva hoje, no formato `[{id, hour, minute, title, body}, ...]`. Falha → vazia. */
    private static JSONArray load(Context ctx) {
        try {
            return new JSONArray(prefs(ctx).getString(KEY, "[]"));
        } catch (Exception unused) {
            return new JSONArray();
        }
    }

    /**
     * Substitui a lista inteira: cancela os alarmes antigos, grava a nova lista e agenda os novos.
     * Lança se algum item da lista salva não for um objeto JSON.
     */
    public final void save(Context ctx, JSONArray list) throws JSONException {
        // This must run before the list is overwritten. It reads the old list to find the ids to
        // cancel, so with the order swapped, removed alarms would stay armed.
        cancelAll(ctx);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so the load in scheduleAll already sees the new list.
        prefs(ctx).edit().putString(KEY, list.toString()).apply();
        scheduleAll(ctx);
    }

    /** (Re)agenda o despertador de cada alarme salvo. */
    public final void scheduleAll(Context ctx) {
        JSONArray list = load(ctx);
        try {
            for (int i = 0; i < list.length(); i++) {
                schedule(ctx, list.getJSONObject(i));
            }
        } catch (JSONException e) {
            // The checked JSONException is thrown without wrapping. One non-object item stops the
            // loop, so the items after it stay unscheduled.
            throw rethrow(e);
        }
    }

    /** Cancela o despertador atual de cada alarme da lista salva. */
    private static void cancelAll(Context ctx) throws JSONException {
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        JSONArray list = load(ctx);
        for (int i = 0; i < list.length(); i++) {
            // A missing id reads as 0, so every item without an id shares request code 0 and is
            // cancelled together.
            am.cancel(firePending(ctx, list.getJSONObject(i).optInt("id")));
        }
    }

    /** Agenda o próximo disparo (HH:MM de hoje se ainda não rolou, senão amanhã). */
    public final void schedule(Context ctx, JSONObject alarm) {
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        // A missing hour or minute reads as 0, so an incomplete item rings at midnight.
        long triggerAt = nextTrigger(alarm.optInt("hour"), alarm.optInt("minute"));
        PendingIntent pi = firePending(ctx, alarm.optInt("id"));

        if (!exactAllowed(ctx)) {
            // Sem a permissão de exatidão: agenda "inexato, mas permitido".
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi);
            return;
        }

        // Tela que o sistema abre ao tocar no despertador: o app.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        PendingIntent show = null;
        if (launch != null) {
            // The alarm id is the request code, so each alarm gets its own tap intent. Notify
            // builds an equal intent under the same code (extras don't count), so both resolve to
            // the same PendingIntent.
            show = PendingIntent.getActivity(ctx, alarm.optInt("id"), launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAt, show), pi);
    }

    /** PendingIntent que dispara o {@link PontoAlarmReceiver}; o id discrimina qual alarme. */
    private static PendingIntent firePending(Context ctx, int id) {
        // Extras are not part of PendingIntent matching, so only the request code tells alarms
        // apart. Cancel works only with this same receiver and id.
        Intent intent = new Intent(ctx, PontoAlarmReceiver.class).putExtra(EXTRA_ID, id);
        return PendingIntent.getBroadcast(ctx, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** A permissão de alarme exato só é exigida em API 31+; antes disso é sempre permitido. */
    public final boolean exactAllowed(Context ctx) {
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        // canScheduleExactAlarms exists only from API 31, so the version check must come first.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms();
    }

    /** Localiza o objeto do alarme pelo id, ou null se não existe. */
    public final JSONObject find(Context ctx, int id) {
        JSONArray list = load(ctx);
        try {
            for (int i = 0; i < list.length(); i++) {
                // With duplicate ids, the first match wins. The object comes from a fresh load, so
                // changing it does not change the saved list.
                if (list.getJSONObject(i).optInt("id") == id) return list.getJSONObject(i);
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
        return null;
    }

    /** Epoch da próxima ocorrência de HH:MM; hoje se futuro, senão amanhã. Sempre futuro. */
    private static long nextTrigger(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so values out of range roll over. Hour 25 becomes 01:00
        // on the next day before the comparison.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as past. At 08:00:30, alarm 08:00 (seconds zeroed) moves to
        // tomorrow; at 07:59:10 it stays today.
        if (!cal.after(now)) {
            // Adding a calendar day keeps HH:MM across daylight-saving shifts and the year
            // boundary.
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return cal.getTimeInMillis();
    }

    /** Cria o canal se preciso e mostra a notificação-despertador do alarme, com o id dele. */
    public final void notify(Context ctx, JSONObject alarm) {
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // The channel is created only when missing, so later edits to these settings skip devices
        // where it already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && nm.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel ch = new NotificationChannel(CHANNEL_ID, "Despertadores de ponto",
                    NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription("Lembrete no horário de cada marcação do ponto");
            ch.enableVibration(true);
            ch.setVibrationPattern(new long[]{0, 600, 300, 600, 300, 600});
            ch.enableLights(true);
            ch.setLightColor(0xFFD9601F);
            ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            Uri alarme = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // This falls back to the notification sound when the device has no default alarm
            // sound.
            if (alarme == null) {
                alarme = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            ch.setSound(alarme, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            nm.createNotificationChannel(ch);
        }
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        PendingIntent show = null;
        if (launch != null) {
            try {
                // This is the same extra key PushService uses, so the app handles a tap here like
                // a push of type "ponto".
                launch.putExtra(NorleVelPlugin.EXTRA_PUSH_DATA,
                        new JSONObject().put("type", "ponto").toString());
            } catch (JSONException e) {
                throw rethrow(e);
            }
            show = PendingIntent.getActivity(ctx, alarm.optInt("id"), launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        zc0 builder = new zc0(ctx, CHANNEL_ID);
        builder.y.icon = R.drawable.ic_stat_norlevel;
        builder.e(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_norlevel_logo));
        builder.t = 0xFFD9601F;
        builder.e = zc0.b(alarm.optString("title", "Bater ponto"));
        builder.f = zc0.b(alarm.optString("body", ""));
        builder.r = Notification.CATEGORY_ALARM;
        // prioridade máxima e visível por inteiro na tela bloqueada
        builder.j = Notification.PRIORITY_MAX;
        builder.u = Notification.VISIBILITY_PUBLIC;
        // some ao ser tocada
        builder.d(Notification.FLAG_AUTO_CANCEL, true);
        if (show != null) {
            builder.g = show;
        }
        Notification notif = builder.a();
        try {
            // The notification id is the alarm id, so a new ring of the same alarm replaces its
            // previous notification.
            new od0(ctx).a(alarm.optInt("id"), notif);
        } catch (SecurityException unused) {
            // POST_NOTIFICATIONS não concedido — nada a exibir.
        }
    }

    /** @return o id numérico do alarme disparado, ou -1 se o extra não veio. */
    public final int idFrom(Intent intent) {
        // An item without an id reads as 0 elsewhere, so -1 matches no such item.
        return intent.getIntExtra(EXTRA_ID, -1);
    }

    /** Relança a exceção checada sem precisar declará-la. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call sites, so no throws clause is needed. It
        // never returns; the return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
