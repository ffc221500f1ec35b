/*
 * Checks Ponto alarms end to end. setPontoAlarms saves a list and schedules one AlarmManager entry
 * per alarm, firing an entry posts a notification, and a boot broadcast schedules the saved list
 * again. Entries are read back through Robolectric's alarm-manager shadow and matched to alarms by
 * the alarm_id extra in their PendingIntent. Expected times come from minute(), which zeroes
 * seconds so trigger times compare exactly.
 */
package com.norlevel.nativo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PontoAlarmsTest {
    /**
     * Two alarms, id 1 at 08:00 and id 2 at 18:30, reused by most tests.
     */
    private static final String TWO = "{\"alarms\":[{\"id\":1,\"hour\":8,\"minute\":0,\"title\":\"Entrada\",\"body\":\"Bater\"},"
        + "{\"id\":2,\"hour\":18,\"minute\":30,\"title\":\"Saída\",\"body\":\"Bater\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the application's AlarmManager, listing every entry the plug-in schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private TauriHost host;

    @Before
    public void load() {
        host = new TauriHost();
    }

    private List<ScheduledAlarm> scheduled() {
        return alarms.getScheduledAlarms();
    }

    private static int idOf(ScheduledAlarm alarm) {
        // -1 marks an entry whose intent has no alarm_id extra.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_id", -1);
    }

    private String save(Calendar at) throws Exception {
        // Saves a single alarm with id 3 at the calendar's hour and minute; the aNewList test
        // shows this replaces any earlier list.
        return host.call("setPontoAlarms", "{\"alarms\":[{\"id\":3,\"hour\":" + at.get(Calendar.HOUR_OF_DAY)
            + ",\"minute\":" + at.get(Calendar.MINUTE) + ",\"title\":\"T\",\"body\":\"B\"}]}");
    }

    private static Calendar minute(int fromNow) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, fromNow);
        // Zeroing seconds and milliseconds matches the minute precision of the alarms, so the
        // expected time equals the trigger exactly.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    @Test
    public void setPontoAlarmsSchedulesEachAlarm() throws Exception {
        JSONObject answer = NorleVelPluginTest.data(host.call("setPontoAlarms", TWO));
        assertEquals(2, answer.getInt("count"));
        // Exact alarms are not permitted unless a test enables them, so both entries are inexact:
        // allowed while idle, with no alarm-clock info.
        assertEquals(false, answer.getBoolean("exact"));
        assertEquals(2, scheduled().size());
        for (ScheduledAlarm alarm : scheduled()) {
            assertTrue(alarm.isAllowWhileIdle());
            assertNull(alarm.getAlarmClockInfo());
        }
    }

    @Test
    public void exactAlarmsUseTheAlarmClock() throws Exception {
        // Once exact alarms are permitted, the answer reports exact and the entries carry
        // AlarmClockInfo.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(NorleVelPluginTest.data(host.call("setPontoAlarms", TWO)).getBoolean("exact"));
        assertNotNull(scheduled().get(0).getAlarmClockInfo());
    }

    @Test
    public void nextTriggerIsTodayWhenAheadElseTomorrow() throws Exception {
        Calendar ahead = minute(2);
        save(ahead);
        // Two minutes ahead is still today, so the trigger is that very minute.
        assertEquals(ahead.getTimeInMillis(), scheduled().get(0).getTriggerAtMs());
        Calendar now = minute(0);
        save(now);
        // The current minute with seconds zeroed is not ahead of now, so the trigger moves one day
        // later.
        now.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(now.getTimeInMillis(), scheduled().get(0).getTriggerAtMs());
    }

    @Test
    public void aNewListCancelsTheOldAlarms() throws Exception {
        host.call("setPontoAlarms", TWO);
        save(minute(5));
        // Only alarm 3 remains, because saving a new list cancels both entries from TWO.
        assertEquals(1, scheduled().size());
        assertEquals(3, idOf(scheduled().get(0)));
    }

    @Test
    public void setPontoAlarmsWithoutAlarmsIsRejected() throws Exception {
        // Without an alarms array, the command is rejected.
        assertTrue(host.call("setPontoAlarms", "{}").startsWith("rejected"));
    }

    @Test
    public void ringingAlarmNotifiesAndIsScheduledAgain() throws Exception {
        host.call("setPontoAlarms", TWO);
        ScheduledAlarm first = scheduled().stream().filter(a -> idOf(a) == 1).findFirst().get();
        // Firing delivers the PendingIntent, and idling lets the receiver run.
        alarms.fireAlarm(first);
        TauriHost.idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // The notification id equals the alarm id, and the notification uses channel ponto-alarm
        // with the saved title and body.
        assertEquals("ponto-alarm|Entrada|Bater", n.getChannelId() + "|" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
            + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(2, scheduled().size());
        // Both entries are still present, one of them for id 1 at the fired trigger time.
        assertTrue(scheduled().stream().anyMatch(a -> idOf(a) == 1 && a.getTriggerAtMs() == first.getTriggerAtMs()));
    }

    @Test
    public void alarmNoLongerSavedIsIgnored() throws Exception {
        host.call("setPontoAlarms", TWO);
        // Id 9 is not in the saved list, so nothing is posted and no entry changes.
        app.sendBroadcast(new Intent(app, PontoAlarmReceiver.class).putExtra("alarm_id", 9));
        TauriHost.idle();
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals(2, scheduled().size());
    }

    @Test
    public void bootSchedulesEverySavedAlarmAgain() throws Exception {
        host.call("setPontoAlarms", TWO);
        for (ScheduledAlarm alarm : scheduled()) {
            // Cancelling every entry empties the alarm manager, so the two entries seen after boot
            // can only come from the saved list.
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TauriHost.idle();
        assertEquals(2, scheduled().size());
    }
}
