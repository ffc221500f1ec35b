// Stand-in for a library helper, here under its short name: the system-bar appearance below API
// 26, where only the status bar has a light flag (from API 23).
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class l01 extends m01 {
    public l01(Window window) {
        super(window);
    }

    @Override
    public void s(boolean light) {
        if (Build.VERSION.SDK_INT >= 23) {
            set(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }

    @Override
    public void r(boolean light) {
    }
}
