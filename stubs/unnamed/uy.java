// Stand-in for a library helper, here under its short name: Kotlin-style checks, and the base of
// the system-bar appearance controllers (n01, m01, l01).
package unnamed;

import java.util.Objects;

public abstract class uy {
    /** Fails because the named property was never set. */
    public static void t(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Dark status bar icons on a light background (true), or light icons (false). */
    public abstract void s(boolean light);

    /** Dark navigation bar icons on a light background (true), or light icons (false). */
    public abstract void r(boolean light);
}
