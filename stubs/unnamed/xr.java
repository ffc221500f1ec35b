// Stand-in for the push client's default app (FCM can't be had here), under its short name.
package unnamed;

public final class xr {
    private static final xr DEFAULT = new xr();

    private xr() {
    }

    public static xr b() {
        return DEFAULT;
    }
}
