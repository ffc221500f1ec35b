// Stand-in for the Tauri Android library's JSObject (the library is not published): a JSON object
// whose puts chain and throw no checked exception; a null String stays as JSON null.
package app.tauri.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    public JSObject put(String key, String value) {
        return set(key, value == null ? JSONObject.NULL : value);
    }

    @Override
    public JSObject put(String key, int value) {
        return set(key, value);
    }

    @Override
    public JSObject put(String key, boolean value) {
        return set(key, value);
    }

    private JSObject set(String key, Object value) {
        try {
            super.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
