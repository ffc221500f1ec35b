/*
 * Feeds Firebase messaging intents to PushService and checks the outcome. A push while the page is
 * in the foreground becomes a pushReceived event, otherwise a notification is posted, and a new
 * token becomes tokenRefresh. Tests choose the path by pausing or destroying the host's plug-in
 * before delivery. The expected title, text and data come from the intent extras.
 */
package com.norlevel.nativo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TauriHost host;

    @Before
    public void load() {
        host = new TauriHost();
    }

    private static void start(Intent intent) {
        // Runs the service's create and one onStartCommand directly, with flags 0 and start id 1.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    private static void push(String... keysAndValues) {
        Bundle extras = new Bundle();
        // Extras are given as key and value pairs, so the argument count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        start(new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras));
    }

    /** The only notification posted. */
    private Notification posted() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Fails unless exactly one notification is posted.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String summary(Notification n) {
        return n.getChannelId() + "|" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
            + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void pushInTheForegroundEmitsPushReceived() {
        // The title key gives the title, message gives the body, and body gives the data string.
        push("title", "Aviso", "message", "Reunião", "body", "{\"x\":1}", "google.message_id", "0:1");
        assertEquals(List.of("pushReceived {\"title\":\"Aviso\",\"body\":\"Reunião\",\"data\":\"{\\\"x\\\":1}\"}"),
            host.events);
    }

    @Test
    public void pushInTheBackgroundNotifiesAndItsTapReachesThePage() throws Exception {
        host.plugin.onPause();
        push("title", "Escala", "message", "Nova escala", "body", "{\"x\":2}");
        Notification n = posted();
        assertEquals("default|Escala|Nova escala", summary(n));
        assertNotNull(n.publicVersion);
        // A public version and a large icon are required in addition to the title and text.
        assertNotNull(n.getLargeIcon());
        n.contentIntent.send();
        // Sending the content intent starts an activity, and handing that intent to onNewIntent is
        // how the tap reaches the page as pushTap.
        host.plugin.onNewIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("pushTap {\"data\":\"{\\\"x\\\":2}\"}"), host.events);
    }

    @Test
    public void newTokenEmitsTokenRefresh() {
        start(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-1"));
        assertEquals(List.of("tokenRefresh {\"token\":\"t-1\"}"), host.events);
    }

    @Test
    public void titleAndTextComeFromTheNotificationPartWithoutData() {
        host.plugin.onPause();
        // Setting gcm.n.e to 1 makes gcm.n.title and gcm.n.body the title and text.
        push("gcm.n.e", "1", "gcm.n.title", "Do servidor", "gcm.n.body", "Parte");
        assertEquals("default|Do servidor|Parte", summary(posted()));
    }

    @Test
    public void titleAndTextFallBackToTheDefaults() {
        host.plugin.onPause();
        // Without gcm.n.e, the gcm.n keys are ignored, so the title falls back to NorleVel and the
        // text comes out empty.
        push("gcm.n.title", "sem marca", "google.message_id", "0:2");
        assertEquals("default|NorleVel|", summary(posted()));
    }

    @Test
    public void foregroundWithoutALivePluginFallsBackToANotification() {
        host.plugin.onDestroy();
        // With no live plug-in there is no page to receive the event, so a notification is posted
        // even with foreground forced true.
        NorleVelPlugin.Companion.setForeground(true);
        push("title", "Depois", "message", "Sem página");
        assertEquals("default|Depois|Sem página", summary(posted()));
    }
}
