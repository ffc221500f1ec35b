// Stand-in for the push client's received message (FCM, a server that can't be had here), under
// its short name.
package unnamed;

import android.os.Bundle;

public final class kk0 {
    public final Bundle e;
    /** The data payload, filled by the service. */
    public w7 f;
    /** The notification part, filled by the service. */
    public u20 g;

    public kk0(Bundle extras) {
        this.e = extras;
    }
}
