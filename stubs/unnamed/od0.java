// Stand-in for a notification library helper, here under its short name: posts notifications.
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class od0 {
    private final NotificationManager manager;

    public od0(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
