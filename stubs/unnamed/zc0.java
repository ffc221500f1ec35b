// Stand-in for a notification builder library helper, here under its short name: hands on to
// the platform's Notification.Builder.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public final class zc0 {
    private static final int MAX_TEXT = 5 * 1024;
    private final Context context;
    private final String channelId;
    private Bitmap largeIcon;
    private xc0 style;
    /** Holds the small icon and the flags. */
    public final Notification y = new Notification();
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public int j;
    public String r;
    public int t;
    public int u;
    public Notification v;

    public zc0(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence b(CharSequence text) {
        return text != null && text.length() > MAX_TEXT ? text.subSequence(0, MAX_TEXT) : text;
    }

    public void e(Bitmap icon) {
        this.largeIcon = icon;
    }

    public void d(int flag, boolean on) {
        y.flags = on ? y.flags | flag : y.flags & ~flag;
    }

    public void f(xc0 style) {
        this.style = style;
    }

    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
            ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // Of the fields of y, only the small icon here and the flags below reach the built
        // notification in this stub, while the library's builder also carries over others of them,
        // such as the time and sound.
        builder.setSmallIcon(y.icon).setLargeIcon(largeIcon).setContentTitle(e).setContentText(f)
            .setContentIntent(g).setPriority(j).setCategory(r).setColor(t).setVisibility(u)
            .setPublicVersion(v);
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.f));
        }
        Notification built = builder.build();
        built.flags |= y.flags;
        return built;
    }
}
