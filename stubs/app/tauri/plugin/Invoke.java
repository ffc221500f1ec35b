// Stand-in for the Tauri Android library's Invoke (the library is not published): one call from
// the page, its arguments as JSON, answered once through the callback the host hands in.
package app.tauri.plugin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.function.BiConsumer;

public class Invoke {
    /** The call's arguments as a JSON string. */
    public final String c;
    public final JsonMapper d = new JsonMapper();
    /** Gets the data on success (null for none), or null and the message on rejection. */
    private final BiConsumer<JSObject, String> answer;

    public Invoke(String args, BiConsumer<JSObject, String> answer) {
        this.c = args;
        this.answer = answer;
    }

    public <T> T a(Class<T> cls) {
        return d.j(cls, c);
    }

    public void d(JSObject data) {
        answer.accept(data, null);
    }

    public void c() {
        answer.accept(null, null);
    }

    public void b(String message) {
        answer.accept(null, message);
    }

    public static final class JsonMapper {
        private final ObjectMapper mapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        public <T> T j(Class<T> cls, String json) {
            try {
                return mapper.readValue(json, cls);
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }
}
