// Stand-in for a library helper, here under its short name: asks for the window insets again.
package unnamed;

import android.view.View;

public final class yx0 {
    private yx0() {
    }

    public static void c(View view) {
        view.requestApplyInsets();
    }
}
