// Stand-in for a library helper, here under its short name: wraps the platform's WindowInsets.
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class k01 {
    /** The insets that were consumed. */
    public static final k01 b = new k01(WindowInsets.CONSUMED);
    public final Impl a;

    public k01(WindowInsets insets) {
        this.a = new Impl(insets);
    }

    public static final class Impl {
        final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        /** The insets of the types in the mask (bits as in WindowInsets.Type). */
        public jy f(int typeMask) {
            Insets found = insets.getInsets(typeMask);
            return new jy(found.left, found.top, found.right, found.bottom);
        }
    }
}
