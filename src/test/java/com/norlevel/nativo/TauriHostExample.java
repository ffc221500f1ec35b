/*
 * Runs a scripted session against a TauriHost. Each script line is a step word with an optional
 * argument. step acts on the plug-in, the push service, the alarm manager or the network, or calls
 * any other word as a command, and report then prints whatever changed. Fields carry state across
 * lines: the notifications already seen, the last printed alarm list and cache mode, and the last
 * data string, which later lines can insert as $data.
 */
package com.norlevel.nativo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The start: does the Tauri app's part and runs the script named by -Dscript, one line at a
 * time, printing after each line what a person would see. Lines are listed in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class TauriHostExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * Notifications already printed, keyed by id, so that report prints each posting once.
     */
    private final Map<Integer, Notification> shown = new HashMap<>();
    private TauriHost host;
    /**
     * The alarm list from the last report, compared so that only changes are printed.
     */
    private List<ScheduledAlarm> alarms = List.of();
    private int cacheMode;
    private int newestNotification;
    /**
     * The last data value from a resolved answer, substituted for $data in later lines.
     */
    private String lastData = "";

    @Test
    public void run() throws Exception {
        host = new TauriHost();
        cacheMode = host.webView.getSettings().getCacheMode();
        System.out.println("loaded: cache mode " + cacheMode + ", zoom "
            + host.webView.getSettings().supportZoom() + ", bar appearance "
            + host.activity.getWindow().getInsetsController().getSystemBarsAppearance()
            + ", parent padding " + host.parent.getPaddingTop() + "/" + host.parent.getPaddingBottom());
        report();
        // The script path defaults to example/session.txt when -Dscript is not given.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/session.txt")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splitting at the first space only lets the argument keep its own spaces; a line with
            // a single word gets {}.
            String[] parts = line.trim().split(" ", 2);
            step(parts[0], parts.length > 1 ? parts[1].replace("$data", lastData) : "{}");
            report();
        }
    }

    private void step(String word, String rest) throws Exception {
        switch (word) {
            case "pause": host.plugin.onPause(); break;
            case "resume": host.plugin.onResume(); break;
            case "destroy": host.plugin.onDestroy(); break;
            // Each value of the JSON object becomes a string extra; for example,
            // {"google.message_id":"0:1"} becomes one extra.
            case "intent": host.plugin.onNewIntent(new Intent().putExtras(extras(rest))); break;
            case "push": startPush(new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras(rest))); break;
            case "token": startPush(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", rest)); break;
            case "tap":
                // tap needs a notification reported earlier: it sends the newest one's content
                // intent, then idles so the activity start is recorded.
                shown.get(newestNotification).contentIntent.send();
                TauriHost.idle();
                // peek leaves the started activity queued so report still prints it, and a copy
                // goes to onNewIntent as the tap.
                host.plugin.onNewIntent(new Intent(shadowOf(app).peekNextStartedActivity()));
                break;
            case "alarm":
                for (ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
                    // Fires every scheduled entry whose alarm_id matches the number given.
                    if (alarmId(alarm) == Integer.parseInt(rest)) {
                        alarmManager.fireAlarm(alarm);
                    }
                }
                break;
            case "boot": app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); break;
            case "network":
                // Only the word on turns the default network on; any other argument turns it off.
                shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(rest.equals("on"));
                break;
            default:
                String answer = host.call(word, rest);
                System.out.println(word + " " + answer);
                if (answer != null && answer.startsWith("resolved {")) {
                    // substring(9) drops "resolved ". A data key replaces lastData, and lastData
                    // stays unchanged when that key is absent.
                    lastData = new JSONObject(answer.substring(9)).optString("data", lastData);
                }
        }
        // Idling after every step lets receivers and callbacks run before report looks.
        TauriHost.idle();
    }

    private void startPush(Intent intent) {
        // Same delivery as in PushServiceTest: create, then one start command.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    private static Bundle extras(String json) throws Exception {
        Bundle extras = new Bundle();
        JSONObject object = new JSONObject(json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getString coerces numbers and other values to text, so every extra is a String.
            extras.putString(key, object.getString(key));
        }
        return extras;
    }

    private static int alarmId(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_id", -1);
    }

    private void report() {
        for (String event : host.events) {
            System.out.println("event " + event);
        }
        host.events.clear();
        // Drains the started activities, oldest first, until none is left.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            String line = "activity " + started.getAction() + " data=" + started.getData()
                + " flags=0x" + Integer.toHexString(started.getFlags());
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            // A chooser carries its inner intent in EXTRA_INTENT, so the inner action, type and
            // stream are printed alongside the chooser title.
            if (inner != null) {
                line += " [" + inner.getAction() + " type=" + inner.getType() + " stream="
                    + inner.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri.class)
                    + " title=" + started.getCharSequenceExtra(Intent.EXTRA_TITLE) + "]";
            }
            System.out.println(line + extrasOf(started));
        }
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            // put returns the previous notification for that id. A different object means a new or
            // replaced notification, which is printed and becomes the tap target.
            if (shown.put(posted.getId(), n) != n) {
                newestNotification = posted.getId();
                System.out.println("notification " + posted.getId() + " channel=" + n.getChannelId()
                    + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<ScheduledAlarm> now = alarmManager.getScheduledAlarms();
        // List equality decides whether the schedule changed since the last report.
        if (!now.equals(alarms)) {
            alarms = now;
            StringBuilder line = new StringBuilder("alarms now:");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (ScheduledAlarm alarm : now) {
                line.append(" [id ").append(alarmId(alarm)).append(' ')
                    .append(format.format(new Date(alarm.getTriggerAtMs())))
                    .append(alarm.getAlarmClockInfo() != null ? " exact]" : " inexact]");
            }
            System.out.println(now.isEmpty() ? "alarms now: none" : line);
        }
        for (String job : PrintSpoolerShadow.JOBS) {
            System.out.println("print job " + job);
        }
        // Jobs are cleared after printing so that each job appears once.
        PrintSpoolerShadow.JOBS.clear();
        if (host.webView.getSettings().getCacheMode() != cacheMode) {
            // Remembers the new mode so that it is printed only on change.
            cacheMode = host.webView.getSettings().getCacheMode();
            System.out.println("cache mode " + cacheMode);
        }
    }

    private static String extrasOf(Intent intent) {
        String tap = intent.getStringExtra(NorleVelPlugin.EXTRA_PUSH_DATA);
        // Shows the tap payload an activity intent carries, if it has one.
        return tap == null ? "" : " payload=" + tap;
    }
}
