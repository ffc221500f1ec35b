// Stand-in for the push client's task, under its short name: completed once, through os0.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class ms0 {
    private final List<Consumer<ms0>> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception failure;

    public synchronized boolean g() {
        return complete && failure == null;
    }

    public synchronized Object e() {
        return result;
    }

    public synchronized Exception d() {
        return failure;
    }

    /** Calls the listener once the task is complete, at once if it already is. */
    public void h(Consumer<ms0> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.accept(this);
    }

    void complete(Object value, Exception error) {
        List<Consumer<ms0>> waiting;
        synchronized (this) {
            complete = true;
            result = value;
            failure = error;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        waiting.forEach(listener -> listener.accept(this));
    }
}
