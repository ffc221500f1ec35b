// Stand-in for a library helper, here under its short name: the system-bar appearance on API 26
// to 29, through the decor view's system UI flags.
package unnamed;

import android.view.View;
import android.view.Window;

public class m01 extends uy {
    private final View decor;

    public m01(Window window) {
        this.decor = window.getDecorView();
    }

    @Override
    public void s(boolean light) {
        set(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void r(boolean light) {
        set(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    final void set(int flag, boolean on) {
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
