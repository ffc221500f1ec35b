// Stand-in for a notification library helper, here under its short name: a big-text style.
package unnamed;

public final class xc0 {
    public CharSequence f;

    public xc0(int unused) {
    }
}
