// Stand-in for the push client's notification part of a message, under its short name. FCM
// marks one with gcm.n.e = "1" and carries its title and body in gcm.n.title and gcm.n.body.
package unnamed;

import android.os.Bundle;

public final class ml0 {
    final String title;
    final String body;

    public ml0(Bundle extras) {
        this.title = extras.getString("gcm.n.title");
        this.body = extras.getString("gcm.n.body");
    }

    public static boolean I(Bundle extras) {
        return "1".equals(extras.getString("gcm.n.e"));
    }
}
