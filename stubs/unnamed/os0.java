// Stand-in for the push client's task source, under its short name: completes its task.
package unnamed;

public final class os0 {
    public final ms0 a = new ms0();

    public void setResult(Object result) {
        a.complete(result, null);
    }

    public void setException(Exception failure) {
        a.complete(null, failure);
    }
}
