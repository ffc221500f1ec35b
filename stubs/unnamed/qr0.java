// Stand-in for a library helper, here under its short name: does the text start with the prefix.
package unnamed;

public final class qr0 {
    private qr0() {
    }

    public static boolean I(String text, String prefix) {
        return text.startsWith(prefix);
    }
}
