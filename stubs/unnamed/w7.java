// Stand-in for the push client's string map, under its short name.
package unnamed;

import java.util.HashMap;

public final class w7 extends HashMap<String, String> {
}
