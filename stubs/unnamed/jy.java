// Stand-in for a library helper, here under its short name: insets in pixels.
package unnamed;

public final class jy {
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    public jy(int left, int top, int right, int bottom) {
        this.a = left;
        this.b = top;
        this.c = right;
        this.d = bottom;
    }
}
