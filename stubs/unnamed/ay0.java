// Stand-in for a library helper, here under its short name: a view's window-insets listener.
package unnamed;

import android.view.View;

import java.util.function.BiFunction;

public final class ay0 {
    private ay0() {
    }

    public static void u(View view, BiFunction<View, k01, k01> listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.apply(v, new k01(insets)).a.insets);
    }
}
