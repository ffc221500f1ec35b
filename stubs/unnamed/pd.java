// Stand-in for a library helper, here under its short name: the UTF-8 charset.
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class pd {
    public static final Charset a = StandardCharsets.UTF_8;

    private pd() {
    }
}
