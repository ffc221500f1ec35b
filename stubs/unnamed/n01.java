// Stand-in for a library helper, here under its short name: the system-bar appearance on API 30
// and up, through the window's WindowInsetsController.
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public final class n01 extends uy {
    private final WindowInsetsController controller;

    public n01(Window window) {
        this.controller = window.getInsetsController();
    }

    @Override
    public void s(boolean light) {
        set(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void r(boolean light) {
        set(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    private void set(int appearance, boolean on) {
        controller.setSystemBarsAppearance(on ? appearance : 0, appearance);
    }
}
