package com.norlevel.nativo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.kk0;
import unnamed.ml0;
import unnamed.od0;
import unnamed.u20;
import unnamed.w7;
import unnamed.xc0;
import unnamed.zc0;

/**
 * Recebe as mensagens push do FCM. Com o app em primeiro plano repassa a mensagem ao
 * {@link NorleVelPlugin}; caso contrário mostra a notificação no sistema.
 */
public final class PushService extends FirebaseMessagingService {

    public static final String CHANNEL_ID = "default";
    private static final int COLOR = 0xFFD9601F;

    /**
     * This holder is empty; the shared state lives in NorleVelPlugin.Companion.
     */
    public static final Companion Companion = new Companion();

    @Override
    public void onNewToken(String token) {
        NorleVelPlugin inst = NorleVelPlugin.Companion.getInstance();
        // Without a live plugin instance, the new token is dropped here.
        if (inst != null) inst.deliverToken(token);
    }

    @Override
    public void onMessageReceived(kk0 message) {
        Bundle extras = message.e;
        w7 data = message.f;
        // The map is stored back in message.f, so the string fields are extracted only once per
        // message.
        if (data == null) {
            // primeira vez: extrai os campos string do payload de dados e os guarda na mensagem.
            data = new w7();
            for (String key : extras.keySet()) {
                Object val = extras.get(key);
                if (!(val instanceof String)) continue;
                // Data fields named with these prefixes or keys never reach title, message or
                // body.
                if (key.startsWith("google.") || key.startsWith("gcm.")
                        || key.equals("from") || key.equals("message_type")
                        || key.equals("collapse_key")) continue;
                data.put(key, (String) val);
            }
            message.f = data;
        }
        // Título e texto vêm do payload de dados; se faltarem, da parte de notificação.
        String title = data.getOrDefault("title", null);
        if (title == null) {
            // The notification part is built lazily, only when ml0.I(extras) holds. It is cached
            // in message.g, so the title and text lookups share it.
            if (message.g == null && ml0.I(extras)) {
                message.g = new u20(new ml0(extras));
            }
            u20 notif = message.g;
            title = notif != null ? notif.a : null;
            if (title == null) title = "NorleVel";
        }
        String text = data.getOrDefault("message", null);
        if (text == null) {
            if (message.g == null && ml0.I(extras)) {
                message.g = new u20(new ml0(extras));
            }
            u20 notif = message.g;
            text = notif != null ? notif.b : null;
            if (text == null) text = "";
        }
        // Only the data payload supplies "body"; there is no fallback, so it may be null.
        String payload = data.getOrDefault("body", null);

        // Em primeiro plano o plugin trata a mensagem; senão vira notificação.
        NorleVelPlugin inst = NorleVelPlugin.Companion.getInstance();
        // The foreground flag alone is not enough. Without a plugin instance, the message becomes
        // a system notification.
        if (NorleVelPlugin.Companion.getForeground() && inst != null) {
            inst.deliverForeground(title, text, payload);
        } else {
            show(title, text, payload);
        }
    }

    private void show(String title, String text, String payload) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cria o canal se ainda não existe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && nm.getNotificationChannel(CHANNEL_ID) == null) {
            // The channel is created only when missing, so later edits here skip devices where it
            // already exists.
            NotificationChannel ch = new NotificationChannel(CHANNEL_ID, "NorleVel",
                    NotificationManager.IMPORTANCE_HIGH);
            ch.enableVibration(true);
            ch.enableLights(true);
            ch.setLightColor(COLOR);
            nm.createNotificationChannel(ch);
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // The modulo keeps the id a non-negative int. It serves as both notification id and
        // request code, so two pushes in the same millisecond share both, and the second replaces
        // the first.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        PendingIntent show = null;
        if (launch != null) {
            // entrega o payload bruto ao app aberto pelo toque.
            if (payload != null) launch.putExtra(NorleVelPlugin.EXTRA_PUSH_DATA, payload);
            show = PendingIntent.getActivity(this, id, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Versão pública (tela bloqueada), sem o conteúdo da mensagem.
        zc0 baseBuilder = new zc0(this, CHANNEL_ID);
        baseBuilder.y.icon = R.drawable.ic_stat_norlevel;
        baseBuilder.t = COLOR;
        baseBuilder.e = zc0.b("NorleVel");
        baseBuilder.f = zc0.b("Nova notificação");
        Notification base = baseBuilder.a();
        // Notificação completa, com texto expandido.
        zc0 builder = new zc0(this, CHANNEL_ID);
        builder.y.icon = R.drawable.ic_stat_norlevel;
        builder.e(BitmapFactory.decodeResource(getResources(), R.drawable.ic_norlevel_logo));
        builder.t = COLOR;
        builder.e = zc0.b(title);
        builder.f = zc0.b(text);
        xc0 style = new xc0(0);
        style.f = zc0.b(text);
        builder.f(style);
        // prioridade alta; privada na tela bloqueada, onde aparece a versão pública
        builder.j = Notification.PRIORITY_HIGH;
        builder.u = Notification.VISIBILITY_PRIVATE;
        // The lock screen shows this generic text instead of title and message.
        builder.v = base;
        // some ao ser tocada
        builder.d(Notification.FLAG_AUTO_CANCEL, true);
        if (show != null) {
            builder.g = show;
        }
        Notification notif = builder.a();
        try {
            new od0(this).a(id, notif);
        } catch (SecurityException ignored) {
            // POST_NOTIFICATIONS não concedido — nada a exibir.
        }
    }

    public static final class Companion {
        private Companion() { }
    }
}
