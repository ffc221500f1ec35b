// Stand-in for a library helper, here under its short name: closes after a failure, keeping a
// failure of close as suppressed.
package unnamed;

import java.io.Closeable;

public final class f11 {
    private f11() {
    }

    public static void d(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
