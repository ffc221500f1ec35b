// Stand-in for the Tauri Android library's Plugin (the library is not published): the base of a
// plug-in; its events go to the listeners that the host registers.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class Plugin {
    private final List<BiConsumer<String, JSObject>> listeners = new CopyOnWriteArrayList<>();

    public Plugin(Activity activity) {
    }

    public void addListener(BiConsumer<String, JSObject> listener) {
        listeners.add(listener);
    }

    public void trigger(String event, JSObject data) {
        listeners.forEach(listener -> listener.accept(event, data));
    }

    public void load(WebView webView) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }
}
