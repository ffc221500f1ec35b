// Stand-in for a library helper, here under its short name: is the char whitespace.
package unnamed;

public final class jc0 {
    private jc0() {
    }

    public static boolean q(char c) {
        return Character.isWhitespace(c);
    }
}
