// Stand-in for the push client's task runnable, under its short name. Kind 8 puts the messaging
// instance's token, or the failure, into the task source's task.
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class y4 implements Runnable {
    private final int kind;
    private final Object first;
    private final Object second;

    public y4(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind != 8) {
            return;
        }
        os0 source = (os0) second;
        try {
            source.setResult(((FirebaseMessaging) first).blockingGetToken());
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
